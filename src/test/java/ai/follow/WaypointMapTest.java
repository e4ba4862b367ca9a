package ai.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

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

    /**
     * A tapped point's icon (no heading) as the page makes it. Its pixels need native graphics, whose
     * sandbox cannot load the flight screen's video libraries again, so the screen is not started here.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWaypointIconShowsTheLineFromItsHeightLabelDownToThePoint() {
        android.graphics.Bitmap point = new icon.MarkerIconFactory().createNoAngleIcon(RuntimeEnvironment.getApplication(),
                com.briritor.app.R.drawable.x8_ai_line_point_no_angle1, 30f, 1, false, false).getBitmap();
        // The height label, a 10 dp gap, then the 24 dp point: the line crosses the gap's middle.
        float dp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        int gapMiddle = point.getHeight() - Math.round(29 * dp);
        assertNotEquals(0, android.graphics.Color.alpha(point.getPixel(point.getWidth() / 2, gapMiddle)));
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
