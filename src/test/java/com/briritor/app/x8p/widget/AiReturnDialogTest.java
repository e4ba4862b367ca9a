/*
 * Builds the landing prompt over a bare activity with a title, message, false flag, image and
 * confirm callback. It then checks the message text, and checks that the right button calls the
 * callback exactly once and hides the dialog.
 */
package com.briritor.app.x8p.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.briritor.app.x8p.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The landing prompt shows its text, and confirming reports once and closes the prompt. */
@RunWith(RobolectricTestRunner.class)
public class AiReturnDialogTest {

    @Test
    public void confirmReportsAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An int array lets the lambda count its calls, so a double report would show as 2.
        int[] confirmed = {0};
        AiReturnDialog dialog = new AiReturnDialog(activity, "Land", "The aircraft will land here", false,
                R.drawable.x8_img_ai_return_1, () -> confirmed[0]++);
        dialog.show();

        assertEquals("The aircraft will land here", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.btn_right).performClick();

        // Exactly one call is required; zero or two both fail.
        assertEquals(1, confirmed[0]);
        assertFalse(dialog.isShowing());
    }
}
