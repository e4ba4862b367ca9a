/*
 * Builds the no-fly-zone screen and takes the Google map from the MapView in its map frame. It
 * then checks three controls against that map: locate moves the camera to a delivered fix, the
 * layer popup switches to satellite and stores the mode, and clear leaves only one marker.
 */
package com.briritor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;

import com.briritor.app.R;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.control.DeviceState;

/** The no-fly-zone screen: locate, map layer and clear act on its map. */
@RunWith(RobolectricTestRunner.class)
public class NoFlyZoneActivityTest {

    @Test
    public void opensFromTheMainScreenAndItsButtonsActOnTheMap() {
        // The main screen's no-fly-zone button opens it (HostNewMainActivityTest).
        ActivityController<NoFlyZoneActivity> controller = Robolectric.buildActivity(NoFlyZoneActivity.class).setup();
        NoFlyZoneActivity screen = controller.get();
        // The AMap setting is off by default here: Google's map.
        GoogleMap[] ready = new GoogleMap[1];
        ((MapView) ((FrameLayout) screen.findViewById(R.id.frame_layout_map)).getChildAt(0)).getMapAsync(m -> ready[0] = m);
        // The test expects the map callback to have run by the time getMapAsync returns. The
        // one-element array lets the lambda hand the map out.
        GoogleMap map = ready[0];

        Location fix = new Location("fused");
        fix.setLatitude(48.8584);
        fix.setLongitude(2.2945);
        // Delivers a fix at 48.8584, 2.2945 to the screen's fused location listeners.
        LocationServices.FusedLocationApi.deliver(fix);
        // The camera is first moved to (0, 0) at zoom 3, so the target check after locate shows
        // that the button moved it.
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 3f));
        screen.findViewById(R.id.locate_button).performClick();
        assertEquals(new LatLng(48.8584, 2.2945), map.getCameraPosition().target);

        View layers = screen.findViewById(R.id.map_layer_button);
        layers.performClick();
        // The layer button stays selected while its popup is open. After a choice it is cleared
        // again, as the check below shows.
        assertTrue(layers.isSelected());
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.satellite_map).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // Picking satellite also stores mode 2 in DeviceState, besides changing the map type.
        assertEquals(2, DeviceState.getInstance().getMode());
        assertTrue(!layers.isSelected());

        // Clear takes the drone and home markers and the route away; the phone's own marker stays.
        screen.findViewById(R.id.recenter_button).performClick();
        // After clear, the phone's marker is the one marker left.
        assertEquals(1, map.getMarkers().size());
        controller.pause().stop().destroy();
    }
}
