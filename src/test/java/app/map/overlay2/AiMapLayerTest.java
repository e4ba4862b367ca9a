/*
 * Creates the AMap, Google and Microsoft map presenters with onCreate(null) and checks the
 * MapTrackHelper each one exposes. On AMap, a tap through the map's click listener after clearLine
 * becomes the current point and is reported to the CameraViewCallback. pause then removes its
 * marker, and the AI overlay's circle calls add, resize and hide one circle. For Google and
 * Microsoft, map taps reach the helper, and stop detaches it from the map's listeners.
 */
package app.map.overlay2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.panel.CameraViewCallback;
import map.AmapPresenter;
import map.ChinaMapPresenter;
import map.OfflineMapPresenter;
import map.model.MapPoint;

/**
 * The x8d AI pages' map layer on AMap: a tap on the map places the point-to-point target while taps are
 * taken, and the surround page's centre and circle land on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class AiMapLayerTest {

    @Test
    public void tapPlacesTheTargetAndSurroundDrawsItsCircle() {
        AmapPresenter presenter = new AmapPresenter(RuntimeEnvironment.getApplication());
        presenter.onCreate(null);
        AMap map = ((MapView) presenter.getView()).getMap();
        MapPoint[] placed = new MapPoint[1];
        MapTrackHelper track = presenter.getTrackHelper();
        track.setTrackCallback(new CameraViewCallback() {
            public Rect getBounds() { return null; }
            public int getViewMode() { return 0; }
            public void onPointCountChanged(int mode) { }
            public void onPointReached(int x, int y) { }
            public void setCanAddPoint(boolean fullscreen) { }
            public void onPointSelectionChanged(boolean selected, float altitude, MapPoint point, boolean fromMap) {
                placed[0] = point;
            }
        });

        // Calling onMapTapped directly before clearLine places nothing, so the current point stays
        // null.
        track.onMapTapped(-33.86, 151.20);
        assertNull(track.getCurrentPoint());
        track.clearLine();
        // After clearLine, the map's own click listener places the point, and the callback
        // receives that same object.
        map.getOnMapClickListener().onMapClick(new LatLng(-33.86, 151.20));
        assertSame(placed[0], track.getCurrentPoint());
        // At least 5 m: more only when the aircraft is airborne higher.
        assertTrue(placed[0].altitude >= 5f);
        assertEquals(1, map.getMarkers().size());
        track.pause();
        assertEquals(0, map.getMarkers().size());

        // After moveCircle, setCircleCenter with 30 and setCircleRadius with 45 there is one
        // circle, with the last radius.
        presenter.getAiOverlay().moveCircle(-33.86, 151.20);
        presenter.getAiOverlay().setCircleCenter(-33.86, 151.20, 30f);
        presenter.getAiOverlay().setCircleRadius(-33.86, 151.20, 45f);
        assertEquals(1, map.getCircles().size());
        assertEquals(45.0, map.getCircles().get(0).getRadius(), 1e-9);
        presenter.getAiOverlay().hideCircle();
        // hideCircle leaves no circles, and pause already removed the marker.
        assertEquals(0, map.getCircles().size() + map.getMarkers().size());
    }
    /** The Google and Microsoft maps hand their taps to the target too (and to nothing once it stops). */
    @Test
    public void googleAndMicrosoftTapsReachTheTarget() {
        OfflineMapPresenter google = new OfflineMapPresenter(RuntimeEnvironment.getApplication());
        google.onCreate(null);
        com.google.android.gms.maps.GoogleMap[] gmap = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.MapView) google.getView()).getMapAsync(m -> gmap[0] = m);
        // gmap[0] is read right after, so the getMapAsync callback must have run by this point.
        MapTrackHelper track = google.getTrackHelper();
        track.clearLine();
        gmap[0].getOnMapClickListener().onMapClick(new com.google.android.gms.maps.model.LatLng(48.85, 2.35));
        assertEquals(48.85, track.getCurrentPoint().latitude, 1e-6);
        // stop must clear the map's click listener.
        track.stop();
        assertNull(gmap[0].getOnMapClickListener());

        ChinaMapPresenter bing = new ChinaMapPresenter(RuntimeEnvironment.getApplication());
        bing.onCreate(null);
        com.microsoft.maps.MapView view = (com.microsoft.maps.MapView) bing.getView();
        track = bing.getTrackHelper();
        track.clearLine();
        // A copy of the listener list is iterated, so a listener that changes the list while
        // handling the tap cannot break the loop.
        for (com.microsoft.maps.OnMapTappedListener l : new java.util.ArrayList<>(view.getOnMapTappedListeners())) {
            l.onMapTapped(new com.microsoft.maps.MapTappedEventArgs(new com.microsoft.maps.Geopoint(48.86, 2.36), null));
        }
        assertEquals(2.36, track.getCurrentPoint().longitude, 1e-6);
        track.stop();
        // After stop, the AI overlay is no longer among the tap listeners.
        assertEquals(0, view.getOnMapTappedListeners().stream()
                .filter(l -> l == bing.getAiOverlay()).count());
    }
}
