package usb;

/**
 * Hears each key frame of the video stream as it arrives: its size in bytes and how long it took
 * to come in (milliseconds since the frame before it), for the x8d screen's stream statistics.
 */
public interface FrameTimingListener {
    void onFrame(int frameSize, int costMillis);
}
