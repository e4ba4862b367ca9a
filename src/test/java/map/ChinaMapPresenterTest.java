package map;

import static org.junit.Assert.assertEquals;

import com.briritor.app.R;
import com.microsoft.maps.MapElementLayer;
import com.microsoft.maps.MapStyleSheets;
import com.microsoft.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The x8d map on Microsoft maps (the screen remote controller's): drone and home icons, map layers, clear. */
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
        MapElementLayer icons = (MapElementLayer) mapView.getLayers().get(0);

        presenter.addDroneMarker(39.9042, 116.4074, R.drawable.home_point);
        presenter.addHomeMarker(39.9000, 116.4000);
        assertEquals(2, icons.getElements().size());
        assertEquals(39.9000, presenter.getCenter().latitude, 1e-9);
        presenter.moveToDrone();
        assertEquals(39.9042, presenter.getCenterArray()[0], 1e-9);

        presenter.setMapType(4);
        assertEquals(MapStyleSheets.aerialWithOverlay(), mapView.getMapStyleSheet());
        presenter.clearOverlays();
        assertEquals(0, icons.getElements().size());
    }
}
