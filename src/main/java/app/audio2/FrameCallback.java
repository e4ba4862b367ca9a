/*
 * Callback taking a byte buffer, its valid length and a frame index.
 */
package app.audio2;

public interface FrameCallback {
    void onFrame(byte[] data, int length, int index);
}
