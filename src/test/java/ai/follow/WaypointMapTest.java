package ai.follow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import app.core2.DroneHub;
import app.sydaria.GalbeVanManager;
import geo.CoordinateConverter;

/** The x8d waypoint page opened from the flight screen: taps on its map add the route's points. */
@RunWith(RobolectricTestRunner.class)
public class WaypointMapTest {

    @Test
    public void theWaypointPageTakesTapsOnTheFlightMap() {
        ActivityController<X8sMainActivity> controller = Robolectric.buildActivity(X8sMainActivity.class).setup();
        // No aircraft here: the screen's connection check would report it gone and close the page mid-test.
        DroneHub.getInstance().stopPolling();
        try {
            enterAndTap(controller.get());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    private static void enterAndTap(X8sMainActivity activity) {
        protocol.frame.ExtraData data = new protocol.frame.ExtraData();
        data.getPayload().writeBytes(new byte[4]);
        data.getPayload().writeBytes(ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN)
                .putDouble(121.4737).putDouble(31.2304).putFloat(0).array());
        app.ack.HomeLocation home = new app.ack.HomeLocation();
        home.parse(data);
        DroneHub.getInstance().getAircraft().setRemoteInfo(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        activity.handleMode(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GalbeVanManager editor = (GalbeVanManager) activity.getMapVideoController().getMapView().getLineOverlay();
        AMap map = ((MapView) activity.getMapVideoController().getMapView().getView()).getMap();
        com.briritor.x8sdk.entity.FLatLng h = CoordinateConverter.convert(31.2304, 121.4737);
        LatLng north = new LatLng(h.latitude + 0.0009, h.longitude);
        LatLng northEast = new LatLng(h.latitude + 0.0009, h.longitude + 0.0011);
        map.getOnMapClickListener().onMapClick(north);
        map.getOnMapClickListener().onMapClick(northEast);
        assertEquals(2, editor.getPointCount());
        assertEquals(AMapUtils.calculateLineDistance(north, northEast), editor.getLineLength(), 1f);
    }
}
