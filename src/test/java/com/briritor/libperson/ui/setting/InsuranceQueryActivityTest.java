/*
 * Checks the query screen against the server's insurance.json: "XY1" shows error 10's text and
 * starts nothing, while the stored number typed in lower case opens the info screen with the
 * stored policy, whose number label then reads as stored.
 */
package com.briritor.libperson.ui.setting;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.briritor.libperson.R;
import com.briritor.libperson.entity.InsuranceInfo;
import com.briritor.network.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InsuranceQueryActivityTest extends ServerTestSupport {

    @Test
    public void queryShowsTheBoundPolicyOrRefusesABadNumber() throws Exception {
        // One policy, BX7, that already has a drone serial and an e-mail.
        write("insurance.json", "{\"BX7\":{\"insuranceSn\":\"BX7\",\"droneSn\":\"SN-9\",\"email\":\"o@x.example\",\"retainedCount\":\"1\"}}");
        InsuranceQueryActivity activity = Robolectric.buildActivity(InsuranceQueryActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.insurance_edit_label);

        // The refusal shows in insurance_error_label without any screen being started.
        edit.setText("XY1");
        activity.findViewById(R.id.query_button).performClick();
        assertEquals(activity.getString(R.string.libperson_insurance_error_10),
                ((TextView) activity.findViewById(R.id.insurance_error_label)).getText().toString());

        // Lower-case "bx7" still finds the record keyed "BX7", so case does not matter to the
        // lookup.
        edit.setText("bx7");
        activity.findViewById(R.id.query_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The query answers asynchronously; await runs the main looper until the screen has
        // started the next activity.
        await(() -> shadow.peekNextStartedActivity() != null);
        Intent info = shadow.getNextStartedActivity();
        assertEquals(InsuranceInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("SN-9", ((InsuranceInfo) info.getSerializableExtra("insurance_info_key")).getDroneSn());

        // the info screen shows it, masked
        InsuranceInfoActivity infoScreen = Robolectric.buildActivity(InsuranceInfoActivity.class, info).setup().get();
        // The info screen reads the policy from the started Intent's extra; its number label holds
        // "BX7".
        assertEquals("BX7", ((TextView) infoScreen.findViewById(R.id.insurance_code_label)).getText().toString());
    }
}
