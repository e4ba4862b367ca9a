package dronestandin;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The flight screens' pages reuse the ids of the tabs they open over: these find the view with an
 * id that is shown.
 */
public final class ShownViews {
    private ShownViews() {
    }

    /** The shown view with this id under v, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T shownView(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = shownView(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the shown text view with this id under root, or null. */
    public static String shownText(View root, int id) {
        TextView t = shownView(root, id);
        return t == null ? null : t.getText().toString();
    }

    /** A finger's tap on the middle of v, through the window that shows it. */
    public static void fingerTap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** A finger's drag through the window that shows v, at v's middle, from near its bottom to near its top. */
    public static void fingerDragUp(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float y = at[1] + v.getHeight() - 5 - (v.getHeight() - 10) * i / 10f;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x, y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** A finger's quick sideways drag by dx (px, negative to the left) across v's middle, through its window. */
    public static void fingerFling(View v, int dx) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f - dx / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 15, action, x + dx * i / 5f, at[1] + v.getHeight() / 2f, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * The finger drags the page up by half its height at a time, through the window that shows it,
     * held still before it lifts (so that no fling runs on), until v is in view.
     */
    public static void dragIntoView(ViewGroup page, View v) {
        int[] at = new int[2], box = new int[2];
        page.getLocationInWindow(box);
        v.getLocationInWindow(at);
        for (int drag = 0; drag < 20 && at[1] + v.getHeight() > box[1] + page.getHeight(); drag++) {
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i <= 12; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                MotionEvent e = MotionEvent.obtain(t, t + i * 20 + (i >= 11 ? 300 : 0), action,
                        box[0] + 4, box[1] + page.getHeight() * (75 - 5 * Math.min(i, 10)) / 100f, 0);
                page.getRootView().dispatchTouchEvent(e);
                e.recycle();
            }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            v.getLocationInWindow(at);
        }
    }
}
