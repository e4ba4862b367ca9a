/*
 * Turns raw touch events into either a directional swipe or a tap for a PointCallback. A
 * GestureDetector classifies flings by comparing their start and end points with threshold and
 * sets swiped. On release, handleTouch treats the gesture as a tap when no swipe was seen, then
 * clears the flag for the next gesture.
 */
package ui.track;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.callbacks.PointCallback;

public class SwipeDetector {
    private PointCallback callback;
    /**
     * Distance in pixels, 50 by default, that a fling must exceed along one axis to count as a
     * swipe.
     */
    protected float threshold = 50;
    /**
     * Set by onFling within a gesture, then read and cleared on ACTION_UP.
     */
    boolean swiped = false;

    GestureDetector detector;

    public SwipeDetector(Context context) {
        detector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent start, MotionEvent current, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent finish, float velocityX, float velocityY) {
                // The checks run in the order left, right, up, down, and the first one that
                // exceeds threshold wins. For example, a fling from (300,100) to (200,0) reports
                // index 1 and not 2.
                if(start == null || finish == null) return false;
                if (start.getX() - finish.getX() > threshold) {
                    if (callback != null)
                        callback.onIndex(1);

                    swiped = true;
                    return true;
                } else if (finish.getX() - start.getX() > threshold) {
                    if (callback != null)
                        callback.onIndex(3);

                    swiped = true;
                    return true;
                } else if(start.getY() - finish.getY() > threshold) {
                    if (callback != null)
                        callback.onIndex(2);

                    swiped = true;
                    return true;
                } else if(finish.getY() - start.getY() > threshold) {
                    if (callback != null)
                        callback.onIndex(4);

                    swiped = true;
                    return true;
                }

                // A fling within threshold on both axes is not a swipe, so its release is reported
                // as a tap.
                return false;
            }
        }
        );
    }

    public boolean handleTouch(MotionEvent event) {
        // The detector has to see the event first, so that a fling ending on ACTION_UP sets swiped
        // before the tap check below.
        boolean consumed = detector.onTouchEvent(event);


        if(event.getAction() == MotionEvent.ACTION_UP) {
               // A release that did not end a swipe counts as a tap
               if(swiped == false) {
                   callback.onPoint(event.getX(), event.getY());
               }

               // Cleared on every release so each gesture starts unswiped.
               swiped = false;
        } else if(event.getAction() == MotionEvent.ACTION_DOWN) {
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
        }

        return  consumed;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }


    public void setCallback(PointCallback callback) {
        this.callback = callback;
    }

}
