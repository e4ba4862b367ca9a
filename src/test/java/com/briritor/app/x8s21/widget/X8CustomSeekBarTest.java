/*
 * Checks the labelled seek bar under Robolectric. Values set from code clamp to the range, and the
 * add and reduce buttons step by one and report. A held add button stops stepping when its touch
 * is cancelled, and a drag to the track's end reaches the top of the range. Each report carries
 * the bar's view id and the new value.
 */
package com.briritor.app.x8s21.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.briritor.app.x8d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class X8CustomSeekBarTest {

    @Test
    public void valuesAreClampedToTheRangeAndTheButtonsStepAndReport() {
        X8CustomSeekBar bar = new X8CustomSeekBar(RuntimeEnvironment.getApplication(), null);
        // The listener gets this id as its first argument, checked as 7 below.
        bar.setId(7);
        int[] reported = new int[2];
        bar.setOnSeekChangedListener((id, value) -> { reported[0] = id; reported[1] = value; });
        bar.setLabelAndRange("EXP", 20, 80);
        // 95 is above the top of the 20 to 80 range, so it clamps to 80, and add at the top then
        // stays at 80.
        bar.setProgress(95);
        assertEquals(80, bar.getCurValue());
        View add = bar.findViewById(R.id.rl_add);
        add.performClick();
        assertEquals(80, bar.getCurValue());
        // Reduce steps 80 down to 79 and reports id 7 with 79.
        bar.findViewById(R.id.rl_reduce).performClick();
        assertEquals(79, bar.getCurValue());
        assertEquals(7, reported[0]);
        assertEquals(79, reported[1]);
        // 3 clamps to the bottom, 20. The label shows the value itself with a percent sign, 20%,
        // not its share of the range, which would be 0%.
        bar.setProgress(3);
        assertEquals(20, bar.getCurValue());
        assertEquals("EXP\u300020%", ((TextView) bar.findViewById(R.id.tv_param)).getText().toString());
    }

    @Test
    public void aHeldButtonWhoseTouchIsCancelledStopsSteppingAndReports() {
        X8CustomSeekBar bar = new X8CustomSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.setId(7);
        int[] reported = new int[2];
        bar.setOnSeekChangedListener((id, value) -> { reported[0] = id; reported[1] = value; });
        bar.setLabelAndRange("EXP", 20, 80);
        bar.setProgress(30);
        View add = bar.findViewById(R.id.rl_add);
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Idling the main looper for 600 ms runs whatever the held press has posted in the
        // meantime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A parent that takes the gesture cancels the held touch: the steps stop and the value is told.
        add.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // After the cancel, a further second of idling must leave the value unchanged.
        int held = bar.getCurValue();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(held, bar.getCurValue());
        assertEquals(7, reported[0]);
        assertEquals(held, reported[1]);
    }

    @Test
    public void aDragToTheEndOfA0To100RangeShowsAndReports100() {
        X8CustomSeekBar bar = new X8CustomSeekBar(RuntimeEnvironment.getApplication(), null);
        int[] reported = {-1};
        bar.setOnSeekChangedListener((id, value) -> reported[0] = value);
        bar.setLabelAndRange("Contrast", 0, 100);
        // An exact 600 px width, a layout pass and a draw give the track a real size, so a touch
        // at its width lands on its end.
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 600, bar.getMeasuredHeight());
        bar.draw(new Canvas(Bitmap.createBitmap(600, bar.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        View track = bar.findViewById(R.id.sb_value);
        track.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, track.getWidth(), 10, 0));
        // The label follows the drag, and the bar's end is the range's end.
        assertEquals("Contrast\u3000100%", ((TextView) bar.findViewById(R.id.tv_param)).getText().toString());
        track.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, track.getWidth(), 10, 0));
        // The report is checked only after UP, while the label was checked mid-drag.
        assertEquals(100, reported[0]);
    }
}
