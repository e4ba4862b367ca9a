package com.briritor.app.x8s21.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
        bar.setId(7);
        int[] reported = new int[2];
        bar.setOnSeekChangedListener((id, value) -> { reported[0] = id; reported[1] = value; });
        bar.setLabelAndRange("EXP", 20, 80);
        bar.setProgress(95);
        assertEquals(80, bar.getCurValue());
        View add = bar.findViewById(R.id.rl_add);
        add.performClick();
        assertEquals(80, bar.getCurValue());
        bar.findViewById(R.id.rl_reduce).performClick();
        assertEquals(79, bar.getCurValue());
        assertEquals(7, reported[0]);
        assertEquals(79, reported[1]);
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A parent that takes the gesture cancels the held touch: the steps stop and the value is told.
        add.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        int held = bar.getCurValue();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(held, bar.getCurValue());
        assertEquals(7, reported[0]);
        assertEquals(held, reported[1]);
    }
}
