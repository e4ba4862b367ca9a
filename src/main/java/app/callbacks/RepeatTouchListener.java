/*
 * Turns a press-and-hold on a view into repeated onRepeat calls. The first call comes 500 ms after
 * the press, then one every 50 ms until release or cancel, which stops the repeats and calls
 * onTouchRelease. Held for 620 ms, a press gives calls at 500, 550 and 600 ms.
 */
package app.callbacks;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public abstract class RepeatTouchListener implements View.OnTouchListener {
    private boolean pressed = false;
    /**
     * new Handler() binds to the Looper of the thread that creates this listener, so it must be
     * created on a thread with a looper, such as the main thread.
     */
    private Handler handler = new Handler();
    private int viewId;

    /**
     * The runnable reposts itself before calling onRepeat, and only while pressed, so
     * removeCallbacks on release ends the chain.
     */
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressed) {
                handler.postDelayed(this, 50L);
                onRepeat(viewId);
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        viewId = v.getId();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                handler.postDelayed(repeatRunnable, 500L);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                handler.removeCallbacks(repeatRunnable);
                onTouchRelease(viewId);
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }

    public abstract void onRepeat(int viewId);
    public abstract void onTouchRelease(int viewId);
}
