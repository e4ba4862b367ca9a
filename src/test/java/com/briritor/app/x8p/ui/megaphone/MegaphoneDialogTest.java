/*
 * Shows the megaphone dialog over a bare activity and clicks its second tab, then checks that the
 * content area's first child is the text-to-speech page. It then presses exit and checks that the
 * dialog has closed and that the dismiss listener ran.
 */
package com.briritor.app.x8p.ui.megaphone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.X8TabHost;
import com.briritor.app.x8s21.ui.megaphone.TextToSpeechView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The megaphone dialog swaps its tab pages (text to speech is the second) and exit closes it and tells the bar. */
@RunWith(RobolectricTestRunner.class)
public class MegaphoneDialogTest {

    @Test
    public void secondTabShowsTextToSpeechAndExitDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MegaphoneDialog dialog = new MegaphoneDialog(activity);
        // A one-element array lets the lambda record that it was called.
        final boolean[] dismissed = {false};
        dialog.setDismissListener(() -> dismissed[0] = true);
        dialog.show();

        X8TabHost tabs = dialog.findViewById(R.id.th_megaphone);
        tabs.getChildAt(1).performClick();
        ViewGroup content = dialog.findViewById(R.id.layout_content);
        assertTrue(content.getChildAt(0) instanceof TextToSpeechView);

        dialog.findViewById(R.id.btn_exit).performClick();
        // Runs pending main-looper work so any queued dismissal finishes before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(dismissed[0]);
    }
}
