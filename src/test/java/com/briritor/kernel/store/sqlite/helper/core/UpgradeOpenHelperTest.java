/*
 * Builds a version-3 store file by hand, with one line and one point, then opens it through
 * DbCore. It checks the line's values, a default for the newer flag, the point, and an empty table
 * that the old file lacked.
 */
package com.briritor.kernel.store.sqlite.helper.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UpgradeOpenHelperTest {

    @Test
    public void anUpgradeFromVersionThreeKeepsTheRows() {
        Context context = RuntimeEnvironment.getApplication();
        // The app's start made the current store; this test starts from an old one.
        context.deleteDatabase(DbCore.DB_NAME);
        File file = context.getDatabasePath(DbCore.DB_NAME);
        file.getParentFile().mkdirs();
        // A version-3 store: lines had no map type or favourite flag yet.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The line table has no map type or save flag columns, and it has an extra OLD_ONLY column
        // that the getters checked below do not read.
        old.execSQL("CREATE TABLE \"X8_GALBE_VAN_POINT_INFO\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"NAME\" TEXT, \"TYPE\" INTEGER NOT NULL, \"SPEED\" REAL NOT NULL, \"RUN_BY_MAP_OR_VEDIO\" INTEGER NOT NULL, \"BREAKPOINT\" TEXT, \"OLD_ONLY\" TEXT)");
        old.execSQL("CREATE TABLE \"X8_GALBE_VAN_POINT_LATLNG_INFO\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"LINE_ID\" INTEGER NOT NULL, \"NUMBER\" INTEGER NOT NULL, \"LATITUDE\" REAL NOT NULL, \"LONGITUDE\" REAL NOT NULL)");
        // In column order: id 7, name bound as a parameter, type 2, speed 5.5, run flag 1,
        // breakpoint '3', and OLD_ONLY 'x'.
        old.execSQL("INSERT INTO \"X8_GALBE_VAN_POINT_INFO\" VALUES (7, ?, 2, 5.5, 1, '3', 'x')", new Object[]{"lake"});
        old.execSQL("INSERT INTO \"X8_GALBE_VAN_POINT_LATLNG_INFO\" VALUES (1, 7, 0, 22.5, 113.9)");
        old.setVersion(3);
        old.close();

        // This init opens the version-3 file written above.
        DbCore.init(context);

        X8GalbeVanPointInfo line = X8GalbeVanPointInfoHelper.getIntance().getLineInfoById(7);
        assertEquals("lake", line.getName());
        assertEquals(2, line.getType());
        assertEquals(5.5f, line.getSpeed(), 0);
        assertEquals("3", line.getBreakpoint());
        // The save flag, absent before, reads as 0, and the point is found when looked up with map
        // type 0.
        assertEquals(0, line.getSaveFlag());
        assertEquals(113.9, X8GalbeVanPointInfoHelper.getIntance().getLatlngByLineId(0, 7).get(0).getLongitude(), 0);
        assertEquals(0, DbCore.getDaoSession().getDynamicNFZDao().count());
    }
}
