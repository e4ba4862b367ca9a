/*
 * Drives the insurance screens end to end against the local server: a policy stored with status
 * "0" and no drone serial is queried, the unbound screen leads to the bind form, the form refuses
 * "owner.example" and then binds with a valid address, and the info screen's update button leads
 * to changing the e-mail. Each screen is built from the Intent the previous one started, so the
 * steps must run in this order, and insurance.json must be written before the first query.
 */
package com.briritor.libperson.ui.setting;

import android.app.Activity;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InsuranceBindingScreensTest extends ServerTestSupport {

    /**
     * Runs the main looper until from has started an activity, then pops that Intent off the
     * shadow's queue so the next call sees only later starts.
     */
    private Intent next(Activity from) throws InterruptedException {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void anUnboundPolicyIsBoundThenItsEmailChanged() throws Exception {
        // The server reads insurance.json from its data folder; the record is keyed by policy
        // number and has neither droneSn nor email yet.
        write("insurance.json", "{\"BX20240001\":{\"insuranceSn\":\"BX20240001\",\"status\":\"0\",\"retainedCount\":\"2\"}}");
        InsuranceQueryActivity query = Robolectric.buildActivity(InsuranceQueryActivity.class).setup().get();
        query.<EditText>findViewById(R.id.insurance_edit_label).setText("BX20240001");
        query.findViewById(R.id.query_button).performClick();
        // Robolectric does not open started activities itself, so each following screen is built
        // by hand from the Intent the previous one started.
        Activity unbound = Robolectric.buildActivity(InsuranceUnboundActivity.class, next(query)).setup().get();
        unbound.findViewById(R.id.bound_button).performClick();
        Activity bind = Robolectric.buildActivity(InsuranceBoundActivity.class, next(unbound)).setup().get();

        bind.<EditText>findViewById(R.id.sn_edit_label).setText("SN-77");
        bind.<EditText>findViewById(R.id.email_edit_label).setText("owner.example");
        bind.findViewById(R.id.submit_button).performClick();
        // The refused address leaves the form on screen with error 8's text in email_error_label
        // and starts nothing, so next(bind) below sees only the second submit.
        assertEquals(bind.getString(R.string.libperson_insurance_error_8),
                bind.<TextView>findViewById(R.id.email_error_label).getText().toString());
        bind.<EditText>findViewById(R.id.email_edit_label).setText("owner@x.example");
        bind.findViewById(R.id.submit_button).performClick();
        Intent bound = next(bind);
        // The bound policy comes back in the insurance_info_key extra, carrying the serial typed
        // into the form.
        assertEquals("SN-77", ((InsuranceInfo) bound.getSerializableExtra("insurance_info_key")).getDroneSn());

        Activity info = Robolectric.buildActivity(InsuranceInfoActivity.class, bound).setup().get();
        info.findViewById(R.id.email_update_button).performClick();
        Activity update = Robolectric.buildActivity(InsuranceBoundUpdateActivity.class, next(info)).setup().get();
        update.<EditText>findViewById(R.id.sn_edit_label).setText("SN-77");
        update.<EditText>findViewById(R.id.new_edit_label).setText("new@x.example");
        update.findViewById(R.id.submit_button).performClick();
        // The update screen starts one more screen whose insurance_info_key extra carries the
        // policy with the new address.
        assertEquals("new@x.example", ((InsuranceInfo) next(update).getSerializableExtra("insurance_info_key")).getEmail());
    }
}
