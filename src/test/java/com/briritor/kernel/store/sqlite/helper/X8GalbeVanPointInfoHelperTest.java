/*
 * Exercises the route line store under Robolectric. Lines and their numbered points are saved
 * through the helper, then listed by map type and favourite flag, found by name, renamed, given a
 * breakpoint, and deleted together with their points.
 */
package com.briritor.kernel.store.sqlite.helper;

import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.core.DbCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class X8GalbeVanPointInfoHelperTest {
    private final X8GalbeVanPointInfoHelper helper = X8GalbeVanPointInfoHelper.getIntance();

    @Before
    public void openStore() {
        DbCore.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a line with the given map type and save flag and a speed of 4.5, adds one point per
     * number with latitude 22.5 plus that number, and returns the id that addLineDatas gives.
     */
    private static long save(int mapType, int saveFlag, int... numbers) {
        X8GalbeVanPointInfo line = new X8GalbeVanPointInfo();
        line.setMapType(mapType);
        line.setSaveFlag(saveFlag);
        line.setSpeed(4.5f);
        List<X8GalbeVanPointLatlngInfo> points = new ArrayList<>();
        for (int number : numbers) {
            X8GalbeVanPointLatlngInfo point = new X8GalbeVanPointLatlngInfo();
            point.setNumber(number);
            point.setLatitude(22.5 + number);
            points.add(point);
        }
        return X8GalbeVanPointInfoHelper.getIntance().addLineDatas(line, points);
    }

    @Test
    public void linesAreSavedListedRenamedFavouritedLoadedAndDeleted() {
        // first is on map 1 with flag 0 and points numbered 2, 0, 1; favourite is on map 1 with
        // flag 1; otherMap is on map 0.
        long first = save(1, 0, 2, 0, 1);
        long favourite = save(1, 1, 0);
        long otherMap = save(0, 1, 0);
        helper.updateLineName("route", first);
        // The breakpoint goes in as the int 2 and reads back as the string "2".
        helper.updatelineBreakPoint(2, first);

        // Map 1 lists favourite before first, the reverse of saving order, and the true argument
        // keeps only flag-1 lines.
        assertEquals(Arrays.asList(favourite, first), ids(helper.getLastItem(1)));
        assertEquals(Arrays.asList(favourite), ids(helper.getLastItem(1, true)));
        assertEquals(Arrays.asList(otherMap), ids(helper.getLastItem(0)));
        assertEquals(Arrays.asList(first), ids(helper.getNameItem("route")));
        assertEquals("2", helper.getLineInfoById(first).getBreakpoint());

        // Points come back ordered 0, 1, 2 although they were saved as 2, 0, 1, and each keeps
        // latitude 22.5 plus its number.
        List<X8GalbeVanPointLatlngInfo> points = helper.getLatlngByLineId(1, first);
        assertEquals(3, points.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i, points.get(i).getNumber());
            assertEquals(22.5 + i, points.get(i).getLatitude(), 0);
        }
        // Points are looked up in the coordinates of the map the line was saved on.
        assertTrue(helper.getLatlngByLineId(0, first).isEmpty());

        // Deleting first removes its points too, counted directly on the point DAO by line id,
        // while favourite and its one point stay.
        helper.deletelineId(first);
        assertNull(helper.getLineInfoById(first));
        assertEquals(Arrays.asList(favourite), ids(helper.getLastItem(1)));
        assertEquals(0, DbCore.getDaoSession().getX8GalbeVanPointLatlngInfoDao().queryBuilder()
                .where(com.briritor.kernel.store.sqlite.dao.X8GalbeVanPointLatlngInfoDao.Properties.LineId.eq(first)).count());
        assertEquals(1, helper.getLatlngByLineId(1, favourite).size());
    }

    private static List<Long> ids(List<X8GalbeVanPointInfo> lines) {
        List<Long> ids = new ArrayList<>();
        for (X8GalbeVanPointInfo line : lines) {
            ids.add(line.getId());
        }
        return ids;
    }
}
