/*
 * Runs two checks on the plus/minus bars. The first inflates the AI aerial-photograph layout and
 * attaches AiSeekBarPanel to it. Plus on the braking bar must raise 99 to 100, show it in the
 * value text and then stay at 100, and the yaw bar must raise a value of 3 to 10. The second
 * checks that X8PlusMinusSeekBar2 clamps its progress into each new range and reports a minus step
 * through onValueChanged.
 */
package com.briritor.app.x8d.widget;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.briritor.app.x8d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ai.panel.AiSeekBarPanel;

@RunWith(RobolectricTestRunner.class)
public class X8PlusMinusSeekBarTest {

    @Test
    public void plusStepsTheBrakingValueAndStopsAtTheTop() {
        android.view.View root = android.view.LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.x8d_ai_aerial_photograph_excute_layout, null);
        TextView braking = root.findViewById(R.id.tv_braking_sensity_value);
        X8PlusMinusSeekBar brakingBar = root.findViewById(R.id.sb_braking);
        X8PlusMinusSeekBar yawBar = root.findViewById(R.id.sb_yaw);
        // Created on the same inflated root, so its braking value is expected to follow
        // brakingBar.
        AiSeekBarPanel panel = new AiSeekBarPanel(root);

        brakingBar.setProgress(99);
        brakingBar.findViewById(R.id.rl_plus).performClick();
        assertEquals("100", braking.getText().toString());
        // A second plus at the top must leave 100, which shows 100 is the maximum.
        brakingBar.findViewById(R.id.rl_plus).performClick();
        assertEquals(100, panel.getBrakingProgress());
        yawBar.setProgress(3);
        // 3 comes back as 10, so the yaw bar's lower bound is 10.
        assertEquals(10, yawBar.getProgress());
    }

    @Test
    public void screwDistanceBarKeepsItsValueInsideANewRange() {
        X8PlusMinusSeekBar2 bar = new X8PlusMinusSeekBar2(RuntimeEnvironment.getApplication(), null);
        // A one-element array, because the anonymous listener can only write through a final
        // reference; -1 means no change has been reported yet.
        final int[] settled = {-1};
        bar.setListener(new X8PlusMinusSeekBar2.ValueChangeListener() {
            public void onStartTracking(int id, int progress) { }
            public void onValueTracking(int id, int progress) { }
            public void onValueChanged(int id, String unit, int progress) { settled[0] = progress; }
        });
        bar.setRange(30, 199);
        // 250 lies above the range 30..199 and is clamped to 199.
        bar.setProgress(250);
        assertEquals(199, bar.getProgress());
        bar.setRange(50, 120);
        // Narrowing the range to 50..120 pulls 199 down to 120.
        assertEquals(120, bar.getProgress());
        bar.findViewById(R.id.rl_minus).performClick();
        // Minus from 120 steps by one, and the result 119 arrives through onValueChanged.
        assertEquals(119, settled[0]);
    }
}
