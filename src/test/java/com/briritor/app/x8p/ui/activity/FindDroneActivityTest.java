/*
 * Opens FindDroneActivity with no drone link and clicks the chirp button. It expects the
 * x8_disconnect_cannot_chirp toast and a button that still reads x8_start_chirp. The toast's text
 * is read from its custom view, searched depth-first by textIn, or else from Robolectric's record
 * of a plain text toast.
 */
package com.briritor.app.x8p.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8p.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Without a drone the find-drone screen refuses to make it beep and keeps the beep button's text. */
@RunWith(RobolectricTestRunner.class)
public class FindDroneActivityTest {

    @Test
    public void beepRefusedWhileDisconnected() {
        FindDroneActivity activity = Robolectric.buildActivity(FindDroneActivity.class).setup().get();
        Button chirp = activity.findViewById(R.id.btn_chirp);
        chirp.performClick();
        Toast toast = ShadowToast.getLatestToast();
        // A toast with a custom view is searched for text; otherwise the recorded text of the
        // latest toast is used.
        String shown = toast.getView() != null ? textIn(toast.getView()) : ShadowToast.getTextOfLatestToast();
        assertEquals(activity.getString(R.string.x8_disconnect_cannot_chirp), shown);
        // The unchanged label shows that the beep never started.
        assertEquals(activity.getString(R.string.x8_start_chirp), chirp.getText().toString());
    }

    /**
     * Searches depth-first. A TextView returns its text at once, even when empty; inside a group,
     * empty or null results are skipped and the first non-empty one wins; null means no text was
     * found.
     */
    private static String textIn(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textIn(((ViewGroup) view).getChildAt(i));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }
}
