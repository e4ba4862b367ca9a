package usb.session;

/**
 * Gets the session events UsbSessionManager posts with code 3.
 */
public interface SessionListener {
    void onEvent(int arg1, int arg2);
}
