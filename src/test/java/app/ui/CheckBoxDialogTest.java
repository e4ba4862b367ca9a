/*
 * Drives CheckBoxDialog in a real activity: the box starts unchecked, clicking it and then the
 * sure button hands the checked state to the callback and closes the dialog. A second dialog built
 * afterwards, with no title and no callback, starts with its box already checked, showing the
 * choice outlived the first dialog.
 */
package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.briritor.app.x8d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The flight screens' "don't show again" confirm: the choice is kept at once and the next dialog
 * starts from it; confirming reports it.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckBoxDialogTest {

    @Test
    public void notAgainChoiceIsKeptAndReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback write a value the test can read
        // afterwards.
        final boolean[] reported = {false};
        CheckBoxDialog first = new CheckBoxDialog(activity, "Title", "Message", "OK", true,
                new CheckBoxDialog.ConfirmCallback() {
                    @Override
                    public void onSureWithCheck(boolean isCheck) {
                        reported[0] = isCheck;
                    }
                });
        first.show();
        assertFalse(first.getCheckBox().isChecked());
        first.getCheckBox().performClick();
        // The sure button both reports the box's state and dismisses the dialog, as the next two
        // assertions check.
        first.findViewById(R.id.tv_sure).performClick();
        assertTrue(reported[0]);
        assertFalse(first.isShowing());

        CheckBoxDialog second = new CheckBoxDialog(activity, null, "Message", "OK", true, null);
        // The second dialog is never shown, yet its box is already checked from the choice kept by
        // the first.
        assertTrue(((CheckBox) second.findViewById(R.id.x8_cb_sing_dialog)).isChecked());
    }
}
