/*
 * Runs AmapPresenter through its lifecycle on the AMap classes available to the test runtime and
 * checks what lands on the underlying AMap. Phone fixes are pushed through
 * AMapLocationClient.deliverToStarted, and drone, home and track calls are made directly on the
 * presenter. The markers, polylines, centre and map type are then read back from the map. Each
 * test calls onCreate and then onMapReady before adding anything, and ends with onDestroy.
 */
package map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.briritor.app.R;

import org.junit.Test;

import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The x8d map on AMap as its screens drive it: the phone shows once a fix arrives, then the drone
 * and home point; locate, map layer and clear act on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class AmapPresenterTest {

    @Test
    public void phoneDroneAndHomeAppearAndTheButtonsActOnTheMap() {
        AmapPresenter presenter = new AmapPresenter(RuntimeEnvironment.getApplication());
        presenter.setInteractive(false);
        boolean[] changed = new boolean[1];
        // A one-element array lets the lambda record the callback; it is already set once
        // onMapReady and onResume have run.
        presenter.setOnMapChangedListener(() -> changed[0] = true);
        presenter.onCreate(null);
        presenter.onMapReady();
        presenter.onResume();
        AMap map = ((MapView) presenter.getView()).getMap();
        assertTrue(changed[0]);

        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(-33.8688);
        fix.setLongitude(151.2093);
        // The delivered fix becomes the phone marker, which with the drone and home markers makes
        // the three counted below.
        AMapLocationClient.deliverToStarted(fix);
        presenter.addDroneMarker(-33.8600, 151.2000, R.drawable.home_point);
        presenter.addHomeMarker(-33.8650, 151.2050);
        assertEquals(3, map.getMarkers().size());
        // The first home point centres the map on it.
        assertEquals(-33.8650, presenter.getCenter().latitude, 1e-9);

        presenter.moveToPhone();
        assertEquals(-33.8688, presenter.getCenter().latitude, 1e-9);
        // getCenterArray returns latitude first, so index 0 is compared with the drone's latitude.
        presenter.moveToDrone();
        assertEquals(-33.8600, presenter.getCenterArray()[0], 1e-9);

        // Type 2 selects satellite and type 1 the normal map.
        presenter.setMapType(2);
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
        presenter.setMapType(1);
        assertEquals(AMap.MAP_TYPE_NORMAL, map.getMapType());

        presenter.clearOverlays();
        // Clearing removes the drone and home markers but keeps the phone marker at its last fix.
        assertEquals(1, map.getMarkers().size());
        Marker phone = map.getMarkers().get(0);
        assertEquals(new LatLng(-33.8688, 151.2093), phone.getPosition());
        presenter.onPause();
        presenter.onDestroy();
    }

    @Test
    public void returnToPersonTargetsThePhoneAndTheDroneLeavesItsLatestTrack() {
        AmapPresenter presenter = new AmapPresenter(RuntimeEnvironment.getApplication());
        presenter.onCreate(null);
        presenter.onMapReady();
        AMap map = ((MapView) presenter.getView()).getMap();
        // The presenter is ready after onMapReady alone, without onResume; the person location
        // stays null until a fix is delivered.
        assertTrue(presenter.isReady());
        assertNull(presenter.getPersonLocation());

        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(-33.8688);
        fix.setLongitude(151.2093);
        AMapLocationClient.deliverToStarted(fix);
        presenter.addDroneMarker(-33.8600, 151.2000, R.drawable.home_point);
        assertArrayEquals(new double[]{-33.8688, 151.2093}, presenter.getPersonLocation(), 1e-9);

        // Sixty points go in, but the polyline keeps only the latest 50: index 49 holds point 59,
        // at -33.86 + 59 × 0.0001 = -33.8541, and points 0 to 9 are dropped.
        for (int i = 0; i < 60; i++) {
            presenter.addTrackPoint(-33.86 + i * 1e-4, 151.2);
        }
        assertEquals(1, map.getPolylines().size());
        List<LatLng> track = map.getPolylines().get(0).getPoints();
        assertEquals(50, track.size());
        assertEquals(-33.86 + 59 * 1e-4, track.get(49).latitude, 1e-9);
        presenter.onDestroy();
    }

    @Test
    public void returnToPersonTargetsThePhonesLatestFix() {
        AmapPresenter presenter = new AmapPresenter(RuntimeEnvironment.getApplication());
        presenter.onCreate(null);
        presenter.onMapReady();
        presenter.onResume();

        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(-33.8688);
        fix.setLongitude(151.2093);
        AMapLocationClient.deliverToStarted(fix);
        // The pilot walks on; the next fix is some 100 m north.
        AMapLocation moved = new AMapLocation("gps");
        moved.setLatitude(-33.8679);
        moved.setLongitude(151.2093);
        AMapLocationClient.deliverToStarted(moved);

        // The person location is the later fix as {latitude, longitude}; the second fix replaces
        // the first.
        assertArrayEquals(new double[]{-33.8679, 151.2093}, presenter.getPersonLocation(), 1e-9);
        presenter.onPause();
        presenter.onDestroy();
    }
}
