/*
 * Checks the right-apply screen: the send button stays disabled while the field holds
 * "not-an-address"; with a valid address a send leaves right-apply.json in the server's folder and
 * toasts the sent text, and once the server is stopped the same send toasts the network hint.
 */
package com.briritor.libperson.ui.setting;

import android.widget.EditText;

import com.briritor.libperson.R;
import com.briritor.network.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LibPersonRightApplyActivityTest extends ServerTestSupport {

    @Test
    public void applyTakesOnlyAValidAddressAndShowsTheServersAnswerOrTheNetworkFailure() throws Exception {
        LibPersonRightApplyActivity screen = Robolectric.buildActivity(LibPersonRightApplyActivity.class).setup().get();
        EditText email = screen.findViewById(R.id.libperson_et_email);
        email.setText("not-an-address");
        // The button's state follows the text as it is typed; no click is needed to validate it.
        assertFalse(screen.findViewById(R.id.libperson_btn_apply_send).isEnabled());

        email.setText("me@x.example");
        screen.findViewById(R.id.libperson_btn_apply_send).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.libperson_user_right_apply_sent), ShadowToast.getTextOfLatestToast());
        // The server keeps the received request as right-apply.json in its data folder.
        assertEquals(true, new File(data, "right-apply.json").isFile());

        server.stop();
        // Clears the latest toast so the wait below can only be met by the toast from the failed
        // send.
        ShadowToast.reset();
        screen.findViewById(R.id.libperson_btn_apply_send).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.libperson_insurance_network_dialog_hint), ShadowToast.getTextOfLatestToast());
    }
}
