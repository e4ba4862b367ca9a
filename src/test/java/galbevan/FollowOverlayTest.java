/*
 * Drives AiFollowOverlay on an AMap instance with the app-wide map flag set. Home and drone
 * markers are placed through MapLocationManager, then three taps go straight to the map's click
 * listener. Two taps near home must place and then move a single follow marker, tied to the drone
 * by a two-point line. A tap far away must change nothing. The stored point must differ from the
 * tap yet convert back onto it. tearDown clears the map flag.
 */
package galbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.briritor.x8sdk.entity.FLatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.control.DeviceState;
import geo.CoordinateConverter;
import map.model.MapPoint;

/** The follow point on AMap: placed by a tap near home, tied to the drone by a line, read back in WGS-84. */
@RunWith(RobolectricTestRunner.class)
public class FollowOverlayTest {

    /**
     * HOME and DRONE are 0.0003° of latitude apart.
     */
    private static final LatLng HOME = new LatLng(30.5728, 104.0668);
    private static final LatLng DRONE = new LatLng(30.5731, 104.0668);

    @After
    public void tearDown() {
        DeviceState.getInstance().setMapFlag(false);
    }

    @Test
    public void tapsNearHomePlaceAndMoveTheFollowPoint() {
        DeviceState.getInstance().setMapFlag(true);
        Application app = RuntimeEnvironment.getApplication();
        AMap map = new AMap();
        MapLocationManager drone = new MapLocationManager(app, map);
        drone.showHomeMarker(HOME);
        drone.showHandpieceMarker(DRONE);
        AiFollowOverlay overlay = new AiFollowOverlay(app, map, drone);
        // Cleared before the taps, so the only polyline checked is the one the taps draw.
        overlay.clearLine();

        LatLng first = new LatLng(30.5740, 104.0680);
        LatLng second = new LatLng(30.5745, 104.0690);
        map.getOnMapClickListener().onMapClick(first);
        map.getOnMapClickListener().onMapClick(second);
        // About 0.027° north of home; the follow marker must stay at the second tap.
        map.getOnMapClickListener().onMapClick(new LatLng(30.60, 104.0668));

        List<Marker> markers = map.getMarkers();
        // Home, drone and one follow marker: the second tap moved the marker rather than adding
        // one.
        assertEquals(3, markers.size());
        assertEquals(second, markers.get(2).getPosition());
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertEquals(DRONE, map.getPolylines().get(0).getPoints().get(1));
        // The point goes back to the drone's frame: converting it again lands on the tap.
        MapPoint point = overlay.getCurrentPoint();
        FLatLng shown = CoordinateConverter.convert(point.latitude, point.longitude);
        assertEquals(second.latitude, shown.latitude, 1e-6);
        assertEquals(second.longitude, shown.longitude, 1e-6);
        assertTrue(Math.abs(point.longitude - second.longitude) > 1e-4);
    }
}
