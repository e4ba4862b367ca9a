/*
 * Builds the action-key overlay by hand with the ids ActionPanel looks up: a hidden layout holding
 * a label and a seek bar. Two toggles must show and hide the overlay, and moving the bar must
 * rewrite the label as the saturation name followed by the value.
 */
package toolpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionPanelTest {

    @Test
    public void actionKeyTogglesTheOverlayAndTheSliderShowsItsValue() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        LinearLayout overlay = new LinearLayout(context);
        overlay.setId(R.id.main_all_setting_five_key);
        // The overlay starts GONE, so the first toggle is what makes it visible.
        overlay.setVisibility(View.GONE);
        TextView label = new TextView(context);
        label.setId(R.id.tv_five_key_show_type);
        label.setText(R.string.x8_camera_saturation);
        SeekBar bar = new SeekBar(context);
        bar.setId(R.id.sbar_five_key);
        // A max of 256 keeps progress 120 in range, so setProgress does not clamp it.
        bar.setMax(256);
        overlay.addView(label);
        overlay.addView(bar);
        root.addView(overlay);

        ActionPanel panel = new ActionPanel(root);
        panel.toggle();
        assertTrue(panel.isShowing());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        bar.setProgress(120);
        // The panel only sets this text if it listens to the bar, since the label started as the
        // bare saturation string.
        assertEquals("Saturation: 120", label.getText().toString());
        panel.toggle();
        assertFalse(panel.isShowing());
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
