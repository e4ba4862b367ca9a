/*
 * Drives the settings value bar under Robolectric through expanding, a simulated user drag,
 * confirm and restoreView. It reaches the bar's SeekBar and confirm text by child position.
 */
package com.briritor.app.x8p.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A settings value: sliding enables confirm, confirm hands the new value on, restore drops it. */
@RunWith(RobolectricTestRunner.class)
public class X8ValueSeakBarViewTest {

    @Test
    public void slideConfirmAndRestore() {
        X8ValueSeakBarView bar = new X8ValueSeakBarView(RuntimeEnvironment.getApplication());
        // 30 is the committed value that restoreView later brings back.
        bar.setProgress(30);
        final float[] confirmed = {-1};
        bar.setConfirmListener(value -> confirmed[0] = value);
        // Child 0 is the header that expands the bar, and child 1 is a row holding the SeekBar and
        // then the confirm text, so a layout change breaks these casts.
        LinearLayout slider = (LinearLayout) bar.getChildAt(1);
        SeekBar seek = (SeekBar) slider.getChildAt(0);
        TextView confirm = (TextView) slider.getChildAt(1);

        ((View) bar.getChildAt(0)).performClick();
        assertTrue(bar.isExpanded());
        assertFalse(confirm.isEnabled());
        seek.setProgress(40);
        // A user's drag reports fromUser; setProgress from code does not, so drive the listener.
        shadowDrag(seek, 40);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertEquals(40f, confirmed[0], 0f);

        // Although confirm handed 40 on, restore returns the current value to 30 and disables
        // confirm again.
        bar.restoreView();
        assertEquals(30f, bar.getCurrentValue(), 0f);
        assertFalse(confirm.isEnabled());
    }

    /**
     * Calls the bar's own listener, taken from the Robolectric shadow, with fromUser true.
     */
    private static void shadowDrag(SeekBar seek, int progress) {
        org.robolectric.Shadows.shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, progress, true);
    }
}
