/*
 * Shows the two-button prompt with check box text and checks that the box is visible. After the
 * box is ticked, the right button must pass the ticked state to the callback and close the dialog.
 */
package com.briritor.app.x8p.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.briritor.app.x8p.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The flight screen's two-button prompt: the check box variant reports the box to the right button. */
@RunWith(RobolectricTestRunner.class)
public class CustomDoubleDialogTest {

    @Test
    public void rightButtonClosesAndListenerSeesCheckBox() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] checkedAtClick = {false};
        // The callback reads the box through the dialog itself, so the dialog is kept in an array
        // the lambda can reach before construction finishes.
        final CustomDoubleDialog[] holder = new CustomDoubleDialog[1];
        holder[0] = new CustomDoubleDialog(activity, null, "Format SD card?", "No", "Yes", "Don't ask again",
                () -> checkedAtClick[0] = holder[0].checkBox.isChecked());
        holder[0].show();
        CheckBox box = holder[0].findViewById(R.id.x8_cb_sing_dialog);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setChecked(true);

        holder[0].findViewById(R.id.btn_right).performClick();

        // True only if the callback ran after the box was ticked, that is, from the right button's
        // click.
        assertTrue(checkedAtClick[0]);
        assertFalse(holder[0].isShowing());
    }
}
