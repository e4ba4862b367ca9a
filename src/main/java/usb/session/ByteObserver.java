/*
 * Receives each raw byte array that UsbSessionManager.notifyBytes broadcasts.
 */
package usb.session;

public interface ByteObserver {
    void onBytes(byte[] bytes);
}
