/*
 * Builds a root with an empty host layout, opens the x8p settings panel on the drone state item,
 * and opens and leaves the stream sub-page. Then it closes the panel. A RecordCallback logs into
 * screen, and after closing only onPhotoTaken must have fired, once.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.briritor.app.x8p.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.RecordCallback;
import app.state.CheckItemType;

/** The x8p settings panel: the drone state page, a page over the tabs and its way back, closing. */
@RunWith(RobolectricTestRunner.class)
public class RcControllerTest {

    @Test
    public void pagesOpenOverTheTabsAndClosingBringsTheScreenBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        RelativeLayout host = new RelativeLayout(activity);
        // The host has this id, and after closing the panel its first child must be GONE, so the
        // panel puts its view inside it.
        host.setId(R.id.rl_x8_setting_show_view);
        root.addView(host);
        activity.setContentView(root);
        List<String> screen = new ArrayList<>();
        RcController panel = new RcController(root, null, null);
        // onPhotoTaken logs "bars back" and onFileSaved logs "live <path>"; the final check allows
        // only the first, once.
        panel.setRecordCallback(new RecordCallback() {
            @Override public void onPhotoTaken() { screen.add("bars back"); }
            @Override public void onRecordStart() { }
            @Override public void onRecordStop() { }
            @Override public void onFileSaved(String path) { screen.add("live " + path); }
            @Override public void onCaptureError() { }
            @Override public void onStorageChanged() { }
        });
        assertFalse(panel.isShowing());

        panel.showItem(CheckItemType.DRONE_STATE);
        assertTrue(panel.isShowing());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_inspection_result).getVisibility());
        assertFalse(panel.isSubPageOpen());

        // The general tab's frequency point page opens over the tabs; its return goes back to them.
        panel.showStreamPage();
        assertTrue(panel.isSubPageOpen());
        root.findViewById(R.id.img_return).performClick();
        // Idling runs whatever the click posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isSubPageOpen());
        assertTrue(panel.isShowing());
        // Going back must show the tab view again.
        assertEquals(View.VISIBLE, root.findViewById(R.id.img_fc).getVisibility());

        panel.closePanel(true);
        assertFalse(panel.isShowing());
        assertEquals(View.GONE, host.getChildAt(0).getVisibility());
        assertEquals(List.of("bars back"), screen);
    }
}
