/*
 * Checks that the low-battery return-home warning opens one dialog with the return title, reuses
 * it when asked again, and closes when confirmed.
 */
package app.midaro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briritor.app.x8d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BatteryWarningControllerTest {

    @Test
    public void lowBatteryReturnWarningOpensOnceAndClosesOnConfirm() {
        Context context = RuntimeEnvironment.getApplication();
        // A bare FrameLayout serves as the parent view, so no activity is needed.
        BatteryWarningController warning = new BatteryWarningController(new FrameLayout(context));

        warning.showReturnHomeDialog();
        // This is the most recently shown dialog, which the later assertSame compares against.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.x8_battery_low_return_title),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        warning.showReturnHomeDialog();
        // The same instance shows the repeated call opened no second dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // Clicking the right button confirms, after which the dialog must be closed.
        dialog.findViewById(R.id.btn_right).performClick();
        assertFalse(dialog.isShowing());
    }
}
