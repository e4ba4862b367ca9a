/*
 * Builds HangerController on a plain activity's FrameLayout and drives it through its dialogs.
 * State reports that arrive before any confirmed command must show no toast. The menu's unlock and
 * lock buttons must each close the menu and open a confirmation carrying its own title, and cancel
 * must close that confirmation.
 */
package hanger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briritor.app.x8d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HangerControllerTest {

    @Test
    public void theMenuLeadsToTheUnlockOrLockConfirmationAndUnconfirmedStatesStaySilent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HangerController controller = new HangerController(new FrameLayout(activity));

        // No command confirmed yet: hanger state reports are ignored.
        controller.onHangerStateChanged(1);
        controller.onHangerStateChanged(2);
        assertEquals(null, ShadowToast.getLatestToast());

        controller.toggleHangerDialog();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The unlock button must close the menu before showing its confirmation.
        menu.findViewById(R.id.unlockButton).performClick();
        assertFalse(menu.isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.x8s21_hanger_unlock_title), titleOf(confirm));
        confirm.findViewById(R.id.btn_cancel).performClick();
        assertFalse(confirm.isShowing());

        controller.toggleHangerDialog();
        // The menu is opened again; the lock path shows a confirmation with the lock title.
        ShadowDialog.getLatestDialog().findViewById(R.id.lockButton).performClick();
        assertEquals(activity.getString(R.string.x8d_hanger_lock_title), titleOf(ShadowDialog.getLatestDialog()));
    }

    /**
     * Reads the title text of a confirmation dialog.
     */
    private static String titleOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }
}
