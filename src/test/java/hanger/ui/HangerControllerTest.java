package hanger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HangerControllerTest {

    @Test
    public void unlockOpensItsConfirmationAndUnconfirmedStateChangesStaySilent() {
        Context context = RuntimeEnvironment.getApplication();
        HangerController controller = new HangerController(new FrameLayout(context));

        controller.toggleHangerDialog();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.unlockButton).performClick();
        assertFalse(menu.isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotSame(menu, confirm);
        assertEquals(context.getString(R.string.x8s21_hanger_unlock_title),
                ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());

        // Before a confirmation, state changes are ignored.
        controller.onHangerStateChanged(1);
        controller.onHangerStateChanged(2);
        assertNull(ShadowToast.getLatestToast());

        // Confirming sends the command through SdkCommandSender.sendByteCommand, which the drone
        // link builds as an empty camera request (see the report); it is not pressed here.
        confirm.dismiss();
        ShadowLooper.idleMainLooper();
    }
}
