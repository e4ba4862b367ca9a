/*
 * Drives sign-up under Robolectric against the test server, which writes each verification code it
 * sends to an outbox file. The phone test opens the register screen from the settings page,
 * requests a code, reads it from the outbox, checks which fields enable Sign up, then submits a
 * wrong code and then the sent one. The e-mail form, reached by the title's switch, repeats this.
 * Two smaller tests check the title switch text and the consent sentence.
 */
package com.briritor.libperson.ui.me.register;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.briritor.app.ui.main.HostNewMainActivity;
import com.briritor.kernel.region.ServiceItem;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.libperson.R;
import com.briritor.libperson.ui.setting.PersonSettingNewActivity;
import com.briritor.network.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ServerTestSupport {

    @Test
    public void signUpFromTheSettingsPageIsEnabledByEveryFieldAndTakesTheSentCode() throws Exception {
        // With this service item saved, the register screen opens on the phone form, as checked
        // below.
        SPStoreManager.getInstance().saveObject("service_item_key", new ServiceItem(0, "cn"));
        PersonSettingNewActivity settings = Robolectric.buildActivity(PersonSettingNewActivity.class).setup().get();
        settings.findViewById(R.id.tv_setting_register).performClick();
        // The settings page's started intent is taken from the shadow and used to build the
        // register screen.
        Intent open = shadowOf(settings).getNextStartedActivity();
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
        View phone = screen.findViewById(R.id.view_phone);
        assertEquals(View.VISIBLE, phone.getVisibility());

        phone.<EditText>findViewById(R.id.edt_phone).setText("13800000001");
        phone.findViewById(R.id.tv_get_verify_code).performClick();
        // Waits for the outbox file to appear and for the get-code button to turn disabled after
        // the request.
        await(() -> new File(data, "outbox.txt").isFile() && !phone.findViewById(R.id.tv_get_verify_code).isEnabled());
        String code = sentCode();

        phone.<EditText>findViewById(R.id.edt_password).setText("secret123");
        // A 4-digit code chosen to differ from the sent one, so that the first submit in signUp
        // fails.
        phone.<EditText>findViewById(R.id.edt_verify_code).setText("0000".equals(code) ? "1111" : "0000");
        // Sign up is enabled only with a valid number, password and code and the privacy box ticked.
        View send = phone.findViewById(R.id.btn_register);
        assertFalse(send.isEnabled());
        phone.<CheckBox>findViewById(R.id.cb_privacy).setChecked(true);
        assertTrue(send.isEnabled());
        signUp(screen, phone, R.id.edt_phone, code);

        // The e-mail form (the title's switch) likewise: its code has 6 digits.
        screen.findViewById(R.id.tv_title_right).performClick();
        View email = screen.findViewById(R.id.view_email);
        email.<EditText>findViewById(R.id.edt_email).setText("me@x.example");
        email.findViewById(R.id.tv_get_verify_code).performClick();
        await(() -> !email.findViewById(R.id.tv_get_verify_code).isEnabled());
        String emailCode = sentCode();
        email.<EditText>findViewById(R.id.edt_password).setText("secret123");
        email.<CheckBox>findViewById(R.id.cb_privacy).setChecked(true);
        // Five digits leave Sign up disabled.
        email.<EditText>findViewById(R.id.edt_verify_code).setText("12345");
        assertFalse(email.findViewById(R.id.btn_register).isEnabled());
        email.<EditText>findViewById(R.id.edt_verify_code).setText("000000".equals(emailCode) ? "111111" : "000000");
        assertTrue(email.findViewById(R.id.btn_register).isEnabled());
        signUp(screen, email, R.id.edt_email, emailCode);
    }

    /** The last code the server wrote to its outbox. */
    private String sentCode() throws Exception {
        // Reads the whole outbox and takes the text after its last space as the code.
        String outbox = new String(Files.readAllBytes(new File(data, "outbox.txt").toPath())).trim();
        return outbox.substring(outbox.lastIndexOf(' ') + 1);
    }

    /**
     * With every field valid (the code a wrong one) and the box ticked, undoing any one of the four
     * disables Sign up; sent, the wrong code ends in the server's answer, the sent one in the main screen.
     */
    private void signUp(RegisterActivity screen, View form, int account, String code) throws Exception {
        View send = form.findViewById(R.id.btn_register);
        CheckBox privacy = form.findViewById(R.id.cb_privacy);
        // Unticking the privacy box alone disables Sign up.
        privacy.setChecked(false);
        assertFalse(send.isEnabled());
        privacy.setChecked(true);
        for (int id : new int[]{account, R.id.edt_password, R.id.edt_verify_code}) {
            EditText field = form.findViewById(id);
            String valid = field.getText().toString();
            // Cutting the first two characters must disable Sign up, and restoring the text must
            // enable it again; for example 13800000001 becomes the nine-digit 800000001.
            field.setText(valid.substring(2));
            assertFalse(send.isEnabled());
            field.setText(valid);
            assertTrue(send.isEnabled());
        }
        TextView hint = form.findViewById(R.id.tv_error_hint);
        send.performClick();
        await(() -> hint.getText().length() > 0);
        // The server rejects the wrong code, and its message shows in the hint.
        assertEquals("wrong verification code", hint.getText().toString());

        form.<EditText>findViewById(R.id.edt_verify_code).setText(code);
        send.performClick();
        // Polls until a started activity is queued; getNextStartedActivity then takes it off the
        // queue and names the main screen.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(HostNewMainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePhoneFormsTitleSwitchNamesTheEmailForm() {
        SPStoreManager.getInstance().saveObject("service_item_key", new ServiceItem(0, "cn"));
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_phone).getVisibility());
        // On the phone form, the title's switch is labelled with the e-mail title string.
        assertEquals(screen.getString(R.string.login_email_title),
                ((TextView) screen.findViewById(R.id.tv_title_right)).getText().toString());
    }

    @Test
    public void theConsentSentenceKeepsTheSpacesAroundItsLinks() {
        // No service item is saved here, and only the e-mail form's consent text is read.
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String consent = ((TextView) screen.findViewById(R.id.view_email).findViewById(R.id.tv_privacy_policy)).getText().toString();
        assertTrue(consent, consent.startsWith("I have read and agree to the User agreement and the Privacy policy,"));
    }
}
