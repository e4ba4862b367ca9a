/*
 * Turns a press on an anchor image into a drag gesture. On press it adds a floating image to the
 * container, then moves that image with the finger. On release it reports the finger position to
 * an OnDragEndListener and removes the image. The container, anchor and label are fixed at
 * construction, and the touch listener is bound from the constructor, so setListener must be
 * called before the first release.
 */
package ai.mode.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8p.R;

public class GalbeVanDragHelper {

    private RelativeLayout container;
    private ImageView anchorView;
    private TextView label;
    private ImageView dragImage;
    private OnDragEndListener listener;

    public interface OnDragEndListener {
        void onRelease(int x, int y);
    }

    public GalbeVanDragHelper(RelativeLayout container, ImageView anchorView, TextView label) {
        this.container = container;
        this.anchorView = anchorView;
        this.label = label;
        bindTouchListener();
    }

    public void bindTouchListener() {
        anchorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each press adds a fresh image at the anchor's top-left corner; up or cancel
                // removes it again.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dragImage = new ImageView(container.getContext());
                    dragImage.setBackgroundResource(R.drawable.x8_img_ai_line_inreterst_max2);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(anchorView.getLeft(), anchorView.getTop(), 0, 0);
                    container.addView(dragImage, layoutParams);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) dragImage.getLayoutParams();
                    // Centres the image on the finger horizontally and lifts it 1.5 image heights
                    // above it: anchor at (100, 200), touch (30, 40) and a 60x40 image give
                    // margins (100, 180).
                    layoutParams.setMargins(
                            anchorView.getLeft() + (int) event.getX() - dragImage.getWidth() / 2,
                            anchorView.getTop() + (int) event.getY() - (int) (dragImage.getHeight() * 1.5f),
                            0,
                            0);
                    dragImage.setLayoutParams(layoutParams);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The release point is the anchor's left/top offset plus the touch position
                    // inside the anchor; the listener runs before the image is removed.
                    int finalX = anchorView.getLeft() + (int) event.getX();
                    int finalY = anchorView.getTop() + (int) event.getY();
                    listener.onRelease(finalX, finalY);
                    container.removeView(dragImage);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Cancel removes the image without reporting a release.
                    container.removeView(dragImage);
                }
                // Consuming every event, the down included, keeps the rest of the gesture coming
                // here.
                return true;
            }
        });
    }

    public void setListener(OnDragEndListener listener) {
        this.listener = listener;
    }

    public void setViewsVisible(boolean visible) {
        if (anchorView == null || label == null) {
            return;
        }
        if (visible) {
            anchorView.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
        } else {
            anchorView.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
        }
    }
}
