/*
 * Both tests follow the same sequence: a phone fix arrives, then drone and home positions are
 * shown. The map must then hold one marker or icon for each, with the camera centred as positions
 * come in. The first test uses AMap through MapLocationManager and delivers fixes to started
 * location clients. The second uses a MapView through LocationOverlay, fed by Robolectric's shadow
 * LocationManager. It grants the permission and enables GPS before tracking starts.
 */
package galbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.microsoft.maps.MapElementLayer;
import com.microsoft.maps.MapIcon;
import com.microsoft.maps.MapRenderMode;
import com.microsoft.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.fentalia.LocationOverlay;
import app.map.shape.TerrainGeopoint;

import static org.robolectric.Shadows.shadowOf;

/** Phone, drone and home point appear on the map as their positions arrive. */
@RunWith(RobolectricTestRunner.class)
public class MapLocationTest {

    @Test
    public void amapShowsThePhoneFixThenDroneAndHome() {
        Application app = RuntimeEnvironment.getApplication();
        AMap map = new AMap();
        MapLocationManager manager = new MapLocationManager(app, map);
        // setUpMap runs first; the fix below is then delivered to started clients.
        manager.setUpMap();

        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        fix.setAccuracy(10);
        // The fix must set the static currentLocation and add one phone marker.
        AMapLocationClient.deliverToStarted(fix);
        assertEquals(new LatLng(22.54, 113.95), MapLocationManager.currentLocation);
        assertEquals(1, map.getMarkers().size());

        manager.showHandpieceMarker(new LatLng(22.541, 113.951));
        manager.showHomeMarker(new LatLng(22.539, 113.949));
        // A second home point moves the home marker: there are still three markers, and
        // getHomePosition returns the newest point.
        manager.showHomeMarker(new LatLng(22.538, 113.948));
        List<Marker> markers = map.getMarkers();
        assertEquals(3, markers.size());
        assertEquals(new LatLng(22.538, 113.948), manager.getHomePosition());
        // The first home point centres the map on it.
        assertEquals(22.539, map.getCameraPosition().target.latitude, 1e-9);

        // After deactivate, a fix with accuracy 30 must not reach this manager, so its accuracy
        // stays 10.
        manager.deactivate();
        AMapLocation later = new AMapLocation("gps");
        later.setLatitude(1);
        later.setAccuracy(30);
        AMapLocationClient.deliverToStarted(later);
        // Not currentLocation: every started manager (one an earlier failed test left open, too) sets it.
        assertEquals(10, manager.getAccuracy(), 0);
    }

    @Test
    public void microsoftMapShowsThePhoneFixThenDroneAndHome() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted and enabled before startTracking, so the overlay can receive GPS fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MapView mapView = new MapView(app, MapRenderMode.VECTOR);
        LocationOverlay overlay = new LocationOverlay(app, mapView);
        overlay.startTracking();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.61);
        fix.setLongitude(-122.33);
        fix.setTime(1000);
        shadowOf(lm).simulateLocation(fix);
        // Idled so any delivery posted to the main looper runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(overlay.getLocation());
        assertEquals(47.61, overlay.getLocation().getPosition().getLatitude(), 1e-9);

        overlay.showFlightIcon(new TerrainGeopoint(47.611, -122.331));
        overlay.showHomeIcon(new TerrainGeopoint(47.609, -122.329));
        MapElementLayer layer = (MapElementLayer) mapView.getLayers().get(0);
        // Phone, drone and home icons share the first layer.
        assertEquals(3, layer.getElements().size());
        assertEquals(47.611, overlay.getFlightLocation().getPosition().getLatitude(), 1e-9);
        // The first element added must carry a bitmap.
        assertTrue(((MapIcon) layer.getElements().get(0)).getImage().getBitmap() != null);
        // The home point centres the map.
        assertEquals(47.609, mapView.getCenter().getPosition().getLatitude(), 1e-9);
    }
}
