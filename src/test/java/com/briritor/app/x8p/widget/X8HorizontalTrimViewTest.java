/*
 * Lays the trim view out 400 px wide, sends a single release at x 300 and expects 5 degrees. It
 * then sets 250 directly and expects the value to be clamped to 10.
 */
package com.briritor.app.x8p.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The horizontal trim: a release reports degrees, clamped to the +-10 range of the scale. */
@RunWith(RobolectricTestRunner.class)
public class X8HorizontalTrimViewTest {

    @Test
    public void releaseReportsDegreesWithinRange() {
        X8HorizontalTrimView trim = new X8HorizontalTrimView(RuntimeEnvironment.getApplication());
        trim.layout(0, 0, 400, 40);
        // NaN as the start value shows whether the listener was never called.
        final float[] sent = {Float.NaN};
        trim.setListener(value -> sent[0] = value);

        long t = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 20, 0);
        // A lone ACTION_UP, with no down before it, is enough for the view to report.
        trim.onTouchEvent(up);
        assertEquals(5.0f, sent[0], 0.001f);

        // 250 lies outside the scale, so the value read back is the upper bound.
        trim.setCurrValue(250);
        assertEquals(10.0f, trim.getCurrValue(), 0.001f);
    }
}
