package app.midaro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritor.app.x8d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.state.SeverityLevel;
import x8.display.AlertItem;

@RunWith(RobolectricTestRunner.class)
public class SpeechHostTest {

    private static AlertItem item(String text, boolean show) {
        AlertItem item = new AlertItem();
        item.setLevel(SeverityLevel.serious);
        item.setText(text);
        item.setShow(show);
        return item;
    }

    @Test
    public void leftToolsShowTheShownAlarmsUntilTheirLevelFinishes() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        LinearLayout tools = new LinearLayout(context);
        tools.setId(R.id.main_left_tools);
        root.addView(tools);
        LeftToolsController controller = new LeftToolsController(root);
        SpeechHost host = new SpeechHost(root);
        boolean[] done = {false};
        int[] taps = {0};
        host.setToolListener(() -> taps[0]++);

        host.showAlerts(Arrays.asList(item("Low battery", true), item("Hidden", false)),
                SeverityLevel.serious, () -> done[0] = true);
        assertTrue(done[0]);
        assertEquals(1, tools.getChildCount());
        assertEquals("Low battery", ((TextView) tools.getChildAt(0)).getText().toString());
        tools.performClick();
        assertEquals(1, taps[0]);

        host.finishAlarm(SeverityLevel.serious);
        assertEquals(0, tools.getChildCount());
        controller.resetTools();
    }
}
