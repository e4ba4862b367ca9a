/*
 * Drives the EV ruler with synthetic touches under Robolectric. A drag of 1.8 scale steps must
 * report one snapped value, and a disabled ruler must report nothing.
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

/** The EV ruler snaps a drag to the nearest third of a stop and reports it in the EV table's form. */
@RunWith(RobolectricTestRunner.class)
public class X8RulerViewTest {

    /**
     * Sends one event straight to onTouchEvent with y fixed at 10, then recycles it because obtain
     * draws from a shared pool.
     */
    private static void touch(X8RulerView view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, 10, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void dragLeftByTwoStepsReportsPlusPointSeven() {
        X8RulerView ruler = new X8RulerView(RuntimeEnvironment.getApplication());
        List<Float> reported = new ArrayList<>();
        ruler.setRulerListener(reported::add);
        ruler.setCurScaleValue(0f);
        // One scale step is 16 dp converted to pixels with the test display's density.
        float step = 16 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;

        touch(ruler, MotionEvent.ACTION_DOWN, 200);
        // Moving left 1.8 steps rounds to 2 steps, two thirds of a stop or about 0.667, which must
        // come out as the float 0.7.
        touch(ruler, MotionEvent.ACTION_MOVE, 200 - 1.8f * step);
        touch(ruler, MotionEvent.ACTION_UP, 200 - 1.8f * step);

        assertEquals(1, reported.size());
        assertEquals("0.7", String.valueOf(reported.get(0)));

        // Once disabled, even a drag to x 0 must leave the list at its single report.
        ruler.setEnable(false);
        touch(ruler, MotionEvent.ACTION_DOWN, 200);
        touch(ruler, MotionEvent.ACTION_MOVE, 0);
        touch(ruler, MotionEvent.ACTION_UP, 0);
        assertEquals(1, reported.size());
    }
}
