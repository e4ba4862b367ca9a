package usb;

/**
 * Told the size of each received video key frame and how long it took to arrive, in ms (the
 * flight screen's debug view shows both and asks for a lower video resolution after repeated
 * slow frames).
 */
public interface FrameTimingListener {
    void onFrame(int frameSize, int costMillis);
}
