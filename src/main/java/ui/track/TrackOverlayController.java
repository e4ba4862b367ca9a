/*
 * Takes tracking rectangles in overlay coordinates and discards sizes too small to track. It
 * stores the last rectangle and forwards it to a TrackListener, scaled to 0..65535 with type 1,
 * using the overlay given to bind. reset stops the video's track thread and clears the stored
 * rectangle, while endTrack clears the tracking flags.
 */
package ui.track;

import com.briritor.app.x8p.media.FimiH264Video;
import com.briritor.app.x8p.widget.X8TrackOverlayView;

public class TrackOverlayController {

    private static final int MIN_SIZE_FOR_TRACK = 25;

    private FimiH264Video video;
    private X8TrackOverlayView overlay;
    private TrackListener listener;

    private int width;
    private int height;
    private final int frameWidth = 1024;
    private final int frameHeight = 576;

    private boolean active = false;
    private boolean pending = false;
    private boolean started = false;
    private boolean armed = false;
    private int frame = 0;
    private int count = 0;

    private int x, y;

    public interface TrackListener {
        void onTrackUpdate(int left, int top, int width, int height, int type);
    }

    // Scales the rectangle from overlay coordinates to the 0..65535 range
    private void sendScaledRect(float left, float top, float width, float height) {
        if (listener != null) {
            // Horizontal values are divided by the overlay's max width and vertical ones by its
            // height. For example, left 512 on a max width of 1024 gives 32767.
            float scaledX = ((left * 1.0f * 65535) / overlay.getMaxWidth());
            float scaledY = ((top * 1.0f * 65535) / overlay.getHeight());

            float scaledW = ((width * 1.0f * 65535) / overlay.getMaxWidth());
            float scaledH = ((height * 1.0f * 65535) / overlay.getHeight());

            listener.onTrackUpdate((int) scaledX, (int) scaledY, (int) scaledW, (int) scaledH, 1);
        }
    }



    public void reset() {
        if (video != null) video.stopTrackThread();
        active = false;
        x = 0;
        y = 0;
        width = 0;
        count = 0;
        this.height = 0;
    }

    public void fetchFrame() {
        if (video != null) video.getBitmapByteBuffer();
    }


    public void bind(X8TrackOverlayView overlay, FimiH264Video video, TrackListener listener) {
        this.overlay = overlay;
        this.listener = listener;
        overlay.setCustomOverlay(false);
        this.video = video;
    }


    public void onTrackRect(int left, int top, int width, int height) {
        // A negative size skips both storing and sending. A side under 25 sends size 0 at the
        // given position, so 20x100 becomes 0x0.
        if (width >= 0 && height >= 0) {
            if (width < MIN_SIZE_FOR_TRACK || height < MIN_SIZE_FOR_TRACK) {
                width = 0;
                height = 0;
            }

            this.x = left;
            this.y = top;
            this.width = width;
            this.height = height;

            sendScaledRect(left, top, width, height);

        }

        // Both flags are set together by the first call, whether or not its rectangle was valid.
        if (!started && !armed) {
            started = true;
            armed = true;
        }

        pending = true;
    }



    public void endTrack() {
        pending = false;
        frame = 0;
        active = false;
    }

}
