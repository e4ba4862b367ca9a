/*
 * Receives frames, with optional no-op defaults for header and payload bytes.
 */
package usb.session;

public interface ProtocolListener {
    void onFrame(byte[] bytes);
    default void onHeader(byte[] bytes){}
    default void onPayload(byte[] bytes){}
}
