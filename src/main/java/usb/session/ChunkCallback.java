/*
 * Receives each byte chunk passed to UsbSessionManager.notifyChunks.
 */
package usb.session;

public interface ChunkCallback {
    void onChunk(byte[] bytes);
}
