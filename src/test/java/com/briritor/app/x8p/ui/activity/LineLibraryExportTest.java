/*
 * Seeds the database with one line named "river" of type 3 that has two waypoints, then opens
 * X8TorraTixActivity. It long-presses the first history row to enter select mode, ticks that row
 * and clicks the export button. The KML file named after the new row's id is then parsed back with
 * KmlHandler and must give the same type, point count and second-point latitude, altitude and
 * action. The title tabs must be visible again afterwards.
 */
package com.briritor.app.x8p.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;
import com.briritor.kernel.store.sqlite.helper.core.DbCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kml.KmlHandler;

/**
 * The line library exports the lines ticked in select mode as KML files that read back as the
 * same waypoints.
 */
@RunWith(RobolectricTestRunner.class)
public class LineLibraryExportTest {

    @Test
    public void aTickedLineIsExportedAsKmlThatReadsBack() throws Exception {
        // The database is initialised before the helper writes to it.
        DbCore.init(RuntimeEnvironment.getApplication());
        X8GalbeVanPointInfo line = new X8GalbeVanPointInfo();
        line.setName("river");
        line.setType(3);
        List<X8GalbeVanPointLatlngInfo> points = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            X8GalbeVanPointLatlngInfo point = new X8GalbeVanPointLatlngInfo();
            point.setNumber(i);
            // Point i gets latitude 48.1 + 0.001·i, altitude 30 + i and action i, so point 1 is
            // 48.101, 31 and 1, the values checked after parsing.
            point.setLatitude(48.1 + i * 0.001);
            point.setLongitude(11.5);
            point.setAltitude(30 + i);
            point.setPointActionCmd(i);
            points.add(point);
        }
        // The returned id names the exported file, fimi<id>.kml.
        long id = X8GalbeVanPointInfoHelper.getIntance().addLineDatas(line, points);

        X8TorraTixActivity activity = Robolectric.buildActivity(X8TorraTixActivity.class).setup().get();
        // Idles the main looper so that work posted by the activity runs before the list is read.
        ShadowLooper.idleMainLooper();
        RecyclerView history = (RecyclerView) activity.findViewById(R.id.viewpaper).findViewById(R.id.recycleview);
        // measure(0, 0) passes UNSPECIFIED specs, and layout then gives the list a 1000×2000 area
        // so row 0 gets a view holder.
        history.measure(0, 0);
        history.layout(0, 0, 1000, 2000);
        View row = history.findViewHolderForAdapterPosition(0).itemView;
        row.performLongClick();
        // Laid out again after the long click, and the holder is fetched anew, so the tick lands
        // on the row as it is bound in select mode.
        history.measure(0, 0);
        history.layout(0, 0, 1000, 2000);
        history.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.ib_airline_depot).performClick();

        // The export is looked for under external storage in FimiLogger/x8.
        File file = new File(Environment.getExternalStorageDirectory() + "/FimiLogger/x8", "fimi" + id + ".kml");
        assertTrue(file.exists());
        KmlHandler reader = new KmlHandler();
        reader.parseKml(file.getPath());
        assertEquals(3, reader.getLineInfo().getType());
        assertEquals(2, reader.getLatlngInfos().size());
        // A tolerance of 1e-9 allows for the double being written as text and parsed back.
        assertEquals(48.101, reader.getLatlngInfos().get(1).getLatitude(), 1e-9);
        assertEquals(31f, reader.getLatlngInfos().get(1).getAltitude(), 1e-6);
        assertEquals(1, reader.getLatlngInfos().get(1).getPointActionCmd());
        // Export mode is left: the tabs are back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tl_title_categoly).getVisibility());
    }
}
