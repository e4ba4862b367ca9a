/*
 * Stores two saved lines, one unflagged and one favourite, and adds the history and favourites
 * fragments to one activity. Their listeners are wired crosswise: history forwards changes to
 * favourites, and favourites tells history to clear a star. Clicks on row views then check the
 * database save flag, both list counts and history's star. A plain row tap must report the line
 * through onPointMoved.
 */
package torratix;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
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

import java.util.ArrayList;
import java.util.HashSet;

import app.callbacks.GalbeVanCallback;

/**
 * The saved-line library's two pages: favouriting a line in history stores the flag and lists
 * it under favourites; clearing it there removes it and clears history's star; a tap hands the
 * line on for flight.
 */
@RunWith(RobolectricTestRunner.class)
public class LineLibraryTest {
    /**
     * Stays -1 until onPointMoved records the id of the line handed on for flight.
     */
    private long flownId = -1;

    @Test
    public void favouritesFollowTheHistoryStarAndATapLoadsTheLine() {
        // The database must be initialised before the helper's first use in save.
        DbCore.init(RuntimeEnvironment.getApplication());
        long plain = save("plain", 0);
        save("kept", 1);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final GalbeVanUnsaveFragment history = new GalbeVanUnsaveFragment();
        final TorraTixFragment favourites = new TorraTixFragment();
        // History's onPointAdded removes the item from favourites, and its onPointRemoved asks
        // favourites to update the flag.
        history.setListener(new Pages() {
            @Override
            public void onPointAdded(X8GalbeVanPointInfo info) {
                favourites.removeItem(info);
            }

            @Override
            public void onPointRemoved(long lineId, int lineType, int saveFlag) {
                favourites.updateSaveFlag(lineId, lineType);
            }
        });
        // Clearing a favourite tells history to clear its star for that line id.
        favourites.setListener(new Pages() {
            @Override
            public void onPointRemoved(long lineId, int lineType, int saveFlag) {
                history.clearSaveFlag(lineId);
            }
        });
        // commitNow creates both fragment views at once, so list can read them on the next lines.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, history)
                .add(android.R.id.content, favourites).commitNow();
        RecyclerView historyList = list(history);
        RecyclerView favouriteList = list(favourites);
        // History lists both lines; favourites lists only the one saved with flag 1.
        assertEquals(2, historyList.getAdapter().getItemCount());
        assertEquals(1, favouriteList.getAdapter().getItemCount());

        // History is newest first: row 1 is "plain".
        row(historyList, 1).findViewById(R.id.img_ai_line_favourite).performClick();
        // The star click sets the stored flag of "plain" to 1, and favourites grows from 1 row to
        // 2.
        assertEquals(1, X8GalbeVanPointInfoHelper.getIntance().getLineInfoById(plain).getSaveFlag());
        assertEquals(2, favouriteList.getAdapter().getItemCount());

        // The favourites click on row 0 clears the flag of "plain", so the row shows "plain".
        row(favouriteList, 0).findViewById(R.id.img_ai_line_favourite).performClick();
        assertEquals(0, X8GalbeVanPointInfoHelper.getIntance().getLineInfoById(plain).getSaveFlag());
        assertEquals(1, favouriteList.getAdapter().getItemCount());
        assertEquals(false, row(historyList, 1).findViewById(R.id.img_ai_line_favourite).isSelected());

        // Tapping the row body is not a star click: it reaches onPointMoved, which records the
        // line's id.
        row(historyList, 1).performClick();
        assertEquals(plain, flownId);
    }

    /**
     * Returns the id addLineDatas gives the new line, stored with no points.
     */
    private long save(String name, int saveFlag) {
        X8GalbeVanPointInfo line = new X8GalbeVanPointInfo();
        line.setName(name);
        line.setSaveFlag(saveFlag);
        return X8GalbeVanPointInfoHelper.getIntance().addLineDatas(line, new ArrayList<X8GalbeVanPointLatlngInfo>());
    }

    /**
     * Measuring and laying out at 1000×2000 makes the RecyclerView bind rows so
     * findViewHolderForAdapterPosition can find them.
     */
    private static RecyclerView list(androidx.fragment.app.Fragment page) {
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recycleview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Layout runs again on each call so adapter changes since the last click show up before the
     * holder lookup, which would return null for an unbound position.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Every callback is a no-op except onPointMoved, which stores the line id in flownId; the
     * anonymous listeners override only the methods they need.
     */
    private class Pages implements GalbeVanCallback {
        @Override
        public void onPointAdded(X8GalbeVanPointInfo point) {
        }

        @Override
        public void onPointMoved(long lineId, int lineType, int executeType) {
            flownId = lineId;
        }

        @Override
        public void onPointRemoved(long lineId, int lineType, int saveFlag) {
        }

        @Override
        public void onSelectionChanged(int count, HashSet<Long> pids) {
        }
    }
}
