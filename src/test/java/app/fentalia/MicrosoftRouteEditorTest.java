/*
 * Builds a Microsoft MapView with a LocationOverlay and a GalbeVanMapOverlay editor, then drives
 * the editor by calling the map's own tap listeners as user taps would. Both tests set it up in
 * the same order: home and flight icons at one spot, a Panel callback, select mode, an editable
 * line, and clearLine to start empty. The first test checks the point count, the route length
 * against AMapUtils leg distances, the angle between the first two points and the heights of
 * points added with addWaypointAt. The second finds a direction arrow on a map layer and taps it.
 */
package app.fentalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Rect;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.microsoft.maps.Geopoint;
import com.microsoft.maps.MapElement;
import com.microsoft.maps.MapElementLayer;
import com.microsoft.maps.MapElementTappedEventArgs;
import com.microsoft.maps.MapIcon;
import com.microsoft.maps.MapRenderMode;
import com.microsoft.maps.MapTappedEventArgs;
import com.microsoft.maps.MapView;
import com.microsoft.maps.OnMapTappedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import app.callbacks.PanelCallback;
import app.map.shape.TerrainGeopoint;
import map.model.MapPoint;

/** The x8p waypoint editor on Microsoft maps: the route's total length sums every leg, points added at the aircraft take its heights; a tap on a direction arrow keeps the selection. */
@RunWith(RobolectricTestRunner.class)
public class MicrosoftRouteEditorTest {

    @Test
    public void routeLengthIsTheSumOfItsLegs() {
        Application app = RuntimeEnvironment.getApplication();
        MapView mapView = new MapView(app, MapRenderMode.VECTOR);
        LocationOverlay location = new LocationOverlay(app, mapView);
        // Home and aircraft share one spot, south of the first tap and on the same longitude.
        location.showHomeIcon(new TerrainGeopoint(51.5007, -0.1246));
        location.showFlightIcon(new TerrainGeopoint(51.5007, -0.1246));
        GalbeVanMapOverlay editor = new GalbeVanMapOverlay(app, mapView, location);
        editor.setOverlayListener(new Panel());
        editor.setMapSelectMode(true);
        editor.setLineEditable(true);
        editor.clearLine();

        // The first two taps share a latitude with the second further east; the third lies north
        // of the second. That makes an L of two legs.
        double[][] taps = {{51.5016, -0.1246}, {51.5016, -0.1232}, {51.5025, -0.1232}};
        for (double[] t : taps) {
            for (OnMapTappedListener l : mapView.getOnMapTappedListeners()) {
                l.onMapTapped(new MapTappedEventArgs(new Geopoint(t[0], t[1]), null));
            }
        }

        assertEquals(3, editor.getPointCount());
        // The expected length sums both legs, each measured with AMapUtils, and may differ from
        // the editor's by 0.5 m.
        float legs = AMapUtils.calculateLineDistance(new LatLng(taps[0][0], taps[0][1]), new LatLng(taps[1][0], taps[1][1]))
                + AMapUtils.calculateLineDistance(new LatLng(taps[1][0], taps[1][1]), new LatLng(taps[2][0], taps[2][1]));
        assertEquals(legs, editor.getLineLength(), 0.5f);
        List<MapPoint> points = editor.getSelectedPoints();
        // The second point lies due east of the first on the same latitude, so the angle must come
        // to 90 within 1 degree.
        assertEquals(90f, editor.angleBetween(points.get(0), points.get(1)), 1f);

        // These two points follow the three tapped ones, at indexes 3 and 4, and must keep the
        // heights 50 and 70 passed in.
        editor.addWaypointAt(51.5034, -0.1232, 50f, 0f);
        editor.addWaypointAt(51.5034, -0.1246, 70f, 90f);
        assertEquals(50f, editor.getSelectedPoints().get(3).altitude, 0);
        assertEquals(70f, editor.getSelectedPoints().get(4).altitude, 0);
    }

    @Test
    public void tappingADirectionArrowKeepsTheSelectedPoint() {
        Application app = RuntimeEnvironment.getApplication();
        MapView mapView = new MapView(app, MapRenderMode.VECTOR);
        LocationOverlay location = new LocationOverlay(app, mapView);
        location.showHomeIcon(new TerrainGeopoint(51.5007, -0.1246));
        location.showFlightIcon(new TerrainGeopoint(51.5007, -0.1246));
        GalbeVanMapOverlay editor = new GalbeVanMapOverlay(app, mapView, location);
        editor.setOverlayListener(new Panel());
        editor.setMapSelectMode(true);
        editor.setLineEditable(true);
        editor.clearLine();
        for (double[] t : new double[][]{{51.5016, -0.1246}, {51.5016, -0.1232}}) {
            for (OnMapTappedListener l : mapView.getOnMapTappedListeners()) {
                l.onMapTapped(new MapTappedEventArgs(new Geopoint(t[0], t[1]), null));
            }
        }
        editor.refresh();
        // The selection is taken after refresh and compared against the one left after the arrow
        // tap.
        MapPoint selected = editor.getSelectedPoint();

        // An arrow is any MapIcon tagged with a MapPoint that is not one of the selected route
        // points. The last such icon found, together with its layer, is the one tapped.
        MapElementLayer layer = null;
        MapIcon arrow = null;
        for (int i = 0; i < mapView.getLayers().size(); i++) {
            if (mapView.getLayers().get(i) instanceof MapElementLayer) {
                MapElementLayer candidate = (MapElementLayer) mapView.getLayers().get(i);
                for (MapElement e : candidate.getElements()) {
                    if (e instanceof MapIcon && ((MapIcon) e).getTag() instanceof MapPoint
                            && !editor.getSelectedPoints().contains(((MapIcon) e).getTag())) {
                        layer = candidate;
                        arrow = (MapIcon) e;
                    }
                }
            }
        }
        MapElementTappedEventArgs tap = new MapElementTappedEventArgs(arrow.getLocation(), null,
                Collections.<MapElement>singletonList(arrow));
        // The tap goes straight to the first element-tapped listener on that layer.
        layer.getOnMapElementTappedListeners().get(0).onMapElementTapped(tap);

        // The very same MapPoint object must still be selected.
        assertSame(selected, editor.getSelectedPoint());
    }

    /**
     * Panel gives a fixed 1080 by 1920 preview rect and orientation 1; its other callbacks do
     * nothing.
     */
    private static class Panel implements PanelCallback {
        @Override
        public void onPointSelectionChanged(boolean selected, float altitude, MapPoint point, boolean fromMap) {
        }

        @Override
        public Rect getPreviewRect() {
            return new Rect(0, 0, 1080, 1920);
        }

        @Override
        public int getOrientation() {
            return 1;
        }

        @Override
        public void onPointCountChanged(int count) {
        }

        @Override
        public void onPointReached(int pointNumber, int action) {
        }

        @Override
        public void setCanAddPoint(boolean canAdd) {
        }
    }
}
