package map;

import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.briritor.host.HostConstants;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.libperson.R;
import com.briritor.libperson.ui.me.register.EmailRegisterView;
import com.microsoft.maps.MapElement;
import com.microsoft.maps.MapElementLayer;
import com.microsoft.maps.MapIcon;
import com.microsoft.maps.MapPolygon;
import com.microsoft.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.command.CommandBase.ModuleId;
import app.connect.ConnectType;
import app.control.DeviceState;
import app.connect.DeviceLinkManager;
import app.core.AppConfig;
import app.core.AppContextHolder;
import app.core2.DroneHub;
import app.settings.SettingsManager;
import app.state.AiMissionType;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;
import hostserver.HostServer;
import usb.session.SessionManager;

/**
 * The flight screens' maps with the drone stand-in connected: the SDK the settings and the device
 * choose, then the phone, the drone and its home point, and the no-fly zones the drone reports.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightScreenMapTest {
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;
    private Application app;
    private boolean amapSetting;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        amapSetting = SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true);
        // Paced frames, so that the screens' periodic redraws advance with the paused clock.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        standIn = link.standIn;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SPStoreManager.getInstance().saveBoolean("guide_shown_x8p_guide", true);
    }

    @After
    public void tearDown() {
        // The last heartbeat's control model (the AI mode) and the map setting as they were.
        DroneHub.getInstance().getAircraft().exitAiMode();
        SPStoreManager.getInstance().saveBoolean("fimi.gaode.map", amapSetting);
        ShadowBuild.reset();
        AppContextHolder.init(app);
        // In the air (home), the screens' status bar started the app-wide flight recorder: the flight ends here.
        config.AppConfig.getInstance().setFlightState(0);
    }

    private void phoneFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static List<MapElement> elements(MapView map) {
        List<MapElement> all = new ArrayList<>();
        for (int i = 0; i < map.getLayers().size(); i++) {
            if (map.getLayers().get(i) instanceof MapElementLayer) {
                for (MapElement e : ((MapElementLayer) map.getLayers().get(i)).getElements()) {
                    all.add(e);
                }
            }
        }
        return all;
    }

    private static boolean iconAt(MapView map, double lat, double lng) {
        for (MapElement e : elements(map)) {
            if (e instanceof MapIcon && ((MapIcon) e).getLocation() != null
                    && Math.abs(((MapIcon) e).getLocation().getPosition().getLatitude() - lat) < 1e-6
                    && Math.abs(((MapIcon) e).getLocation().getPosition().getLongitude() - lng) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    /** A no-fly zone as the drone reports it (NFZ 0x11/0x01): attribute word, height limit, centre, then the shape's points. */
    private void reportZone(int shape, int edges, float... values) {
        ByteBuffer body = ByteBuffer.allocate(4 + values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        body.putShort((short) (1 | shape << 4 | edges << 7)).putShort((short) 120);
        int i = 0;
        body.putFloat(values[i++]).putFloat(values[i++]);
        if (shape <= 1) {
            body.putShort((short) values[i++]).putShort((short) values[i++]);
        }
        while (i < values.length) {
            body.putFloat(values[i++]);
        }
        standIn.pushOnce(ModuleId.MODULE_NFZ.ordinal(), 0x11, 0x01, java.util.Arrays.copyOf(body.array(), body.position()));
    }

    /** The home point the stand-in reports (0x0C/0x03): where it took off, once in the air. */
    private void home(double lat, double lng) {
        standIn.flightPhase = 3;
        standIn.homeLatitude = lat;
        standIn.homeLongitude = lng;
    }

    private static long polygons(MapView map) {
        return elements(map).stream().filter(e -> e instanceof MapPolygon).count();
    }

    @Test
    public void x8pOnTheScreenControllerShowsPhoneDroneHomeAndZones() throws Exception {
        SPStoreManager.getInstance().saveBoolean("fimi.gaode.map", false);
        ShadowBuild.setModel("rk3568_s");
        AppContextHolder.init(app);
        ActivityController<com.briritor.app.x8p.ui.activity.X8sMainActivity> controller =
                Robolectric.buildActivity(com.briritor.app.x8p.ui.activity.X8sMainActivity.class).setup();
        try {
            ai.mode.listener.MapVideoController screenMap = controller.get().getMainPanelController();
            assertTrue(screenMap.getMapView() instanceof MicrosoftMapView);
            MapView map = (MapView) screenMap.getMapView().getMapView();
            phoneFix(22.5400, 113.9400);
            // The aircraft and its home are shown in the map's coordinates, where taps are.
            com.briritor.x8sdk.entity.FLatLng drone = geo.CoordinateConverter.convert(standIn.latitude, standIn.longitude);
            await(() -> iconAt(map, drone.latitude, drone.longitude), 5000);
            assertTrue(iconAt(map, 22.5400, 113.9400));
            home(22.5410, 113.9430);
            com.briritor.x8sdk.entity.FLatLng home = geo.CoordinateConverter.convert(22.5410, 113.9430);
            await(() -> iconAt(map, home.latitude, home.longitude), 2000);

            reportZone(1, 0, 22.545f, 113.95f, 50, 10, 0, 0, 0, 0);
            await(() -> polygons(map) == 2, 3000);
            reportZone(3, 3, 22.55f, 113.96f, 22.55f, 113.96f, 22.56f, 113.96f, 22.56f, 113.97f);
            await(() -> polygons(map) == 3, 3000);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the X8P flight screen until done holds; the no-fly-zone offer it sent (NFZ 0x11/0x80). */
    private ByteBuffer zoneOffer(java.util.function.BooleanSupplier done) throws Exception {
        ActivityController<com.briritor.app.x8p.ui.activity.X8sMainActivity> controller =
                Robolectric.buildActivity(com.briritor.app.x8p.ui.activity.X8sMainActivity.class).setup();
        try {
            await(done, 8000);
        } finally {
            controller.pause().stop().destroy();
        }
        return ByteBuffer.wrap(standIn.storedValue(ModuleId.MODULE_NFZ.ordinal(), 0x11, 0x80)).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * On connect the screen offers the aircraft the dynamic no-fly zones the server serves (their
     * version and count, then the signed-in user's number, 0 with nobody signed in) and sends them.
     */
    @Test
    public void x8pUploadsTheServersNoFlyZonesToTheAircraftWithAndWithoutAUser() throws Exception {
        File data = Files.createTempDirectory("host").toFile();
        // The sample data's zones: version 3, two zones for the X8P.
        Files.copy(new File("stubs/hostserver/sample-data/nofly.json").toPath(), new File(data, "nofly.json").toPath());
        HostServer server = new HostServer(data, 0);
        server.start();
        System.setProperty(HostConstants.HOST_URL_PROPERTY, server.getUrl());
        HostConstants.initUrl();
        try {
            // Asked for them (another version than it holds), the screen sends the count (0x81),
            // then each zone (0x82: index, its text).
            ByteBuffer offer = zoneOffer(() -> standIn.nfzVersion == 3);
            assertEquals(3, offer.getShort(0));
            assertEquals(2, offer.getShort(2));
            assertEquals(0, offer.getLong(6));
            assertTrue(standIn.receivedCount(0x11, 0x82) >= 2);
            byte[] last = standIn.storedValue(ModuleId.MODULE_NFZ.ordinal(), 0x11, 0x82);
            assertEquals("zone-2", new String(last, 2, last.length - 2, java.nio.charset.StandardCharsets.UTF_8));
            // Signed up by e-mail with the code the server sent.
            EmailRegisterView form = new EmailRegisterView(app);
            form.<EditText>findViewById(R.id.edt_email).setText("me@x.example");
            form.findViewById(R.id.tv_get_verify_code).performClick();
            File outbox = new File(data, "outbox.txt");
            await(outbox::isFile, 5000);
            String sent = new String(Files.readAllBytes(outbox.toPath())).trim();
            form.<EditText>findViewById(R.id.edt_password).setText("secret123");
            form.<EditText>findViewById(R.id.edt_verify_code).setText(sent.substring(sent.lastIndexOf(' ') + 1));
            form.findViewById(R.id.btn_register).performClick();
            await(() -> HostConstants.getUserDetail().getFimiId() != null, 5000);
            // The screen, opened again on a new link, sends the user's number (the first screen's
            // offer may have been sent again while its answer was on the way: counted from here).
            int offers = standIn.receivedCount(0x11, 0x80);
            DeviceLinkManager.getInstance().openLink(app, ConnectType.Tcp);
            await(() -> SessionManager.getInstance().hasSession(), 3000);
            long user = Long.parseLong(HostConstants.getUserDetail().getFimiId());
            assertEquals(user, zoneOffer(() -> standIn.receivedCount(0x11, 0x80) > offers).getLong(6));
        } finally {
            server.stop();
            System.clearProperty(HostConstants.HOST_URL_PROPERTY);
            HostConstants.initUrl();
        }
    }

    /** A marker at the point as the map shows it (GCJ-02 inside China while the correction is on). */
    private static boolean markerAt(com.google.android.gms.maps.GoogleMap map, double lat, double lng) {
        com.briritor.x8sdk.entity.FLatLng shown = geo.CoordinateConverter.convert(lat, lng);
        return map.getMarkers().stream().anyMatch(m -> Math.abs(m.getPosition().latitude - shown.latitude) < 1e-6
                && Math.abs(m.getPosition().longitude - shown.longitude) < 1e-6);
    }

    @Test
    public void x8dOnGoogleShowsPhoneDroneHomeAndZones() throws Exception {
        // Neither the AMap setting nor the screen remote controller: Google's map.
        SPStoreManager.getInstance().saveBoolean("fimi.gaode.map", false);
        AppContextHolder.init(app);
        ActivityController<com.briritor.app.x8d.ui.activity.X8sMainActivity> controller =
                Robolectric.buildActivity(com.briritor.app.x8d.ui.activity.X8sMainActivity.class).setup();
        try {
            app.map.overlay2.MapInteractionView layer = controller.get().getMapVideoController().getMapView();
            assertTrue(layer instanceof OfflineMapPresenter);
            com.google.android.gms.maps.GoogleMap map = googleMap(controller.get());
            Location fix = new Location("fused");
            fix.setLatitude(22.5400);
            fix.setLongitude(113.9400);
            com.google.android.gms.location.LocationServices.FusedLocationApi.deliver(fix);
            await(() -> markerAt(map, standIn.latitude, standIn.longitude), 5000);
            // The phone's fix is shown as it comes.
            assertTrue(map.getMarkers().stream().anyMatch(m -> m.getPosition().equals(
                    new com.google.android.gms.maps.model.LatLng(22.5400, 113.9400))));
            home(22.5410, 113.9430);
            await(() -> markerAt(map, 22.5410, 113.9430), 2000);

            // Candy: centre, then corners B1, C1, A1, A2, C2, B2, D1, D2.
            reportZone(2, 0, 22.300f, 114.170f, 22.304f, 114.166f, 22.303f, 114.167f, 22.302f, 114.168f,
                    22.302f, 114.172f, 22.303f, 114.173f, 22.304f, 114.174f, 22.305f, 114.165f, 22.305f, 114.175f);
            await(() -> map.getPolygons().size() == 2, 3000);
            reportZone(0, 0, 22.545f, 113.95f, 50, 10, 0, 0, 0, 0);
            await(() -> map.getCircles().size() == 2, 3000);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void x8pPointToPointPagePlacesTheFollowPointOnTheFlightMap() throws Exception {
        // The AMap setting: the x8p screen's AMap controller.
        SPStoreManager.getInstance().saveBoolean("fimi.gaode.map", true);
        ActivityController<com.briritor.app.x8p.ui.activity.X8sMainActivity> controller =
                Robolectric.buildActivity(com.briritor.app.x8p.ui.activity.X8sMainActivity.class).setup();
        try {
            com.briritor.app.x8p.ui.activity.X8sMainActivity activity = controller.get();
            com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) activity.getMainPanelController().getMapView().getMapView()).getMap();
            home(22.5410, 113.9430);
            await(() -> map.getMarkers().size() >= 2, 5000);
            activity.getFlightModeController().startMapMode();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

            com.briritor.x8sdk.entity.FLatLng h = geo.CoordinateConverter.convert(22.5410, 113.9430);
            com.amap.api.maps.model.LatLng tap = new com.amap.api.maps.model.LatLng(h.latitude + 0.001, h.longitude);
            map.getOnMapClickListener().onMapClick(tap);
            // The point is shown where tapped and handed to the page back in the drone's frame (WGS-84).
            assertTrue(map.getMarkers().stream().anyMatch(m -> tap.equals(m.getPosition())));
            assertEquals(22.5420, activity.getMainPanelController().getMapView().getRouteView().getCurrentPoint().latitude, 1e-4);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** The x8p point-to-point page on Google's map: a tap 0.001 degrees north of the aircraft (map coordinates) is 111 m from it. */
    @Test
    public void x8pPointToPointOnGoogleShowsTheTargetsDistanceFromTheAircraft() throws Exception {
        SPStoreManager.getInstance().saveBoolean("fimi.gaode.map", false);
        SettingsManager.getInstance().setShowPointConfirm(false);
        ActivityController<com.briritor.app.x8p.ui.activity.X8sMainActivity> controller =
                Robolectric.buildActivity(com.briritor.app.x8p.ui.activity.X8sMainActivity.class).setup();
        try {
            com.briritor.app.x8p.ui.activity.X8sMainActivity activity = controller.get();
            com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
            ((com.google.android.gms.maps.MapView) activity.getMainPanelController().getMapView().getMapView()).getMapAsync(m -> map[0] = m);
            await(() -> DroneHub.getInstance().getAircraft().isGpsEnabled(), 4000);
            activity.findViewById(com.briritor.app.x8p.R.id.imb_ai_fly).performClick();
            activity.findViewById(com.briritor.app.x8p.R.id.tv_ai_point_to_point).performClick();
            com.briritor.x8sdk.entity.FLatLng drone = geo.CoordinateConverter.convert(standIn.latitude, standIn.longitude);
            android.view.View next = activity.findViewById(com.briritor.app.x8p.R.id.img_ai_follow_next);
            // Taps are ignored until the map has the home point.
            await(() -> {
                map[0].getOnMapClickListener().onMapClick(new com.google.android.gms.maps.model.LatLng(drone.latitude + 0.001, drone.longitude));
                return next.isEnabled();
            }, 5000);
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("111M", ((android.widget.TextView) activity.findViewById(com.briritor.app.x8p.R.id.tv_ai_follow_distance)).getText().toString());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    private static com.google.android.gms.maps.GoogleMap googleMap(com.briritor.app.x8d.ui.activity.X8sMainActivity activity) {
        com.google.android.gms.maps.GoogleMap[] ready = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.MapView) activity.getMapVideoController().getMapView().getView()).getMapAsync(m -> ready[0] = m);
        return ready[0];
    }

    /** A circle on the map around the point (as the map shows it) of about this radius. */
    private static boolean circleAt(com.google.android.gms.maps.GoogleMap map, double lat, double lng, double radius) {
        com.briritor.x8sdk.entity.FLatLng shown = geo.CoordinateConverter.convert(lat, lng);
        return map.getCircles().stream().anyMatch(c -> Math.abs(c.getCenter().latitude - shown.latitude) < 1e-6
                && Math.abs(c.getCenter().longitude - shown.longitude) < 1e-6 && Math.abs(c.getRadius() - radius) < 1);
    }

    /**
     * Orbit on the x8d screen (Google): the AI menu's surround page takes the aircraft's position as
     * the centre, draws the circle out to the aircraft as it moves away and sends the centre; a
     * screen opened while the aircraft orbits draws the circle the aircraft reports it holds.
     */
    @Test
    public void x8dOrbitDrawsItsCircleAndSendsTheCentre() throws Exception {
        SPStoreManager.getInstance().saveBoolean("fimi.gaode.map", false);
        AppContextHolder.init(app);
        ActivityController<com.briritor.app.x8d.ui.activity.X8sMainActivity> controller =
                Robolectric.buildActivity(com.briritor.app.x8d.ui.activity.X8sMainActivity.class).setup();
        double lat = standIn.latitude;
        double lng = standIn.longitude;
        float radius = com.amap.api.maps.AMapUtils.calculateLineDistance(new com.amap.api.maps.model.LatLng(lat, lng),
                new com.amap.api.maps.model.LatLng(lat + 0.0003, lng + 0.0003));
        try {
            com.briritor.app.x8d.ui.activity.X8sMainActivity activity = controller.get();
            com.google.android.gms.maps.GoogleMap map = googleMap(activity);
            await(() -> DroneHub.getInstance().getAircraft().getHeight() > 5, 4000);
            activity.findViewById(com.briritor.app.x8d.R.id.imb_ai_fly).performClick();
            activity.findViewById(com.briritor.app.x8d.R.id.img_ai_surround_to_point).performClick();
            activity.findViewById(com.briritor.app.x8d.R.id.btn_ai_follow_confirm_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(com.briritor.app.x8d.R.id.img_ai_set_dot).performClick();
            standIn.latitude = lat + 0.0003;
            standIn.longitude = lng + 0.0003;
            await(() -> circleAt(map, lat, lng, radius), 4000);
            activity.findViewById(com.briritor.app.x8d.R.id.img_ai_set_dot).performClick();
            await(() -> standIn.storedValue(ModuleId.MODULE_FC.ordinal(), 3, 68) != null, 4000);
            ByteBuffer centre = ByteBuffer.wrap(standIn.storedValue(ModuleId.MODULE_FC.ordinal(), 3, 68)).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(lng, centre.getDouble(0), 1e-9);
            assertEquals(lat, centre.getDouble(8), 1e-9);
            // The parameter page opens once the app has taken the centre's reply, below the page's
            // column: its OK has room a finger can reach.
            await(() -> activity.findViewById(com.briritor.app.x8d.R.id.btn_ai_ok) != null
                    && activity.findViewById(com.briritor.app.x8d.R.id.btn_ai_ok).getHeight() > 0, 4000);
            activity.findViewById(com.briritor.app.x8d.R.id.btn_ai_ok).performClick();
            await(() -> standIn.storedValue(ModuleId.MODULE_FC.ordinal(), 3, 70) != null, 4000);
        } finally {
            controller.pause().stop().destroy();
        }
        // The aircraft reports the orbit (control model 5): the screen, opened again on a new link,
        // asks it for the circle.
        standIn.ctrlModel = 5;
        DeviceLinkManager.getInstance().openLink(app, ConnectType.Tcp);
        await(() -> SessionManager.getInstance().hasSession(), 3000);
        controller = Robolectric.buildActivity(com.briritor.app.x8d.ui.activity.X8sMainActivity.class).setup();
        try {
            com.google.android.gms.maps.GoogleMap map = googleMap(controller.get());
            await(() -> circleAt(map, lat, lng, radius), 4000);
            assertTrue(markerAt(map, lat, lng));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** Orbit on the x8p screen (AMap): the same steps on its own surround page and circle overlay. */
    @Test
    public void x8pOrbitDrawsItsCircleAndSendsTheCentre() throws Exception {
        SPStoreManager.getInstance().saveBoolean("fimi.gaode.map", true);
        ActivityController<com.briritor.app.x8p.ui.activity.X8sMainActivity> controller =
                Robolectric.buildActivity(com.briritor.app.x8p.ui.activity.X8sMainActivity.class).setup();
        double lat = standIn.latitude;
        double lng = standIn.longitude;
        com.briritor.x8sdk.entity.FLatLng c = geo.CoordinateConverter.convert(lat, lng);
        com.briritor.x8sdk.entity.FLatLng d = geo.CoordinateConverter.convert(lat + 0.0003, lng + 0.0003);
        com.amap.api.maps.model.LatLng centre = new com.amap.api.maps.model.LatLng(c.latitude, c.longitude);
        float radius = com.amap.api.maps.AMapUtils.calculateLineDistance(centre, new com.amap.api.maps.model.LatLng(d.latitude, d.longitude));
        try {
            com.briritor.app.x8p.ui.activity.X8sMainActivity activity = controller.get();
            com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) activity.getMainPanelController().getMapView().getMapView()).getMap();
            await(() -> DroneHub.getInstance().getAircraft().getAltitude() > 5, 4000);
            activity.findViewById(com.briritor.app.x8p.R.id.imb_ai_fly).performClick();
            activity.findViewById(com.briritor.app.x8p.R.id.tv_ai_surround_to_point).performClick();
            activity.findViewById(com.briritor.app.x8p.R.id.btn_ai_follow_confirm_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(com.briritor.app.x8p.R.id.img_ai_set_dot).performClick();
            standIn.latitude = lat + 0.0003;
            standIn.longitude = lng + 0.0003;
            await(() -> map.getCircles().stream().anyMatch(k -> k.getCenter().equals(centre) && Math.abs(k.getRadius() - radius) < 1), 4000);
            activity.findViewById(com.briritor.app.x8p.R.id.img_ai_set_dot).performClick();
            await(() -> standIn.storedValue(ModuleId.MODULE_FC.ordinal(), 3, 68) != null, 4000);
            ByteBuffer sent = ByteBuffer.wrap(standIn.storedValue(ModuleId.MODULE_FC.ordinal(), 3, 68)).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(lng, sent.getDouble(0), 1e-9);
            assertEquals(lat, sent.getDouble(8), 1e-9);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** The x8d point-to-point page (AI menu) takes its target from a tap on the flight map (Google). */
    @Test
    public void x8dPointToPointPagePlacesTheTargetOnTheFlightMap() throws Exception {
        SPStoreManager.getInstance().saveBoolean("fimi.gaode.map", false);
        AppContextHolder.init(app);
        ActivityController<com.briritor.app.x8d.ui.activity.X8sMainActivity> controller =
                Robolectric.buildActivity(com.briritor.app.x8d.ui.activity.X8sMainActivity.class).setup();
        try {
            com.briritor.app.x8d.ui.activity.X8sMainActivity activity = controller.get();
            com.google.android.gms.maps.GoogleMap map = googleMap(activity);
            await(() -> markerAt(map, standIn.latitude, standIn.longitude), 5000);
            activity.findViewById(com.briritor.app.x8d.R.id.imb_ai_fly).performClick();
            activity.findViewById(com.briritor.app.x8d.R.id.img_ai_point_to_point).performClick();
            activity.findViewById(com.briritor.app.x8d.R.id.btn_ai_follow_confirm_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            com.briritor.x8sdk.entity.FLatLng shown = geo.CoordinateConverter.convert(22.5420, 113.9440);
            map.getOnMapClickListener().onMapClick(new com.google.android.gms.maps.model.LatLng(shown.latitude, shown.longitude));
            assertTrue(markerAt(map, 22.5420, 113.9440));
            activity.findViewById(com.briritor.app.x8d.R.id.img_ai_follow_next).performClick();
            // The target goes on in the drone's frame (WGS-84) with its distance from the drone.
            map.model.MapPoint target = activity.getMapVideoController().getMapView().getTrackHelper().getCurrentPoint();
            assertEquals(22.5420, target.latitude, 1e-5);
            assertEquals(com.amap.api.maps.AMapUtils.calculateLineDistance(new com.amap.api.maps.model.LatLng(22.5420, 113.9440),
                    new com.amap.api.maps.model.LatLng(standIn.latitude, standIn.longitude)), target.distance, 1);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** A finger's tap on the view's centre, once it has slid onto the screen, through the activity's window. */
    private static void tap(android.app.Activity activity, android.view.View view) throws InterruptedException {
        int[] at = new int[2];
        android.view.View window = activity.getWindow().getDecorView();
        await(() -> {
            view.getLocationInWindow(at);
            return view.isShown() && at[0] >= 0 && at[0] + view.getWidth() <= window.getWidth()
                    && at[1] >= 0 && at[1] + view.getHeight() <= window.getHeight();
        }, 4000);
        dronestandin.ShownViews.fingerTap(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** From the x8d line kinds, a straight line of two map taps; Next, one cycle and the button given by a finger, GO. */
    private void x8dLineGo(com.briritor.app.x8d.ui.activity.X8sMainActivity activity, int button) throws InterruptedException {
        tap(activity, activity.findViewById(com.briritor.app.x8d.R.id.img_ai_straight_line_setting_point));
        tap(activity, activity.findViewById(com.briritor.app.x8d.R.id.btn_ai_follow_confirm_ok));
        com.briritor.x8sdk.entity.FLatLng h = geo.CoordinateConverter.convert(standIn.latitude, standIn.longitude);
        for (int i = 1; i <= 2; i++) {
            ((com.amap.api.maps.MapView) activity.getMapVideoController().getMapView().getView()).getMap()
                    .getOnMapClickListener().onMapClick(new com.amap.api.maps.model.LatLng(h.latitude + 0.0005 * i, h.longitude));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        android.view.ViewGroup exec = activity.findViewById(com.briritor.app.x8d.R.id.rl_x8_ai_excute);
        android.view.ViewGroup editors = exec.findViewById(com.briritor.app.x8d.R.id.x8_main_ai_line_point_value_content);
        tap(activity, dronestandin.ShownViews.shownView(editors, com.briritor.app.x8d.R.id.btn_ai_follow_confirm_ok));
        await(() -> editors.getVisibility() == android.view.View.GONE, 4000);
        tap(activity, dronestandin.ShownViews.shownView(exec, com.briritor.app.x8d.R.id.img_ai_follow_next));
        android.widget.SeekBar bar = exec.findViewById(com.briritor.app.x8d.R.id.sb_ai_line_cycle);
        // The page Next opened is laid out before the finger goes to the bar's first tenth.
        await(() -> bar.getWidth() > 0 && !bar.isLayoutRequested(), 4000);
        dronestandin.ShownViews.dragIntoView(editors, bar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 10f;
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, at[1] + bar.getHeight() / 2f, 0));
        }
        assertEquals(1, bar.getProgress());
        int starts = standIn.receivedCount(3, 120);
        for (int id : new int[]{button, com.briritor.app.x8d.R.id.btn_ai_line_go}) {
            dronestandin.ShownViews.dragIntoView(editors, dronestandin.ShownViews.shownView(exec, id));
            tap(activity, dronestandin.ShownViews.shownView(exec, id));
        }
        await(() -> standIn.receivedCount(3, 120) > starts, 4000);
    }

    /** The line's exit dialog (the night-scene prompt, on its own timer, may come up over it). */
    private static android.app.Dialog exitDialog() {
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d instanceof com.briritor.app.x8d.widget.DoubleButtonDialog).reduce((a, b) -> b).get();
    }

    /** The drone flies one pass of the line (mode 6) and leaves it (back to manual, 1). */
    private void x8dLinePass() throws InterruptedException {
        for (int mode : new int[]{6, 1}) {
            standIn.ctrlModel = mode;
            await(() -> DroneHub.getInstance().getAircraft().getAiMode() == mode, 4000);
            StandInLink.awaitFlightUpdate();
        }
    }

    /**
     * The x8d line page from the app's start (launcher, X8D page, Fly, guide, Fly): map taps while
     * a point's editor is open leave one editor, whose OK closes it; Next and GO then send the line
     * (3/126) and start it (3/120), and the flown line goes into the line library. A line after one
     * with cycles, ended or left midway, flies its own cycles.
     */
    @Test
    public void x8dLineMapTapsWithTheEditorOpenLeaveOneEditorAndTheLineGoesOn() throws Exception {
        SPStoreManager.getInstance().saveBoolean("fimi.gaode.map", true);
        AppConfig.autoUpdate = false;
        SPStoreManager.getInstance().saveBoolean("x8d_is_App_Guide_Read_First_Run", true);
        // In the air, where a line is flown from.
        standIn.flightPhase = 3;
        com.briritor.app.ui.main.HostNewMainActivity launcher =
                Robolectric.buildActivity(com.briritor.app.ui.main.HostNewMainActivity.class).setup().get();
        launcher.<androidx.viewpager.widget.ViewPager>findViewById(com.briritor.app.R.id.view_pager).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(launcher, launcher.findViewById(com.briritor.app.R.id.btn_locate));
        // The first Fly opens the model's guide, which the user has seen when Fly is tapped again.
        Robolectric.buildActivity(com.briritor.app.x8d.ui.activity.GuideStartActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        tap(launcher, launcher.findViewById(com.briritor.app.R.id.btn_locate));
        android.content.Intent next = shadowOf(launcher).getNextStartedActivity();
        ActivityController<com.briritor.app.x8d.ui.activity.X8sMainActivity> controller =
                Robolectric.buildActivity(com.briritor.app.x8d.ui.activity.X8sMainActivity.class, next).setup();
        try {
            com.briritor.app.x8d.ui.activity.X8sMainActivity activity = controller.get();
            await(() -> DroneHub.getInstance().getAircraft().isGpsEnabled() && activity.getToolPanel().isShowing(), 4000);
            tap(activity, activity.findViewById(com.briritor.app.x8d.R.id.x8d_tool_panel_close));
            tap(activity, activity.findViewById(com.briritor.app.x8d.R.id.imb_ai_fly));
            tap(activity, activity.findViewById(com.briritor.app.x8d.R.id.img_ai_rout));
            tap(activity, activity.findViewById(com.briritor.app.x8d.R.id.img_ai_straight_line_setting_point));
            tap(activity, activity.findViewById(com.briritor.app.x8d.R.id.btn_ai_follow_confirm_ok));
            com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) activity.getMapVideoController().getMapView().getView()).getMap();
            com.briritor.x8sdk.entity.FLatLng h = geo.CoordinateConverter.convert(standIn.latitude, standIn.longitude);
            android.view.ViewGroup exec = activity.findViewById(com.briritor.app.x8d.R.id.rl_x8_ai_excute);
            android.view.ViewGroup editors = exec.findViewById(com.briritor.app.x8d.R.id.x8_main_ai_line_point_value_content);
            for (int i = 1; i <= 3; i++) {
                map.getOnMapClickListener().onMapClick(new com.amap.api.maps.model.LatLng(h.latitude + 0.0005 * i, h.longitude));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            }
            assertEquals(1, editors.getChildCount());
            tap(activity, dronestandin.ShownViews.shownView(editors, com.briritor.app.x8d.R.id.btn_ai_follow_confirm_ok));
            await(() -> editors.getVisibility() == android.view.View.GONE, 4000);
            tap(activity, dronestandin.ShownViews.shownView(exec, com.briritor.app.x8d.R.id.img_ai_follow_next));
            // The speed bar's middle (5.5 m/s) and return home, set by a finger on the settings page, go out with the line (3/126).
            for (int id : new int[]{com.briritor.app.x8d.R.id.sb_ai_line_speed, com.briritor.app.x8d.R.id.rb_ai_line_end_return}) {
                dronestandin.ShownViews.dragIntoView(editors, exec.findViewById(id));
                tap(activity, exec.findViewById(id));
            }
            // The settings page scrolls: a finger's drags up bring GO, at its end, into view.
            android.view.View go = dronestandin.ShownViews.shownView(exec, com.briritor.app.x8d.R.id.btn_ai_line_go);
            dronestandin.ShownViews.dragIntoView(editors, go);
            tap(activity, go);
            int fc = ModuleId.MODULE_FC.ordinal();
            await(() -> standIn.storedValue(fc, 3, 120) != null, 4000);
            assertEquals(3, standIn.storedValue(fc, 3, 126)[0]);
            assertEquals(55, ByteBuffer.wrap(standIn.storedValue(fc, 3, 126)).order(ByteOrder.LITTLE_ENDIAN).getShort(2));
            assertEquals(1, standIn.storedValue(fc, 3, 126)[6]);
            // The map correction is on (the drone is in China): each tapped point goes out in the drone's
            // WGS-84, within a metre of the position its tap was over (north of the drone), not in the map's frame.
            assertTrue(DeviceState.getInstance().isMapFlag());
            ByteBuffer sent = ByteBuffer.wrap(standIn.storedValue(fc, 3, 126)).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 1; i <= 3; i++) {
                double north = (sent.getDouble(8 + (i - 1) * 19) - standIn.latitude - 0.0005 * i) * 111320;
                double east = (sent.getDouble(16 + (i - 1) * 19) - standIn.longitude) * 111320 * Math.cos(Math.toRadians(standIn.latitude));
                assertTrue(north + "," + east, Math.hypot(north, east) < 1);
            }
            org.junit.Assert.assertArrayEquals(new byte[]{(byte) AiMissionType.AI_LINE_CONFIRM.ordinal(), 0},
                    standIn.storedValue(fc, 3, 120));
            // Flown (mode 6) to between its second and third points, the line is left by the pilot; the
            // library (AI, line, history) lists it as map waypoints, with its third point as the breakpoint.
            app.map.overlay2.MapPolylineOverlay overlay = activity.getMapVideoController().getMapView().getLineOverlay();
            standIn.ctrlModel = 6;
            await(() -> overlay.getCoordinates().get(1).selected, 4000);
            standIn.latitude += 0.00125;
            await(() -> !overlay.getCoordinates().get(1).selected && overlay.getCoordinates().get(2).selected, 4000);
            tap(activity, dronestandin.ShownViews.shownView(exec, com.briritor.app.x8d.R.id.img_ai_follow_back));
            dronestandin.ShownViews.fingerTap(exitDialog().findViewById(com.briritor.app.x8d.R.id.btn_right));
            await(() -> standIn.storedValue(fc, 3, 122) != null, 4000);
            standIn.ctrlModel = 1;
            // The drone back in manual is taken before the next line is set up (taken later, it would end that line).
            await(() -> exec.getChildCount() == 0 && DroneHub.getInstance().getAircraft().getAiMode() == 1, 4000);
            StandInLink.awaitFlightUpdate();
            tap(activity, activity.findViewById(com.briritor.app.x8d.R.id.imb_ai_fly));
            tap(activity, activity.findViewById(com.briritor.app.x8d.R.id.img_ai_rout));
            tap(activity, activity.findViewById(com.briritor.app.x8d.R.id.img_ai_line_history));
            tap(activity, activity.findViewById(com.briritor.app.x8d.R.id.btn_ai_follow_confirm_ok));
            com.briritor.app.x8d.ui.activity.X8TorraTixActivity library = Robolectric.buildActivity(
                    com.briritor.app.x8d.ui.activity.X8TorraTixActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            android.view.View rows = library.getWindow().getDecorView();
            assertEquals(library.getString(com.briritor.app.x8d.R.string.x8_ai_fly_lines_setting_point_model),
                    dronestandin.ShownViews.shownText(rows, com.briritor.app.x8d.R.id.tv_ai_line_type));
            tap(library, dronestandin.ShownViews.shownView(rows, com.briritor.app.x8d.R.id.tv_ai_line_type));
            long id = shadowOf(library).getResultIntent().getLongExtra("id", -1);
            assertEquals("3", com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper.getIntance().getLineInfoById(id).getBreakpoint());
            // Back on the line kinds: a line with a cycle back and forth flown to its end (out, back, out); a line
            // with a cycle repeated then flies its own: sent again as it was after its first pass, it is left there
            // (back, exit dialog); a third such line flies its own too and ends after its second pass.
            x8dLineGo(activity, com.briritor.app.x8d.R.id.rb_ai_line_cycle_back);
            for (int pass = 0; pass < 3; pass++) {
                x8dLinePass();
            }
            await(() -> exec.getChildCount() == 0, 4000);
            for (boolean left : new boolean[]{true, false}) {
                tap(activity, activity.findViewById(com.briritor.app.x8d.R.id.imb_ai_fly));
                tap(activity, activity.findViewById(com.briritor.app.x8d.R.id.img_ai_rout));
                x8dLineGo(activity, com.briritor.app.x8d.R.id.rb_ai_line_cycle_repeat);
                byte[] line = standIn.storedValue(fc, 3, 126);
                int sends = standIn.receivedCount(3, 126), starts = standIn.receivedCount(3, 120);
                x8dLinePass();
                // Sent again and started again (3/120) before it is left.
                await(() -> standIn.receivedCount(3, 126) > sends && standIn.receivedCount(3, 120) > starts, 4000);
                assertTrue(java.util.Arrays.equals(line, standIn.storedValue(fc, 3, 126)) && exec.getChildCount() == 1);
                if (left) {
                    tap(activity, dronestandin.ShownViews.shownView(exec, com.briritor.app.x8d.R.id.img_ai_follow_back));
                    dronestandin.ShownViews.fingerTap(exitDialog().findViewById(com.briritor.app.x8d.R.id.btn_right));
                } else {
                    x8dLinePass();
                }
                await(() -> exec.getChildCount() == 0, 4000);
            }
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The x8p AMap screen's AGPS job: once connected it fetches the aiding data for the phone's
     * position from the AGPS server (the stand-in, by the setting) and hands it to the aircraft:
     * its size and packet count (FC 21/0x81), then 128-byte packets (21/0x82), the last one padded.
     */
    @Test
    public void x8pAgpsHandsTheAidingDataToTheAircraft() throws Exception {
        SPStoreManager.getInstance().saveBoolean("fimi.gaode.map", true);
        java.io.File data = java.nio.file.Files.createTempDirectory("agps").toFile();
        byte[] aid = new byte[300];
        new java.util.Random(5).nextBytes(aid);
        java.nio.file.Files.write(new java.io.File(data, "agps.ubx").toPath(), aid);
        hostserver.HostServer server = new hostserver.HostServer(data, 0);
        server.startAgps(0);
        System.setProperty("briritor.agps.port", String.valueOf(server.getAgpsPort()));
        ActivityController<com.briritor.app.x8p.ui.activity.X8sMainActivity> controller =
                Robolectric.buildActivity(com.briritor.app.x8p.ui.activity.X8sMainActivity.class).setup();
        int fc = ModuleId.MODULE_FC.ordinal();
        try {
            com.amap.api.location.AMapLocation fix = new com.amap.api.location.AMapLocation("gps");
            fix.setLatitude(22.5400);
            fix.setLongitude(113.9400);
            com.amap.api.location.AMapLocationClient.deliverToStarted(fix);
            await(() -> standIn.storedValue(fc, 21, 0x82) != null && standIn.storedValue(fc, 21, 0x82)[0] == 2, 10000);
            ByteBuffer header = ByteBuffer.wrap(standIn.storedValue(fc, 21, 0x81)).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(300, header.getInt());
            assertEquals(3, header.getShort());
            byte[] last = standIn.storedValue(fc, 21, 0x82);
            assertEquals(132, last.length);
            org.junit.Assert.assertArrayEquals(java.util.Arrays.copyOfRange(aid, 256, 300), java.util.Arrays.copyOfRange(last, 4, 48));
            org.junit.Assert.assertArrayEquals(new byte[84], java.util.Arrays.copyOfRange(last, 48, 132));
        } finally {
            controller.pause().stop().destroy();
            server.stopAgps();
            System.clearProperty("briritor.agps.port");
        }
    }
}
