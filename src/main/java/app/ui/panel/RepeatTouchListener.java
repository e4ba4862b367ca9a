package app.ui.panel;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * A reusable touch listener that handles press-and-hold behavior for views.
 * When a view is pressed, it triggers repeated actions until released.
 * The first repeat occurs after 500ms, followed by repeats every 50ms.
 */
public abstract class RepeatTouchListener implements View.OnTouchListener {

    private boolean isPressed = false;  // Tracks if the view is currently pressed
    private Handler handler = new Handler();  // Handler to manage the repeating action
    private int viewId;  // ID of the current view

    /**
     * The action to perform when the view is held (repeated action).
     */
    public abstract void onRepeat(int viewId);

    /**
     * The action to perform when the view is released.
     */
    public abstract void onRelease(int viewId);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // viewId is overwritten on every touch, so a listener shared by several views reports the
        // view touched last.
        viewId = v.getId();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isPressed = true;
                // Start repeating the action after the first 500ms
                handler.postDelayed(repeatRunnable, 500);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isPressed = false;
                // Stop the repeating action and trigger onRelease
                handler.removeCallbacks(repeatRunnable);
                // onRelease fires on every ACTION_UP, even when the press ended before any repeat
                // ran.
                onRelease(viewId);
                break;
        }

        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }

    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPressed) {
                // Repeat every 50ms after the initial delay
                handler.postDelayed(this, 50);
                // The next run is posted before onRepeat, so the 50ms spacing is measured from
                // before the callback runs.
                onRepeat(viewId);
            }
        }
    };
}
