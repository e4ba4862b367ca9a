/*
 * Checks that saveNFZDataToDatabase replaces what is stored rather than adding to it: saving a and
 * b, then c, leaves only c with its fields intact, and saving an empty list leaves nothing.
 */
package com.briritor.network;

import com.briritor.kernel.store.sqlite.entity.DynamicNFZ;
import com.briritor.kernel.store.sqlite.helper.DynamicNFZHelper;
import com.briritor.kernel.store.sqlite.helper.core.DbCore;
import com.briritor.network.entity.DynamicNFZEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DynamicNFZManagerTest {

    private static DynamicNFZEntity zone(String value) {
        DynamicNFZEntity entity = new DynamicNFZEntity();
        entity.setEncryptValue(value);
        entity.setLogitude(113.9);
        entity.setWarinRadius(500);
        return entity;
    }

    @Test
    public void savedZonesReplaceTheStoredOnesAndAnEmptyListClearsThem() throws Exception {
        // Opens the database for this test's application before the helper is reset.
        DbCore.init(RuntimeEnvironment.getApplication());
        // The helper keeps the database session it first met; an earlier test's is closed with its app.
        java.lang.reflect.Field helper = DynamicNFZHelper.class.getDeclaredField("dynamicNFZHelper");
        helper.setAccessible(true);
        // Clears the helper's static instance through reflection, so getInstance builds a new one
        // on the session DbCore.init has just opened.
        helper.set(null, null);
        DynamicNFZManager manager = DynamicNFZManager.getInstance();

        manager.saveNFZDataToDatabase(Arrays.asList(zone("a"), zone("b")));
        // Saves go through the async session; waiting keeps the two writes in order, so the second
        // save replaces the finished first one.
        DbCore.getAsyncSession().waitForCompletion();
        manager.saveNFZDataToDatabase(Arrays.asList(zone("c")));
        DbCore.getAsyncSession().waitForCompletion();

        List<DynamicNFZ> stored = DynamicNFZHelper.getInstance().queryData();
        assertEquals(1, stored.size());
        assertEquals("c", stored.get(0).getEncryptValue());
        // The getLogitude and getWarinRadius values set in zone() come back unchanged from the
        // stored row.
        assertEquals(113.9, stored.get(0).getLogitude(), 0);
        assertEquals(500, stored.get(0).getWarinRadius());

        manager.saveNFZDataToDatabase(new ArrayList<DynamicNFZEntity>());
        // Checked with no wait on the async session, right after the empty save returns.
        assertTrue(DynamicNFZHelper.getInstance().queryData().isEmpty());
    }
}
