/*
 * Lets the user drag a point-of-interest icon onto a RelativeLayout and reports where it was
 * dropped. A touch on the source icon adds a floating copy to the container, moves it with the
 * finger, and on release reports the drop point through PositionListener and removes the copy.
 * setListener must be called before the first release.
 */
package app.ai.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8d.R;

public class InterestDragHelper {

    private ImageView sourceImage;
    private TextView labelText;
    private ImageView dragImage;
    private RelativeLayout container;
    private PositionListener listener;

    public interface PositionListener {
        /**
         * x and y are in the container's coordinates: the source icon's left and top plus the
         * touch offset.
         */
        void onPositionPicked(int x, int y);
    }


    public InterestDragHelper(RelativeLayout layout, ImageView imageView, TextView text) {
        this.container = layout;
        this.sourceImage = imageView;
        this.labelText = text;
        setupDrag();
    }

    public void setupDrag() {

        sourceImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    dragImage = new ImageView(container.getContext());
                    dragImage.setBackgroundResource(R.drawable.x8_img_ai_line_inreterst_max2);
                    // The copy starts at the source icon's top-left.
                    ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(sourceImage.getLeft(), sourceImage.getTop(), 0, 0);
                    container.addView(dragImage, params);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) dragImage.getLayoutParams();
                    // The copy is centred horizontally on the finger and lifted one and a half
                    // heights above it; e.g. source at 100,200, touch at 10,20 and a 40 by 40 copy
                    // give margins 90,160.
                    params.setMargins(sourceImage.getLeft() + (int) event.getX() - dragImage.getWidth() / 2, sourceImage.getTop() + (int) event.getY() - (int) (dragImage.getHeight() * 1.5f), 0, 0);
                    dragImage.setLayoutParams(params);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The same example reports 110,220, the finger position rather than the copy's
                    // corner.
                    listener.onPositionPicked(sourceImage.getLeft() + (int) event.getX(), sourceImage.getTop() + (int) event.getY());
                    container.removeView(dragImage);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // The gesture was aborted, so no position was picked; only drop the copy.
                    container.removeView(dragImage);
                }
                // Returning true claims the gesture, so the move, up and cancel events keep
                // arriving here.
                return true;
            }
        });
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the source icon and its label together; does nothing if either is null.
     */
    public void setVisible(boolean visible) {
        if (sourceImage != null && labelText != null) {
            if (visible) {
                sourceImage.setVisibility(View.VISIBLE);
                labelText.setVisibility(View.VISIBLE);
            } else {
                sourceImage.setVisibility(View.GONE);
                labelText.setVisibility(View.GONE);
            }
        }
    }

}
