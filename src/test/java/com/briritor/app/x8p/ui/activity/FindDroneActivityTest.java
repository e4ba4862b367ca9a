package com.briritor.app.x8p.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.kernel.store.shared.SPStoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * Disconnected, the find-drone screen shows the last saved drone position, and the Google choice
 * opens walking directions to it.
 */
@RunWith(RobolectricTestRunner.class)
public class FindDroneActivityTest {

    @Test
    public void lastPositionShownAndNavigationIntentPointsAtIt() throws Exception {
        SPStoreManager.getInstance().saveString("x8s21_drone_lost_coordinate", "22.5,113.9");
        FindDroneActivity activity = Robolectric.buildActivity(FindDroneActivity.class).setup().get();

        TextView lost = activity.findViewById(R.id.tv_lost_coordinate);
        assertEquals(activity.getString(R.string.x8_lost_location) + "22.5,113.9", lost.getText().toString());

        Method chosen = FindDroneActivity.class.getDeclaredMethod("onMapChosen", long.class);
        chosen.setAccessible(true);
        chosen.invoke(activity, (long) R.string.x8_general_map_google);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", intent.getPackage());
        assertTrue(intent.getData().toString().contains("destination=22.5,113.9&travelmode=walking"));
    }
}
