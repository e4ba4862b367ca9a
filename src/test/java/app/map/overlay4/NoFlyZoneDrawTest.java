/*
 * Draws no-fly zones through AmapOverlay on an AMap and MicrosoftOverlay on a Microsoft MapView,
 * then reads back the shapes added. Each zone is drawn twice, and the shape count shows the second
 * draw does not stack another copy. A circle zone is a ring with an inner hole plus the inner
 * disc. A candy zone is a four-corner polygon with one hole plus a polygon of more than eight
 * points. A polygon zone is one MapPolygon of its three vertices.
 */
package app.map.overlay4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleHoleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.microsoft.maps.Geoposition;
import com.microsoft.maps.MapElementLayer;
import com.microsoft.maps.MapPolygon;
import com.microsoft.maps.MapRenderMode;
import com.microsoft.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The no-fly zones the drone reports, as the map draws them: circle, candy and polygon. */
@RunWith(RobolectricTestRunner.class)
public class NoFlyZoneDrawTest {

    private static final LatLng CENTER = new LatLng(22.5, 113.9);

    @Test
    public void circleIsARingAroundAnInnerDiscAndIsDrawnOnce() {
        AMap map = new AMap();
        AmapOverlay overlay = new AmapOverlay(map);
        // Inner radius 100 and outer 300, drawn twice with the same false flag.
        overlay.drawCircle(CENTER, 100, 300, false);
        overlay.drawCircle(CENTER, 100, 300, false);

        List<Circle> circles = map.getCircles();
        // Two circles after two calls: the ring of radius 300 with a hole of 100, and the disc of
        // 100.
        assertEquals(2, circles.size());
        Circle ring = circles.get(0);
        assertEquals(300, ring.getRadius(), 0);
        CircleHoleOptions hole = (CircleHoleOptions) ring.getHoleOptions().get(0);
        assertEquals(100, hole.getRadius(), 0);
        assertEquals(100, circles.get(1).getRadius(), 0);
    }

    @Test
    public void candyIsMirroredThroughItsCentre() {
        AMap map = new AMap();
        AmapOverlay overlay = new AmapOverlay(map);
        LatLng[] pos = new LatLng[9];
        pos[0] = CENTER;
        // Eight points, the first four west of the centre and the last four their mirror images to
        // the east, with latitudes in reverse order.
        double[][] offs = {{0.004, -0.002}, {0.003, -0.001}, {0.002, -0.0015}, {0.001, -0.002},
                {0.001, 0.002}, {0.002, 0.0015}, {0.003, 0.001}, {0.004, 0.002}};
        for (int i = 0; i < 8; i++) {
            pos[i + 1] = new LatLng(CENTER.latitude + offs[i][0], CENTER.longitude + offs[i][1]);
        }
        overlay.drawRegion(pos);
        overlay.drawRegion(pos);

        List<Polygon> polygons = map.getPolygons();
        // The first polygon has four corners and one hole; the second has more points than the
        // eight given.
        assertEquals(2, polygons.size());
        List<LatLng> corner = polygons.get(0).getPoints();
        assertEquals(4, corner.size());
        // The third corner is the first one reflected through the centre.
        assertEquals(2 * CENTER.latitude - pos[1].latitude, corner.get(2).latitude, 1e-9);
        // For pos[1] at 22.504, 113.898 the mirrored corner is 22.496, 113.902.
        assertEquals(2 * CENTER.longitude - pos[1].longitude, corner.get(2).longitude, 1e-9);
        assertEquals(1, polygons.get(0).getHoleOptions().size());
        assertTrue(polygons.get(1).getPoints().size() > 8);
    }

    @Test
    public void polygonZoneTakesItsVerticesOnce() {
        MapView mapView = new MapView(RuntimeEnvironment.getApplication(), MapRenderMode.VECTOR);
        MicrosoftOverlay overlay = new MicrosoftOverlay(mapView);
        Geoposition[] pos = {new Geoposition(22.5, 113.9), new Geoposition(22.51, 113.9), new Geoposition(22.51, 113.91)};
        // The same vertices are drawn with true, then with false. The layer must end with one
        // polygon whose path holds the three vertices in order.
        overlay.drawPolygon(pos, true);
        overlay.drawPolygon(pos, false);

        MapElementLayer layer = (MapElementLayer) mapView.getLayers().get(0);
        assertEquals(1, layer.getElements().size());
        MapPolygon polygon = (MapPolygon) layer.getElements().get(0);
        assertEquals(3, polygon.getPaths().get(0).size());
        assertEquals(pos[2], polygon.getPaths().get(0).get(2));
    }
}
