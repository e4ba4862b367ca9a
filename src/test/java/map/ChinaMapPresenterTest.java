/*
 * Runs ChinaMapPresenter, backed by a Microsoft MapView, with the map offset correction switched
 * off so that coordinates read back are the ones given. Drone and home icons land in the view's
 * first layer, the home point sets the centre, and the map type and clear act on that view. The
 * second test attaches a stub CameraViewCallback to the line overlay and adds a waypoint. It then
 * repeats the waypoint step on OfflineMapPresenter to check that altitude survives there too.
 */
package map;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.briritor.app.R;
import com.microsoft.maps.MapElementLayer;
import com.microsoft.maps.MapStyleSheets;
import com.microsoft.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.panel.CameraViewCallback;
import map.model.MapPoint;

/** The x8d map on Microsoft maps (the screen remote controller's): drone and home icons, map layers, clear; a waypoint added at the aircraft, there and on the Google map. */
@RunWith(RobolectricTestRunner.class)
public class ChinaMapPresenterTest {

    @Test
    public void droneAndHomeIconsAppearAndClearRemovesThem() {
        // The app's start turns the map offset correction on; these points are drawn as given.
        app.control.DeviceState.getInstance().setMapFlag(false);
        ChinaMapPresenter presenter = new ChinaMapPresenter(RuntimeEnvironment.getApplication());
        presenter.onCreate(null);
        presenter.onMapReady();
        MapView mapView = (MapView) presenter.getView();
        // The icons are looked up in the view's first layer; it is cast directly, so the test
        // expects an element layer at index 0.
        MapElementLayer icons = (MapElementLayer) mapView.getLayers().get(0);

        presenter.addDroneMarker(39.9042, 116.4074, R.drawable.home_point);
        presenter.addHomeMarker(39.9000, 116.4000);
        assertEquals(2, icons.getElements().size());
        // As on AMap, adding the home point centres the map on it.
        assertEquals(39.9000, presenter.getCenter().latitude, 1e-9);
        presenter.moveToDrone();
        assertEquals(39.9042, presenter.getCenterArray()[0], 1e-9);

        // Type 4 selects the aerial style with road overlay.
        presenter.setMapType(4);
        assertEquals(MapStyleSheets.aerialWithOverlay(), mapView.getMapStyleSheet());
        presenter.clearOverlays();
        // Clearing empties the icon layer entirely, drone and home alike.
        assertEquals(0, icons.getElements().size());
    }

    @Test
    public void aWaypointAddedAtTheAircraftKeepsItsHeading() {
        app.control.DeviceState.getInstance().setMapFlag(false);
        ChinaMapPresenter presenter = new ChinaMapPresenter(RuntimeEnvironment.getApplication());
        presenter.onCreate(null);
        presenter.onMapReady();
        presenter.addDroneMarker(39.9042, 116.4074, R.drawable.home_point);
        presenter.addHomeMarker(39.9000, 116.4000);
        // The stub reports a 1080×1920 bounds and view mode 0 and ignores every notification; it
        // is attached before any waypoint is added.
        CameraViewCallback panel = new CameraViewCallback() {
            @Override
            public Rect getBounds() {
                return new Rect(0, 0, 1080, 1920);
            }

            @Override
            public int getViewMode() {
                return 0;
            }

            @Override
            public void onPointCountChanged(int mode) {
            }

            @Override
            public void onPointReached(int x, int y) {
            }

            @Override
            public void setCanAddPoint(boolean fullscreen) {
            }

            @Override
            public void onPointSelectionChanged(boolean selected, float altitude, MapPoint point, boolean fromMap) {
            }
        };
        presenter.getLineOverlay().setRouteData(panel);

        // The arguments are latitude, longitude, altitude 40, then heading 75, as the two
        // assertions below read them back.
        presenter.getLineOverlay().addWaypointAt(39.9010, 116.4010, 40f, 75f);
        assertEquals(1, presenter.getLineOverlay().getCoordinates().size());
        assertEquals(75f, presenter.getLineOverlay().getCoordinates().get(0).angle, 0);
        assertEquals(40f, presenter.getLineOverlay().getCoordinates().get(0).altitude, 0);

        // The same on the Google map.
        OfflineMapPresenter google = new OfflineMapPresenter(RuntimeEnvironment.getApplication());
        google.onCreate(null);
        google.addDroneMarker(39.9042, 116.4074, R.drawable.home_point);
        google.addHomeMarker(39.9000, 116.4000);
        google.getLineOverlay().setRouteData(panel);
        google.getLineOverlay().addWaypointAt(39.9010, 116.4010, 40f, 75f);
        assertEquals(40f, google.getLineOverlay().getCoordinates().get(0).altitude, 0);
    }
}
