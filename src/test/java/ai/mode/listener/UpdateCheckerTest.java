/*
 * Shows the drone update dialog through UpdateChecker and taps its ignore button. A forced update
 * (flag 1) must finish the activity, while an optional one (flag 0) must leave it running. decline
 * builds a fresh activity per call, so the two tests share no screen state.
 */
package ai.mode.listener;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppContextHolder;
import com.briritor.app.R;

/**
 * The drone update prompt: declining a forced update closes the flight screen, declining an
 * optional one keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    /**
     * Builds a new activity, opens the prompt with the given forced flag, taps ignore and returns
     * the activity so the caller can check isFinishing.
     */
    private Activity decline(int forced) {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is inflated under an AppCompat theme, which AppCompat views require.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        new UpdateChecker(activity).showDroneUpdateDialog(activity, forced);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ignore).performClick();
        // Idling runs any finish posted by the click before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void decliningAForcedUpdateClosesTheFlightScreen() {
        assertTrue(decline(1).isFinishing());
    }

    @Test
    public void decliningAnOptionalUpdateKeepsIt() {
        assertFalse(decline(0).isFinishing());
    }
}
