/*
 * Receives data bytes; UsbSessionManager holds it in one slot, which removeRadioListener clears.
 */
package usb.session;

public interface DataCallback {
    void onData(byte[] bytes);
}
