/*
 * Feeds two gestures to the tracking overlay under Robolectric and records the listener calls in
 * order, telling a small-movement tap apart from a long drag.
 */
package com.briritor.app.x8p.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** On the tracking overlay a short tap is not a selection drag; a move past 100 px is. */
@RunWith(RobolectricTestRunner.class)
public class X8TrackOverlayViewTest {

    /**
     * Dispatches one event straight to onTouchEvent and recycles it, since obtain draws from a
     * shared pool.
     */
    private static void touch(X8TrackOverlayView view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void tapAndDragAreToldApart() {
        X8TrackOverlayView view = new X8TrackOverlayView(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        view.setOverlayListener(new X8TrackOverlayView.OverlayListener() {
            public void onTouchDown() { events.add("down"); }
            public void onDragEnd(float l, float t, float w, float h, boolean wasDrag) { events.add(wasDrag ? "drag" : "tap"); }
            public void onRectSelected(float l, float t, float w, float h) { events.add("rect"); }
            public void onTrackBoundsChanged(float l, float r, float t, float b, int vw, int vh) { }
        });

        // The tap ends 30 px right and 20 px down, about 36 px from its start, which is under the
        // drag threshold.
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_UP, 230, 220);
        // The drag moves 150 px across and 100 px down, about 180 px, well past the threshold.
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_MOVE, 350, 300);
        touch(view, MotionEvent.ACTION_UP, 350, 300);

        // Neither gesture calls onRectSelected, so no rect appears, and each gesture gives exactly
        // one down and one onDragEnd.
        assertEquals("[down, tap, down, drag]", events.toString());
    }
}
