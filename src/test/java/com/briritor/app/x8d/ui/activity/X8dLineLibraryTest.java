/*
 * Seeds the line database through X8GalbeVanPointInfoHelper, opens X8TorraTixActivity and works
 * its history RecyclerView directly. The first test taps a row and reads the activity's result.
 * The second maps each row's name to its type label, showing that the label follows
 * setRunByMapOrVedio rather than setType. historyList idles the looper and forces a layout so view
 * holders exist before a test asks for them.
 */
package com.briritor.app.x8d.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;
import com.briritor.kernel.store.sqlite.helper.core.DbCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * The x8d line library: a saved line tapped on the history page is handed back to the flight
 * screen (id, type and run mode in the result).
 */
@RunWith(RobolectricTestRunner.class)
public class X8dLineLibraryTest {

    @Test
    public void tappedHistoryLineIsReturnedForFlight() {
        // Each test initialises the database itself before it adds any records.
        DbCore.init(RuntimeEnvironment.getApplication());
        X8GalbeVanPointInfo line = new X8GalbeVanPointInfo();
        line.setName("bridge");
        line.setType(3);
        // addLineDatas returns the new record's id, which is compared below with the id extra in
        // the result; the point list is empty.
        long id = X8GalbeVanPointInfoHelper.getIntance().addLineDatas(line, new ArrayList<X8GalbeVanPointLatlngInfo>());

        X8TorraTixActivity activity = Robolectric.buildActivity(X8TorraTixActivity.class).setup().get();
        RecyclerView list = historyList(activity);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The default of -1 makes a missing extra fail instead of matching.
        assertEquals(id, shadow.getResultIntent().getLongExtra("id", -1));
        assertEquals(3, shadow.getResultIntent().getIntExtra("type", -1));
        // Picking a line also finishes the history screen.
        assertEquals(true, activity.isFinishing());
    }

    /**
     * Rows are labelled by how the line runs (map or camera waypoints), not by its heading mode,
     * which the line page stores in the same record's type.
     */
    @Test
    public void historyRowsAreLabelledByHowTheLineRuns() {
        DbCore.init(RuntimeEnvironment.getApplication());
        X8GalbeVanPointInfo onMap = new X8GalbeVanPointInfo();
        onMap.setName("on map");
        // onMap has type 1 but runs by map (0), and byCamera has type 0 but runs by camera (1), so
        // labels chosen from type would come out swapped.
        onMap.setType(1);
        onMap.setRunByMapOrVedio(0);
        X8GalbeVanPointInfo byCamera = new X8GalbeVanPointInfo();
        byCamera.setName("by camera");
        byCamera.setType(0);
        byCamera.setRunByMapOrVedio(1);
        X8GalbeVanPointInfoHelper.getIntance().addLineDatas(onMap, new ArrayList<X8GalbeVanPointLatlngInfo>());
        X8GalbeVanPointInfoHelper.getIntance().addLineDatas(byCamera, new ArrayList<X8GalbeVanPointLatlngInfo>());

        X8TorraTixActivity activity = Robolectric.buildActivity(X8TorraTixActivity.class).setup().get();
        RecyclerView list = historyList(activity);
        // Labels are keyed by name, so the check does not depend on row order.
        java.util.Map<String, String> labels = new java.util.HashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            android.view.View row = list.findViewHolderForAdapterPosition(i).itemView;
            labels.put(((TextView) row.findViewById(R.id.tv_ai_line_name)).getText().toString(),
                    ((TextView) row.findViewById(R.id.tv_ai_line_type)).getText().toString());
        }
        assertEquals(activity.getString(R.string.x8_ai_fly_lines_setting_point_model), labels.get("on map"));
        assertEquals(activity.getString(R.string.x8_ai_fly_lines_vedio_model), labels.get("by camera"));
    }

    /** The history page's list, laid out so that its rows are bound. */
    private static RecyclerView historyList(X8TorraTixActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The list is looked up inside the viewpaper view, which holds the history page.
        RecyclerView list = activity.findViewById(R.id.viewpaper).findViewById(R.id.recycleview);
        // Measuring with 0 specs (UNSPECIFIED) and then laying out at an explicit 1000x2000 makes
        // the RecyclerView bind its rows. Without this, findViewHolderForAdapterPosition has no
        // holders to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }
}
