/*
 * Builds ParamsPanel on a bare FrameLayout that holds only a RecyclerView with the param_recycler
 * id. It gives the panel record mode with vertical_mode set to "On" and lays the list out so its
 * rows exist. It then checks that there is one row per RECORD_KEYS entry. Clicking the
 * vertical_mode row must pass "vertical_mode" and "On" as category and item to the
 * ItemEventListener's onItemBound.
 */
package com.briritor.app.x8p.controls.camera;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import ui.list.ItemEventListener;

/** Video mode lists the vertical-video row; tapping it hands its key and current value on. */
@RunWith(RobolectricTestRunner.class)
public class ParamsPanelTest {

    @Test
    public void recordModeRowTapOpensVerticalVideo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        RecyclerView recycler = new RecyclerView(activity);
        // The panel is handed only root, so the list carries the param_recycler id.
        recycler.setId(R.id.param_recycler);
        // 2000 px of height lets every row be laid out, so the view holder for the vertical_mode
        // row is not null.
        root.addView(recycler, new FrameLayout.LayoutParams(600, 2000));
        activity.setContentView(root);
        ParamsPanel panel = new ParamsPanel(root);
        // Slot 0 gets the category and slot 1 gets the item.
        final String[] opened = new String[2];
        panel.setListener(new ItemEventListener() {
            @Override
            public void onItemBound(String category, String item, RecyclerView.ViewHolder holder) {
                opened[0] = category;
                opened[1] = item;
            }

            @Override
            public void onItemsChanged(String category, String... items) {
            }
        });
        Map<String, String> values = new HashMap<>();
        // Only this key gets a value; the others have none.
        values.put("vertical_mode", "On");
        panel.setValues(CameraSettings.WorkMode.record, values);
        // Measured and laid out by hand so the adapter's rows are bound before a view holder is
        // looked up.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 600, 2000);

        assertEquals(ParamsPanel.RECORD_KEYS.length, recycler.getAdapter().getItemCount());
        // A row's position is taken to be its key's index in RECORD_KEYS, in line with the
        // item-count check.
        int row = java.util.Arrays.asList(ParamsPanel.RECORD_KEYS).indexOf("vertical_mode");
        recycler.findViewHolderForAdapterPosition(row).itemView.performClick();

        assertEquals("vertical_mode", opened[0]);
        assertEquals("On", opened[1]);
    }
}
