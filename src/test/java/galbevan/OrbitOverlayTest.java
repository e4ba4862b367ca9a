/*
 * Tests CircleRouteOverlay on an AMap instance whose camera is first zoomed to 17 on the drone.
 * The first test draws the spiral through animateCamera and measures its points from the drone.
 * The second test places and moves the centre marker with setCenter, redraws the radius circle
 * with panTo, and checks that only one of each remains.
 */
package galbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import map.model.MapPoint;

/** The orbit (surround) overlay on AMap: the spiral from the drone, the radius circle and the centre point. */
@RunWith(RobolectricTestRunner.class)
public class OrbitOverlayTest {

    /**
     * CENTRE is 0.0006° east of DRONE, about 44 m at this latitude, which is the distance
     * measureDistance is checked against.
     */
    private static final LatLng DRONE = new LatLng(48.8566, 2.3522);
    private static final LatLng CENTRE = new LatLng(48.8566, 2.3528);

    private CircleRouteOverlay overlay(AMap map) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(DRONE, 17f));
        return new CircleRouteOverlay(RuntimeEnvironment.getApplication(), map,
                new MapLocationManager(RuntimeEnvironment.getApplication(), map));
    }

    @Test
    public void spiralStartsAtTheDroneAndWidensFromStartToEndRadius() {
        AMap map = new AMap();
        // The spiral runs from DRONE toward CENTRE with a start radius of 20 and an end radius of
        // 40.
        overlay(map).animateCamera(true, DRONE.latitude, DRONE.longitude, CENTRE.latitude, CENTRE.longitude,
                20f, 40f, false);

        List<LatLng> points = map.getPolylines().get(0).getPoints();
        // 362 points: the start point at the drone, then indices 1 to 361 along one turn.
        assertEquals(362, points.size());
        assertTrue(AMapUtils.calculateLineDistance(DRONE, points.get(0)) < 1f);
        // One turn, the radius growing from the start radius to twice it.
        float first = AMapUtils.calculateLineDistance(DRONE, points.get(1));
        float last = AMapUtils.calculateLineDistance(DRONE, points.get(361));
        assertTrue(first > 5f);
        // Last over first distance must be 2 within 0.1, matching 40 / 20.
        assertEquals(2f, last / first, 0.1f);
        // The spiral begins on the side of the orbit centre.
        assertTrue(AMapUtils.calculateLineDistance(points.get(1), CENTRE)
                < AMapUtils.calculateLineDistance(DRONE, CENTRE));
    }

    @Test
    public void centrePointIsPlacedOnceAndMovedAndTheRadiusCircleIsRedrawn() {
        AMap map = new AMap();
        CircleRouteOverlay overlay = overlay(map);
        overlay.setCenter(CENTRE.latitude, CENTRE.longitude);
        // The second setCenter moves the one marker to DRONE instead of adding another.
        overlay.setCenter(DRONE.latitude, DRONE.longitude);
        // Radius 30 and then 50: the circle is replaced, so a single circle of 50 m remains.
        overlay.panTo(CENTRE.latitude, CENTRE.longitude, 30f);
        overlay.panTo(CENTRE.latitude, CENTRE.longitude, 50f);

        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        assertEquals(DRONE, markers.get(0).getPosition());
        assertTrue(markers.get(0).getObject() instanceof MapPoint);
        assertEquals(1, map.getCircles().size());
        assertEquals(50.0, map.getCircles().get(0).getRadius(), 0);
        assertEquals(44.0f, overlay.measureDistance(DRONE.longitude, DRONE.latitude, CENTRE.longitude, CENTRE.latitude), 1f);
    }
}
