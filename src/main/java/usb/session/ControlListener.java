/*
 * Single-slot callback to which UsbSessionManager.notifyControl hands control payload bytes.
 */
package usb.session;

public interface ControlListener {
    void onControl(byte[] bytes);
}
