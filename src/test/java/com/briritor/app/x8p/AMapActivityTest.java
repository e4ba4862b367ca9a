package com.briritor.app.x8p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The map demo screen builds and hands its map view the creation state and its lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class AMapActivityTest {

    @Test
    public void buildsWithItsMap() {
        AMapActivity activity = Robolectric.buildActivity(AMapActivity.class).setup().get();
        assertNotNull(activity.mapView);
        assertNotNull(activity.findViewById(R.id.map));
    }

    /** Paused and resumed, the map turns its location layer on again; left, the map lets it go. */
    @Test
    public void resumingRestartsTheMapsLocationAndLeavingReleasesIt() {
        ActivityController<AMapActivity> controller = Robolectric.buildActivity(AMapActivity.class).setup();
        AMap map = controller.get().mapView.getMap();
        final int[] activations = {0};
        final int[] deactivations = {0};
        map.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener listener) {
                activations[0]++;
            }

            @Override
            public void deactivate() {
                deactivations[0]++;
            }
        });
        map.setMyLocationEnabled(true);
        controller.pause().resume();
        assertEquals(2, activations[0]);
        controller.pause().stop().destroy();
        assertEquals(1, deactivations[0]);
    }
}
