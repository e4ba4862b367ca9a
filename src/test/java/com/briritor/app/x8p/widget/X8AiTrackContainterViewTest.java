/*
 * Feeds synthetic touch sequences to the tracking container and records what its gesture listener
 * reports. send() builds each event with MotionEvent.obtain and recycles it after dispatch. The
 * test sends a leftward swipe, a tap and a rightward swipe to a 1280 by 720 view and expects the
 * reported calls in that order.
 */
package com.briritor.app.x8p.widget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.PointCallback;

/** On the video a left fling reports direction 1 (full screen), a tap its point (metering) and a right fling direction 3 (leaving full screen). */
@RunWith(RobolectricTestRunner.class)
public class X8AiTrackContainterViewTest {

    private static void send(X8AiTrackContainterView view, long down, long t, int action, float x, float y) {
        // The last argument is the meta state; all events of one gesture share its down time.
        MotionEvent e = MotionEvent.obtain(down, t, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void flingGivesDirectionTapGivesPoint() {
        X8AiTrackContainterView view = new X8AiTrackContainterView(RuntimeEnvironment.getApplication());
        // Laying the view out gives it the size the gestures are measured against.
        view.layout(0, 0, 1280, 720);
        List<String> got = new ArrayList<>();
        view.setX8GestureListener(new PointCallback() {
            public void onIndex(int index) { got.add("index " + index); }
            public void onPoint(float x, float y) { got.add("point " + (int) x + "," + (int) y); }
        });

        // Moves from 900 to 500 px in 40 ms, which is 10 px per ms to the left.
        send(view, 1000, 1000, MotionEvent.ACTION_DOWN, 900, 300);
        send(view, 1000, 1020, MotionEvent.ACTION_MOVE, 700, 300);
        send(view, 1000, 1040, MotionEvent.ACTION_UP, 500, 300);
        // A down and an up at the same point 50 ms apart form the tap, reported at the view's
        // centre, 640,360.
        send(view, 2000, 2000, MotionEvent.ACTION_DOWN, 640, 360);
        send(view, 2000, 2050, MotionEvent.ACTION_UP, 640, 360);
        // Mirrors the first swipe, from 500 to 900 px in the same 40 ms.
        send(view, 3000, 3000, MotionEvent.ACTION_DOWN, 500, 300);
        send(view, 3000, 3020, MotionEvent.ACTION_MOVE, 700, 300);
        send(view, 3000, 3040, MotionEvent.ACTION_UP, 900, 300);

        assertEquals("[index 1, point 640,360, index 3]", got.toString());
    }
}
