package map;

import static org.junit.Assert.assertEquals;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.ack.AckNoFlyNormal;
import app.state.ShapeType;
import protocol.frame.ExtraData;

/** No-fly zones the drone reports, from the reply as the link reads it to the shapes on the AMap flight maps. */
@RunWith(RobolectricTestRunner.class)
public class NoFlyZonePresenterTest {

    private static AckNoFlyNormal zone(int shape, int edges, float... values) {
        ByteBuffer body = ByteBuffer.allocate(4 + 4 + values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        body.put(new byte[]{0, 0, 0, 0});
        body.putShort((short) (1 | shape << 4 | edges << 7));
        body.putShort((short) 120);
        int i = 0;
        body.putFloat(values[i++]);
        body.putFloat(values[i++]);
        if (shape == 1) {
            body.putShort((short) values[i++]);
            body.putShort((short) values[i++]);
        }
        while (i < values.length) {
            body.putFloat(values[i++]);
        }
        ExtraData data = new ExtraData();
        data.getPayload().writeBytes(java.util.Arrays.copyOf(body.array(), body.position()));
        AckNoFlyNormal ack = new AckNoFlyNormal();
        ack.parse(data);
        return ack;
    }

    @Test
    public void circleAndPolygonZonesAreDrawnFromTheReply() {
        // The app's start turns the map offset correction on; these points are drawn as given.
        app.control.DeviceState.getInstance().setMapFlag(false);
        AmapPresenter presenter = new AmapPresenter(RuntimeEnvironment.getApplication());
        presenter.onCreate(null);
        AMap map = ((MapView) presenter.getView()).getMap();

        // Shape 1: radii are sent in tens of metres; the direction points follow.
        presenter.drawNoFlyZone(zone(1, 0, 1.35f, 103.8f, 50, 10, 0, 0, 0, 0), ShapeType.CIRCLE);
        assertEquals(2, map.getCircles().size());
        assertEquals(500, map.getCircles().get(0).getRadius(), 0);
        assertEquals(100, map.getCircles().get(1).getRadius(), 0);
        assertEquals(new LatLng(1.35f, 103.8f), map.getCircles().get(1).getCenter());

        presenter.drawNoFlyZone(zone(3, 3, 1.40f, 103.9f, 1.40f, 103.9f, 1.41f, 103.9f, 1.41f, 103.91f),
                ShapeType.IRREGULAR);
        assertEquals(1, map.getPolygons().size());
        assertEquals(3, map.getPolygons().get(0).getPoints().size());
        assertEquals(1.41f, map.getPolygons().get(0).getPoints().get(2).latitude, 1e-6);
    }

    @Test
    public void candyZoneIsDrawnOnTheX8pMapWithTheDroneAndHome() {
        ComplexMapController controller = new ComplexMapController(RuntimeEnvironment.getApplication());
        controller.onCreate(null);
        AMap map = ((MapView) controller.getMapView()).getMap();

        // Centre, then corners B1, C1, A1, A2, C2, B2, D1, D2 as the reply carries them.
        controller.drawNoFlyZone(zone(2, 0, 22.300f, 114.170f,
                22.304f, 114.166f, 22.303f, 114.167f, 22.302f, 114.168f, 22.302f, 114.172f,
                22.303f, 114.173f, 22.304f, 114.174f, 22.305f, 114.165f, 22.305f, 114.175f), ShapeType.CANDY);
        assertEquals(2, map.getPolygons().size());
        assertEquals(4, map.getPolygons().get(0).getPoints().size());

        controller.moveTo(22.2990, 114.1700);
        controller.setAnchor(22.2985, 114.1695);
        assertEquals(2, map.getMarkers().size());
        // Home and aircraft are shown in the map's coordinates, as the zones are.
        assertEquals(geo.CoordinateConverter.convert(22.2985, 114.1695).latitude, controller.getCenterPoint().latitude, 1e-9);
        assertEquals(geo.CoordinateConverter.convert(22.2990, 114.1700).latitude, controller.getCenter()[0], 1e-9);
    }
}
