/*
 * Mounts FlightMapFragment in a PlaybackHost activity and checks how updateTrack draws a
 * flight-log track on AMap: the polyline, the aircraft marker and the camera target. Each test
 * adds the fragment with commitNow, so its view, a TextureMapView, exists before its map is read.
 * The third test pins the first map-type toggle. It sets the DeviceState mode for its duration and
 * restores the earlier mode in finally, so later tests see it unchanged.
 */
package app.drone.map;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.control.DeviceState;
import app.control.PrefKeys;
import app.ui.panel.MapTypeListener;

/** The x8d flight-log playback on AMap draws the flown track up to the current position. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackMapTest {

    @Test
    public void theFlownTrackIsDrawnUpToTheAircraft() {
        FragmentActivity activity = Robolectric.buildActivity(PlaybackHost.class).setup().get();
        FlightMapFragment fragment = new FlightMapFragment();
        // commitNow runs the transaction at once, so getView below is not null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AMap map = ((TextureMapView) fragment.getView()).getMap();

        List<LatLng> flown = Arrays.asList(new LatLng(48.0, 11.0), new LatLng(48.001, 11.0),
                new LatLng(48.002, 11.001), new LatLng(48.003, 11.002));
        // Of the four flown points, the polyline holds the first three, and the fourth, the
        // current position, is where the aircraft marker stands.
        fragment.updateTrack(new LatLng(48.003, 11.002), flown);

        Polyline track = map.getPolylines().get(0);
        assertEquals(flown.subList(0, 3), track.getPoints());
        // The camera went to the start of the track, and the aircraft stands at its position.
        assertEquals(48.0, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(new LatLng(48.003, 11.002), map.getMarkers().get(0).getPosition());

        // A second update with five points replaces the track rather than adding a line. It leaves
        // one polyline of four points, again one short of the list.
        fragment.updateTrack(new LatLng(48.004, 11.003), Arrays.asList(flown.get(0), flown.get(1), flown.get(2),
                flown.get(3), new LatLng(48.004, 11.003)));
        assertEquals(1, map.getPolylines().size());
        assertEquals(4, map.getPolylines().get(0).getPoints().size());
    }

    @Test
    public void aTrackOfOnePointWaitsForTheNextToCentreTheCamera() {
        FragmentActivity activity = Robolectric.buildActivity(PlaybackHost.class).setup().get();
        FlightMapFragment fragment = new FlightMapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AMap map = ((TextureMapView) fragment.getView()).getMap();

        // The seek bar dropped at the start of the flight: one point, no flown track yet.
        fragment.updateTrack(new LatLng(48.0, 11.0), Arrays.asList(new LatLng(48.0, 11.0)));
        // Even a single point places the aircraft marker.
        assertEquals(new LatLng(48.0, 11.0), map.getMarkers().get(0).getPosition());

        // The next update of three points centres the camera on its first point, 48.001, not on
        // the earlier single point.
        fragment.updateTrack(new LatLng(48.002, 11.001), Arrays.asList(new LatLng(48.001, 11.0),
                new LatLng(48.0015, 11.0), new LatLng(48.002, 11.001)));
        assertEquals(48.001, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void theFirstMapTypeToggleLeavesTheSatelliteMap() {
        int mode = DeviceState.getInstance().getMode();
        // The previous mode is saved above and restored in finally; under PrefKeys.defaultLevel
        // the map must open as satellite.
        DeviceState.getInstance().setMode(PrefKeys.defaultLevel);
        try {
            FragmentActivity activity = Robolectric.buildActivity(PlaybackHost.class).setup().get();
            FlightMapFragment fragment = new FlightMapFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            AMap map = ((TextureMapView) fragment.getView()).getMap();
            assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());

            // toggleMapType returns the new type, which must also be the map's.
            assertEquals(AMap.MAP_TYPE_NORMAL, fragment.toggleMapType());
            assertEquals(AMap.MAP_TYPE_NORMAL, map.getMapType());
        } finally {
            DeviceState.getInstance().setMode(mode);
        }
    }

    /** The playback screen hosts the map and hears its map-type changes. */
    public static class PlaybackHost extends FragmentActivity implements MapTypeListener {
        /**
         * update has no body, so map-type changes reported to the host do nothing here.
         */
        @Override
        public void update(int type) {
        }
    }
}
