/*
 * Builds the view ids LivePushUrlHolder looks up inside a page placed under a root layout, then
 * hands the root to the holder. setData with a YouTube source disables the address field; start
 * passes the address, trimmed, to the listener's onTextReady and hides the page. The listener
 * records every call, so a stray onTap would show up as "back" in the sent list.
 */
package app.x8.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritor.app.x8p.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.TextCallback;

/** The live push address page: a YouTube address is locked; start hands on the trimmed address and closes the page. */
@RunWith(RobolectricTestRunner.class)
public class LivePushUrlHolderTest {

    /**
     * Sets the id before adding the view, so the holder's lookups by id find it under its parent.
     */
    private static View child(LinearLayout parent, View v, int id) {
        v.setId(id);
        parent.addView(v);
        return v;
    }

    @Test
    public void youTubeAddressIsLockedAndStartSendsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        // The page sits one level below root, as the holder expects; only the page, not root, is
        // hidden on start.
        LinearLayout page = (LinearLayout) child(root, new LinearLayout(activity), R.id.x8_rl_main_live_push_url_layout);
        EditText url = (EditText) child(page, new EditText(activity), R.id.live_push_url_tv);
        child(page, new ImageView(activity), R.id.live_push_url_copy_img);
        child(page, new ImageView(activity), R.id.btn_return);
        child(page, new TextView(activity), R.id.tv_title);
        View start = child(page, new TextView(activity), R.id.live_push_url_start_tv);

        LivePushUrlHolder holder = new LivePushUrlHolder(root, activity);
        List<String> sent = new ArrayList<>();
        holder.setListener(new TextCallback() {
            public void onTextReady(String text) { sent.add(text); }
            public void onTap() { sent.add("back"); }
        });
        // The address carries a space at each end to show that start trims it.
        holder.setData("YouTube", " rtmp://127.0.0.1/live/key ");
        // For a YouTube source the field is disabled, so the user cannot edit the address.
        assertFalse(url.isEnabled());

        start.performClick();
        // Only the trimmed address is sent; no "back" from onTap appears.
        assertEquals("[rtmp://127.0.0.1/live/key]", sent.toString());
        assertEquals(View.GONE, page.getVisibility());
    }
}
