package com.briritor.app.x8p;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The map demo screen builds and hands its map view the creation state. */
@RunWith(RobolectricTestRunner.class)
public class AMapActivityTest {

    @Test
    public void buildsWithItsMap() {
        AMapActivity activity = Robolectric.buildActivity(AMapActivity.class).setup().get();
        assertNotNull(activity.mapView);
        assertNotNull(activity.findViewById(R.id.map));
    }
}
