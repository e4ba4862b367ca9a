/*
 * Builds a GalbeVanManager on a fresh AMap whose home and handpiece points both sit at HOME, with
 * map adding and editing turned on. Each test then drives it only through the map's own click and
 * marker listeners, or through addWaypointAt, and reads back the route from getCoordinates. The
 * inner Panel callback records the last point count the editor reports, so the reported count and
 * the route's own size can be compared after every change.
 */
package app.sydaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.ui.panel.CameraViewCallback;
import map.model.MapPoint;

/** The x8d waypoint editor on AMap: points added by taps, their distances and headings, points added at the aircraft, their heights, deletion. */
@RunWith(RobolectricTestRunner.class)
public class RouteEditorTest {

    /**
     * NORTH lies 0.0009 degrees of latitude above HOME, about 100 m; NORTH_EAST adds 0.0011
     * degrees of longitude, about 0.0011 × 111 km × cos 31.23° ≈ 104 m due east of NORTH.
     */
    private static final LatLng HOME = new LatLng(31.2304, 121.4737);
    private static final LatLng NORTH = new LatLng(31.2313, 121.4737);
    private static final LatLng NORTH_EAST = new LatLng(31.2313, 121.4748);

    private AMap map;
    private GalbeVanManager editor;
    /**
     * Written only by Panel.onPointCountChanged, so it always holds the count from the editor's
     * latest report.
     */
    private int reportedCount;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        map = new AMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(HOME, 17f));
        // Home and handpiece are both placed at HOME, so the distance limits on taps are measured
        // from the same point the test checks against.
        MapLocationController location = new MapLocationController(app, map);
        location.setHomeMarker(HOME);
        location.setHandpieceLocation(HOME);
        editor = new GalbeVanManager(app, map, location);
        // Gives the editor its screen bounds, view mode and count callback; it must be set before
        // taps, or no count is reported.
        editor.setRouteData(new Panel());
        editor.setMapAddEnabled(true);
        editor.setEditEnabled(true);
        editor.refreshStyle();
    }

    private void tap(LatLng point) {
        // Calls the listener the editor installed on the map, the same path a real tap takes.
        map.getOnMapClickListener().onMapClick(point);
    }

    @Test
    public void tapsAddPointsWithDistancesAndHeadings() {
        tap(NORTH);
        tap(NORTH_EAST);
        // Too near the home point, and too far from it: both refused.
        tap(new LatLng(31.23041, 121.47371));
        // 31.25 is about 0.0196 degrees, roughly 2.2 km north of HOME, the refused far case.
        tap(new LatLng(31.25, 121.4737));

        assertEquals(2, editor.getPointCount());
        // Two accepted taps give a reported count of 2; the refused taps must not raise it.
        assertEquals(2, reportedCount);
        List<MapPoint> route = editor.getCoordinates();
        // The expected leg comes from AMap's own distance function, so the editor's length is
        // checked against the map library rather than a fixed figure.
        float leg = AMapUtils.calculateLineDistance(NORTH, NORTH_EAST);
        assertEquals(leg, editor.getLineLength(), 0.5f);
        assertEquals(leg, editor.getSegmentDistance(route.get(0), route.get(1)), 1f);
        // Both points share latitude 31.2313, so the leg points due east, 90°; HOME to NORTH
        // shares longitude, giving 0°.
        assertEquals(90f, editor.getBearing(route.get(0), route.get(1)), 1f);
        MapPoint home = new MapPoint();
        home.latitude = HOME.latitude;
        home.longitude = HOME.longitude;
        assertEquals(0f, editor.getBearing(home, route.get(0)), 1f);
        // A tapped point gets a height of at least 30 from the editor, not from the tap.
        assertTrue(route.get(0).altitude >= 30);
    }

    @Test
    public void pointsAddedAtTheAircraftTakeItsHeights() {
        // The flag is set before adding points at the aircraft; the test relies on it being false.
        app.control.DeviceState.getInstance().setMapFlag(false);
        // The arguments are latitude, longitude, height, and a fourth value the test does not
        // check; only the heights 50 and 70 are asserted.
        editor.addWaypointAt(NORTH.latitude, NORTH.longitude, 50f, 0f);
        editor.addWaypointAt(NORTH_EAST.latitude, NORTH_EAST.longitude, 70f, 90f);

        List<MapPoint> route = editor.getCoordinates();
        assertEquals(50f, route.get(0).altitude, 0);
        assertEquals(70f, route.get(1).altitude, 0);
    }

    @Test
    public void theSelectedPointIsDeletedAndTheRestRenumbered() {
        tap(NORTH);
        tap(NORTH_EAST);
        // The third point shares HOME's latitude and NORTH_EAST's longitude, so after deletion it
        // can be told apart by its latitude.
        tap(new LatLng(31.2304, 121.4748));
        Marker second = null;
        // The marker for the second point is found by its position; the click below selects it the
        // way a user would.
        for (Marker m : map.getMarkers()) {
            if (NORTH_EAST.equals(m.getPosition())) {
                second = m;
            }
        }
        map.getOnMarkerClickListener().onMarkerClick(second);
        // Removes the point that the marker click selected, here the second of three.
        editor.removeCurrentPoint(HOME);

        List<MapPoint> route = editor.getCoordinates();
        assertEquals(2, route.size());
        assertEquals(2, reportedCount);
        // Indices count from 1: the former third point moves up and is renumbered 2.
        assertEquals(2, route.get(1).index);
        // Its latitude 31.2304 confirms the surviving second entry is the former third point.
        assertEquals(31.2304, route.get(1).latitude, 1e-9);
    }

    private class Panel implements CameraViewCallback {
        @Override
        public Rect getBounds() {
            // A 1080 × 1920 screen rectangle handed to the editor as its bounds.
            return new Rect(0, 0, 1080, 1920);
        }

        @Override
        public int getViewMode() {
            return 1;
        }

        @Override
        public void onPointCountChanged(int count) {
            reportedCount = count;
        }

        @Override
        public void onPointReached(int index, int action) {
        }

        @Override
        public void setCanAddPoint(boolean fullscreen) {
        }

        @Override
        public void onPointSelectionChanged(boolean selected, float altitude, MapPoint point, boolean fromMap) {
        }
    }
}
