/*
 * Turns a touch stream into either a swipe direction or a tap point. A fling that travels farther
 * than swipeThreshold reports a direction index, and any other gesture sends its lift-off point to
 * onPoint. The consumed flag joins the two paths: onFling sets it while the detector handles
 * ACTION_UP, and handleTouch reads it and clears it right after.
 */
package app.tracking;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.ui.panel.PointCallback;

public class SwipeGestureController {
    GestureDetector gestureDetector;
    /**
     * Minimum travel in pixels along one axis for a fling to count as a swipe.
     */
    protected float swipeThreshold = 50;
    private PointCallback listener;
    boolean consumed=false;

    public SwipeGestureController(Context context) {

        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

            // Returning false makes handleTouch return false for ACTION_DOWN.
            public boolean onDown(MotionEvent e) {
                return false;
            }

            public void onShowPress(MotionEvent e) {
            }

            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return false;
            }

            public void onLongPress(MotionEvent e) {
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {

                float distance;
                if (e1 == null || e2 == null) {
                    return false;
                }
                // Directions are tried in the order left, right, up, down, and the first whose
                // travel is over the threshold wins. From (300, 500) to (200, 420), the leftward
                // 100 is over 50, so index 1 is reported before the upward 80 is checked.
                distance = e1.getX() - e2.getX();
                if (distance > swipeThreshold) {
                    if (listener != null) {
                        listener.onIndex(1);
                    }
                    consumed=true;
                    return true;
                }
                distance = e2.getX() - e1.getX();
                if (distance > swipeThreshold) {
                    if (listener != null) {
                        listener.onIndex(3);
                    }
                    consumed=true;
                    return true;
                }
                distance = e1.getY() - e2.getY();
                if (distance > swipeThreshold) {
                    if (listener != null) {
                        listener.onIndex(2);
                    }
                    consumed=true;
                    return true;
                }
                distance = e2.getY() - e1.getY();
                if (distance > swipeThreshold) {
                    if (listener != null) {
                        listener.onIndex(4);
                    }
                    consumed=true;
                    return true;
                }
                return false;
            }
        });
    }

    public boolean handleTouch(MotionEvent event) {
        // The detector runs first, so a fling on this ACTION_UP has already set consumed.
        boolean result = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!consumed) {
                // listener is not null-checked here, so setListener must run before the first
                // lift-off that is not a fling.
                listener.onPoint(event.getX(), event.getY());
            }
            consumed = false;
        }
        return result;
    }

    public void setSwipeThreshold(int swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public void setListener(PointCallback listener){
        this.listener=listener;
    }
}
