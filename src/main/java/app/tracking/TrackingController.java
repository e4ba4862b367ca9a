package app.tracking;

import app.ack.TrackTarget;

import com.briritor.app.x8d.media.FimiH264Video;
import com.briritor.app.x8d.widget.X8TrackOverlayView;
import com.briritor.media.OnX8VideoFrameBufferListener;

/**
 * Wires the SDK's track overlay and video view together, converts
 * tracking-box coordinates from overlay pixels to the SDK's 16-bit space
 * and relays native tracking packets to a {@link TrackingListener}.
 */
public class TrackingController implements OnX8VideoFrameBufferListener {

    /** Receives tracking boxes and SDK tracking packets. */
    public interface TrackingListener {
        /** Fired on each SDK tracking packet. */
        void onTrackingData(TrackTarget target);

        /**
         * Fired with a tracking box in the SDK's {@code 0..65535} space;
         * the last argument is always 1.
         */
        void onRegionChanged(int left, int top, int width, int height, int type);
    }

    /**
     * Only the box size passed to updateTrack is compared with the 25 minimum; these fields are
     * not read in this class.
     */
    private final int frameWidth  = 1024;
    private final int frameHeight = 576;
    private FimiH264Video videoView;
    private X8TrackOverlayView overlayView;
    private TrackingListener listener;
    private boolean started;
    private boolean dragged;
    private int frameX;
    private int frameY;
    private int lastY;
    private int lastX;
    private int moveCount;
    private int frameCount;
    private boolean ready;
    private boolean pendingTrack;

    /**
     * Stops decoding and clears the stored positions; started, pendingTrack, dragged and
     * frameCount are left as they are.
     */
    public void reset() {
        if (videoView != null) {
            videoView.stopDecodeThread();
        }
        ready = false;
        frameX = 0;
        frameY = 0;
        lastY = 0;
        lastX = 0;
        moveCount = 0;
    }
    public void captureFrame() {
        if (videoView != null) videoView.getBitmapByteBuffer();
    }

    /**
     * Binds the controller to the SDK views.
     */
    public void bind(X8TrackOverlayView overlay,
                     FimiH264Video videoView,
                     TrackingListener listener) {
        // overlayView must be assigned before the setCustomOverlay call below, which reads the
        // field; both views must be non-null.
        this.overlayView  = overlay;
        this.listener     = listener;
        overlayView.setCustomOverlay(false);
        this.videoView = videoView;
        // Registering this object is what routes onNativePushTracking packets to the listener.
        videoView.setX8VideoFrameBufferListener(this);
    }

    /**
     * Forwards the tracking box to the listener. Coordinates are
     * converted from overlay pixels to the SDK's {@code 0..65535} space;
     * a box narrower or lower than 25 is sent with zero size.
     *
     * @param normX   left coordinate of tracking box.
     * @param normY   top coordinate of tracking box.
     * @param normW   box width; negative skips sending.
     * @param normH   box height; negative skips sending.
     */
    public void updateTrack(float normX, float normY, float normW, float normH) {
        // A negative width or height skips sending, but the started and dragged flags below are
        // still set.
        if (normW >= 0 && normH >= 0) {
            float sdkW = normW, sdkH = normH;
            final int MIN_DRAG_PX = 25;
            // Width and height are zeroed together if either is under 25 overlay pixels, e.g.
            // 30x20 is sent as 0x0.
            if (sdkW < MIN_DRAG_PX || sdkH < MIN_DRAG_PX) {
                sdkW = 0;
                sdkH = 0;
            }
            sendNormalizedRegion(normX, normY, sdkW, sdkH);
        }
        // Neither flag is cleared anywhere in this class, so this block runs only on the first
        // call.
        if (!started && !pendingTrack) {
            started = true;
            pendingTrack = true;
        }
        dragged = true;
    }



    /**
     * Clears the frame counter and the drag and ready flags.
     */
    public void resetTracking() {
        frameCount = 0;
        dragged = false;
        ready = false;
    }

    // ─── Internals ──────────────────────────────────────────────────────────

    private void sendNormalizedRegion(float normX, float normY, float normW, float normH) {
        // Without a listener nothing is converted or sent.
        if (listener != null) {
            // Scale overlay coordinates to the SDK's 0..65535 range.
            float px0 = normX * 65535f / overlayView.getMaxWidth();
            float py0 = normY * 65535f / overlayView.getMaxHeight();
            float px1 = normW * 65535f / overlayView.getMaxWidth();
            float py1 = normH * 65535f / overlayView.getMaxHeight();
            // The casts truncate: x = 512 on a 1024-wide overlay gives 512 * 65535 / 1024 =
            // 32767.5, sent as 32767.
            listener.onRegionChanged((int) px0, (int) py0, (int) px1, (int) py1, 1);
        }
    }

    // ─── OnX8VideoFrameBufferListener ───────────────────────────────────────

    /** Not used. */
    @Override public void onFrameBuffer(byte[] buffer) {}
    @Override public void onH264Frame(java.nio.ByteBuffer frame) {}
    @Override public void onH264RawData(byte[] buffer, int length) {}

    /**
     * Incoming tracking packet, relayed to the {@link TrackingListener}.
     */
    @Override
    public void onNativePushTracking(TrackTarget it) {
        // Packets that arrive before a listener is bound are dropped.
        if (listener != null) {
            listener.onTrackingData(it);
        }
    }
}
