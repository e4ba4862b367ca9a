package app.map3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8ProFlightPlaybackActivity;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.core2.DroneHub;
import config.AppConfig;

/**
 * Flight logs from the X8P flight screen: a flight recorded by the app's recorder is listed with
 * its totals, opens in the playback screen that replays it, and is deleted from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightLogsTest {
    private ActivityController<? extends Activity> screen;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void emptyLogFolder() throws InterruptedException {
        // The aircraft state is app-wide: a heartbeat of an earlier test first times out.
        while (DroneHub.getInstance().getAircraft().isFlightControlConnected()) {
            Thread.sleep(100);
        }
        File[] flights = AppConfig.getInstance().getLogDir().listFiles();
        for (File flight : flights == null ? new File[0] : flights) {
            for (File f : flight.listFiles()) {
                f.delete();
            }
            flight.delete();
        }
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** A flight-state record (group 0x0C, id 6): longitude, latitude, height, then the rest zero. */
    private static byte[] sportState(double lat, double lng, float height) {
        ByteBuffer b = ByteBuffer.allocate(4 + 36).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x0C).put((byte) 6).put((byte) 0).put((byte) 0);
        b.putDouble(lng).putDouble(lat).putFloat(height);
        return b.array();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Generous: a sync's result waits 6 s of looper time, which a loaded machine idles slowly.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** A flight of two positions 0.001° of latitude apart, as the recorder writes it. */
    private static File recordFlight() throws InterruptedException {
        AppConfig recorder = AppConfig.getInstance();
        recorder.setFlightState(1);
        recorder.saveFcPayload(sportState(22.5, 113.9, 12.5f));
        recorder.saveFcPayload(sportState(22.501, 113.9, 30f));
        recorder.setFlightState(0);
        return recorder.getLogDir().listFiles()[0];
    }

    /** The settings' general tab, its flight-log item; the list has loaded every recorded flight. */
    private static void openList(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.img_general).performClick();
        activity.findViewById(R.id.x8_ll_flightlog).performClick();
        TextView number = activity.findViewById(R.id.x8_tv_playback_number_value);
        String flights = String.valueOf(AppConfig.getInstance().getLogDir().listFiles().length);
        await(() -> flights.equals(number.getText().toString()));
    }

    /** The X8P screen's settings, general tab, flight-log list with the one recorded flight. */
    private X8sMainActivity openX8pList() throws InterruptedException {
        ActivityController<X8sMainActivity> x8p = Robolectric.buildActivity(X8sMainActivity.class).setup();
        screen = x8p;
        x8p.get().rcPanelListener.onFcSettings();
        openList(x8p.get());
        return x8p.get();
    }

    /** The list's flight tapped: its playback screen, with the log loaded. */
    private static ActivityController<X8ProFlightPlaybackActivity> openPlayback(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.x8_btn_playback).performClick();
        RecyclerView list = activity.findViewById(R.id.x8_ryv_flight_log);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 600);
        // Row 0 is the header, row 1 the flight.
        list.getChildAt(1).findViewById(R.id.rlRootView).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(X8ProFlightPlaybackActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<X8ProFlightPlaybackActivity> playback = Robolectric.buildActivity(X8ProFlightPlaybackActivity.class, open).setup();
        await(() -> playback.get().findViewById(R.id.x8_progress_loading).getVisibility() == View.GONE);
        return playback;
    }

    @Test
    public void recordedFlightIsListedReplayedAndDeleted() throws Exception {
        File flight = recordFlight();
        AppConfig recorder = AppConfig.getInstance();
        X8sMainActivity activity = openX8pList();
        // About 110 m flown between the two positions (0.001° of latitude).
        assertEquals("110m", ((TextView) activity.findViewById(R.id.x8_tv_playback_distance_value)).getText().toString().replace(" ", ""));

        ActivityController<X8ProFlightPlaybackActivity> playback = openPlayback(activity);
        X8ProFlightPlaybackActivity player = playback.get();
        assertEquals(1, ((SeekBar) player.findViewById(R.id.x8_seebar_paly)).getMax());
        player.findViewById(R.id.x8_btn_paly).performClick();
        // Both records fall in the first second: the last one's height is shown, then the end.
        await(() -> ((SeekBar) player.findViewById(R.id.x8_seebar_paly)).getProgress() == 1);
        assertEquals("30.0m", ((TextView) player.findViewById(R.id.tv_height)).getText().toString().replace(" ", ""));
        // The playback map (AMap) drew the flown track up to the last position, as the map shows it.
        java.util.List<com.amap.api.maps.model.LatLng> track = ((com.amap.api.maps.TextureMapView) player.getSupportFragmentManager()
                .findFragmentById(R.id.mapFragment).getView()).getMap().getPolylines().get(0).getPoints();
        com.briritor.x8sdk.entity.FLatLng end = geo.CoordinateConverter.convert(22.501, 113.9);
        assertEquals(new com.amap.api.maps.model.LatLng(end.latitude, end.longitude), track.get(track.size() - 1));
        playback.pause().stop().destroy();

        activity.findViewById(R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> activity.findViewById(R.id.tv_no_files).getVisibility() == View.VISIBLE);
        assertFalse(flight.exists());
        assertNotNull(recorder.getLogDir());
        assertTrue(recorder.getLogDir().listFiles().length == 0);
    }

    /** The seek bar dragged by a finger to its very end and let go: the map shows the flight's track. */
    @Test
    public void theBarDraggedToItsEndShowsTheWholeFlight() throws Exception {
        recordFlight();
        ActivityController<X8ProFlightPlaybackActivity> playback = openPlayback(openX8pList());
        SeekBar bar = playback.get().findViewById(R.id.x8_seebar_paly);
        long t = android.os.SystemClock.uptimeMillis();
        for (int[] touch : new int[][]{{android.view.MotionEvent.ACTION_DOWN, 1}, {android.view.MotionEvent.ACTION_MOVE, bar.getWidth()},
                {android.view.MotionEvent.ACTION_UP, bar.getWidth()}}) {
            bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, touch[0], touch[1], bar.getHeight() / 2f, 0));
        }
        assertEquals(bar.getMax(), bar.getProgress());
        // The flown track is drawn again from the flight's first position.
        java.util.List<com.amap.api.maps.model.Polyline> track = ((com.amap.api.maps.TextureMapView) playback.get().getSupportFragmentManager()
                .findFragmentById(R.id.mapFragment).getView()).getMap().getPolylines();
        com.briritor.x8sdk.entity.FLatLng start = geo.CoordinateConverter.convert(22.5, 113.9);
        assertEquals(1, track.size());
        assertEquals(new com.amap.api.maps.model.LatLng(start.latitude, start.longitude), track.get(0).getPoints().get(0));
        playback.pause().stop().destroy();
    }

    /** Play tapped after the flight has played to its end: it plays again from the start, with the stop icon. */
    @Test
    public void playAtTheEndPlaysTheFlightAgain() throws Exception {
        recordFlight();
        ActivityController<X8ProFlightPlaybackActivity> playback = openPlayback(openX8pList());
        SeekBar bar = playback.get().findViewById(R.id.x8_seebar_paly);
        android.widget.ImageView play = playback.get().findViewById(R.id.x8_btn_paly);
        BooleanSupplier ended = () -> bar.getProgress() == bar.getMax()
                && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.x8_selector_flightlog_btn_play;
        play.performClick();
        await(() -> bar.getProgress() == bar.getMax());
        await(ended);
        play.performClick();
        assertEquals(R.drawable.x8_selector_flightlog_btn_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
        await(ended);
        playback.pause().stop().destroy();
    }

    /** A scan of the shown list hands its rows to the UI thread: its own thread leaves the list as drawn. */
    @Test
    public void aScanChangesTheShownListOnTheUiThread() throws Exception {
        recordFlight();
        RecyclerView list = openX8pList().findViewById(R.id.x8_ryv_flight_log);
        app.adapter.FlightLogAdapter adapter = (app.adapter.FlightLogAdapter) list.getAdapter();
        adapter.clearSections();
        FlightLogLoader scan = new FlightLogLoader(adapter, new android.os.Handler(Looper.getMainLooper()), true, false, false);
        scan.start();
        scan.join();
        assertEquals(0, adapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // The header and the flight.
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void x8dFlightScreenOpensTheFlightLogList() throws Exception {
        recordFlight();
        ActivityController<com.briritor.app.x8d.ui.activity.X8sMainActivity> x8d =
                Robolectric.buildActivity(com.briritor.app.x8d.ui.activity.X8sMainActivity.class).setup();
        screen = x8d;
        x8d.get().toolCallback.onSettingClick();
        openList(x8d.get());
    }

    @Test
    public void aFlightCollectedInPlaybackSurvivesADeleteUnlessTicked() throws Exception {
        File folder = recordFlight();
        X8sMainActivity activity = openX8pList();
        ActivityController<X8ProFlightPlaybackActivity> playback = openPlayback(activity);
        playback.get().findViewById(R.id.btn_collect).performClick();
        // The list renames the playback file with the collect flag.
        await(() -> folder.listFiles()[0].getName().contains(AppConfig.getInstance().collectFlag));
        playback.pause().stop().destroy();

        activity.findViewById(R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> activity.findViewById(R.id.x8_view_ai_auto_photo_loading).getVisibility() == View.GONE);
        assertTrue(folder.exists());

        activity.findViewById(R.id.img_delete).performClick();
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.x8_cb_sing_dialog)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> !folder.exists());
    }

    /** A replay left by the system's back takes no part in the next one's collect: each toast it brings says collected. */
    @Test
    public void aReplayLeftBySystemBackLeavesTheNextOnesCollectItsOwnToast() throws Exception {
        File folder = recordFlight();
        X8sMainActivity activity = openX8pList();
        ActivityController<X8ProFlightPlaybackActivity> first = openPlayback(activity);
        first.get().onBackPressed();
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();
        ActivityController<X8ProFlightPlaybackActivity> playback = openPlayback(activity);
        int before = shadowOf(activity.getApplication()).getShownToasts().size();
        playback.get().findViewById(R.id.btn_collect).performClick();
        await(() -> folder.listFiles()[0].getName().contains(AppConfig.getInstance().collectFlag)
                && shadowOf(activity.getApplication()).getShownToasts().size() > before);
        java.util.List<android.widget.Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
        for (android.widget.Toast toast : toasts.subList(before, toasts.size())) {
            assertEquals(activity.getString(R.string.x8_playback_collection_successful), ((TextView) toast.getView()).getText().toString());
        }
        playback.pause().stop().destroy();
    }

    /** Sync offers the periods the server is asked for (the last month, three months, year). */
    @Test
    public void syncOffersThePeriodsOfTheFlightRecords() throws Exception {
        recordFlight();
        X8sMainActivity activity = openX8pList();
        activity.findViewById(R.id.x8_img_playback_syn).performClick();
        android.view.ViewGroup tabs = ShadowDialog.getLatestDialog().findViewById(R.id.x8_tabhost_playback_syn);
        assertEquals("1 month", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("1 year", ((TextView) tabs.getChildAt(2)).getText().toString());
    }

    /** Sync over the last year, as the list's sync button runs it: the result dialog's title, then its OK. */
    private static String sync(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.x8_img_playback_syn).performClick();
        android.app.Dialog options = ShadowDialog.getLatestDialog();
        ((android.view.ViewGroup) options.findViewById(R.id.x8_tabhost_playback_syn)).getChildAt(2).performClick();
        options.findViewById(R.id.btn_right).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof app.ui.ImuResultDialog && ShadowDialog.getLatestDialog().isShowing());
        String title = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        return title;
    }

    private static boolean flagged(RecyclerView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 600);
        android.graphics.drawable.Drawable flag = list.getChildAt(row).findViewById(R.id.img_save_flag).getBackground();
        return flag != null && shadowOf(flag).getCreatedFromResId() == R.drawable.x8_img_playback_syn_end;
    }

    /**
     * The server's error answer fails the sync. Then the year's sync uploads the phone's flight and
     * downloads the server's record into the list, both flagged; the flight of 2000 stays unsynced.
     * A flight starred after it is still the same flight on both sides.
     */
    @Test
    public void syncUploadsAndDownloadsTheFlightsOfThePeriod() throws Exception {
        File flight = recordFlight().listFiles()[0];
        byte[] bytes = Files.readAllBytes(flight.toPath());
        File old = new File(AppConfig.getInstance().getLogDir(), "20000101120000/2000-01-01-12-00-00_playback.fl");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), bytes);
        String flyTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        String name = flyTime.replaceAll("[ :]", "-") + AppConfig.PLAYBACK_FOLDER + ".fl";
        File data = tmp.newFolder("server-data");
        new File(data, "records").mkdirs();
        Files.write(new File(data, "records/" + name).toPath(), bytes);
        // Not a list of records: the server answers 500.
        Files.write(new File(data, "records.json").toPath(), "{".getBytes());
        hostserver.HostServer server = new hostserver.HostServer(data, 0);
        server.start();
        System.setProperty(com.briritor.host.HostConstants.HOST_URL_PROPERTY, server.getUrl());
        com.briritor.host.HostConstants.initUrl();
        try {
            X8sMainActivity activity = openX8pList();
            assertEquals(activity.getString(R.string.x8_playback_syn_failure), sync(activity));
            Files.write(new File(data, "records.json").toPath(),
                    ("[{\"fileName\":\"" + name + "\",\"folder\":\"downloaded\",\"flyTime\":\"" + flyTime + "\"}]").getBytes());
            assertEquals(activity.getString(R.string.x8_playback_syn_complete), sync(activity));
            await(() -> "3".equals(((TextView) activity.findViewById(R.id.x8_tv_playback_number_value)).getText().toString()));
            assertArrayEquals(bytes, Files.readAllBytes(new File(data, "records/" + flight.getName()).toPath()));
            assertArrayEquals(bytes, Files.readAllBytes(new File(AppConfig.getInstance().getLogDir(), "downloaded/" + name).toPath()));
            assertFalse(new File(data, "records/" + old.getName()).exists());
            activity.findViewById(R.id.x8_btn_playback).performClick();
            RecyclerView list = activity.findViewById(R.id.x8_ryv_flight_log);
            // Row 0 is the header; then today's flight, yesterday's, the one of 2000. The list reloads after OK.
            await(() -> flagged(list, 1));
            assertTrue(flagged(list, 2));
            assertFalse(flagged(list, 3));
            // Starred in the replay, today's flight is still its record: the next sync moves nothing and flags it.
            ActivityController<X8ProFlightPlaybackActivity> playback = openPlayback(activity);
            playback.get().findViewById(R.id.btn_collect).performClick();
            await(() -> !flagged(list, 1));
            playback.pause().stop().destroy();
            assertEquals(activity.getString(R.string.x8_playback_syn_complete), sync(activity));
            await(() -> flagged(list, 1));
            assertEquals(1, flight.getParentFile().list().length);
            assertEquals("3", ((TextView) activity.findViewById(R.id.x8_tv_playback_number_value)).getText().toString());
            assertEquals(2, new File(data, "records").list().length);
        } finally {
            server.stop();
            System.clearProperty(com.briritor.host.HostConstants.HOST_URL_PROPERTY);
            com.briritor.host.HostConstants.initUrl();
        }
    }

    /** The aircraft climbing to 40 m and flying 0.001 degree north over the link while the recorder runs. */
    private static void recordFlightFromTheLink() throws Exception {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            core.LinkConfig.tcpPort = s.getLocalPort();
        }
        dronestandin.DroneStandIn standIn = new dronestandin.DroneStandIn(core.LinkConfig.tcpPort);
        standIn.start();
        try {
            app.connect.DeviceLinkManager.getInstance().openLink(org.robolectric.RuntimeEnvironment.getApplication(), app.connect.ConnectType.Tcp);
            await(() -> DroneHub.getInstance().getAircraft().isConnected());
            AppConfig.getInstance().setFlightState(1);
            Thread.sleep(400);
            standIn.height = 40f;
            standIn.latitude += 0.001;
            await(() -> DroneHub.getInstance().getAircraft().getFlightStatus().getHeight() == 40f);
            Thread.sleep(400);
            AppConfig.getInstance().setFlightState(0);
        } finally {
            app.connect.DeviceLinkManager.getInstance().stopLink();
            app.comm.UdpCommManager.getInstance().stop();
            standIn.stop();
        }
        while (DroneHub.getInstance().getAircraft().isFlightControlConnected()) {
            Thread.sleep(100);
        }
    }

    @Test
    public void aFlightRecordedFromTheLinkReplaysTheAircraftsPositions() throws Exception {
        recordFlightFromTheLink();
        X8sMainActivity activity = openX8pList();
        // The positions of the flight: about 110 m flown.
        assertEquals("110m", ((TextView) activity.findViewById(R.id.x8_tv_playback_distance_value)).getText().toString().replace(" ", ""));
        ActivityController<X8ProFlightPlaybackActivity> playback = openPlayback(activity);
        X8ProFlightPlaybackActivity player = playback.get();
        SeekBar bar = player.findViewById(R.id.x8_seebar_paly);
        player.findViewById(R.id.x8_btn_paly).performClick();
        await(() -> bar.getMax() > 0 && bar.getProgress() == bar.getMax());
        assertEquals("40.0m", ((TextView) player.findViewById(R.id.tv_height)).getText().toString().replace(" ", ""));
        playback.pause().stop().destroy();
    }

    /**
     * The X8P screen connected to the aircraft: its take-off starts the recorder, its landing ends the
     * flight, whose replay shows the speeds the screen showed (3 m/s north, climbing 1 m/s).
     */
    @Test
    public void theX8pScreenRecordsAFlightFromTakeOffToLanding() throws Exception {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            core.LinkConfig.tcpPort = s.getLocalPort();
        }
        dronestandin.DroneStandIn standIn = new dronestandin.DroneStandIn(core.LinkConfig.tcpPort);
        standIn.start();
        try {
            app.connect.DeviceLinkManager.getInstance().openLink(org.robolectric.RuntimeEnvironment.getApplication(), app.connect.ConnectType.Tcp);
            // The first-run guide, until gone through, closes the settings at each connection report.
            com.briritor.kernel.store.shared.SPStoreManager.getInstance().saveBoolean("guide_shown_x8p_guide", true);
            ActivityController<X8sMainActivity> x8p = Robolectric.buildActivity(X8sMainActivity.class).setup();
            screen = x8p;
            await(() -> DroneHub.getInstance().getAircraft().isConnected());
            Thread.sleep(400);
            assertEquals(null, AppConfig.getInstance().getCurrentLogFileName());
            standIn.northSpeed = 3;
            standIn.climbSpeed = 1;
            standIn.flightPhase = 3;
            TextView hs = x8p.get().findViewById(R.id.tv_hs);
            TextView vs = x8p.get().findViewById(R.id.tv_vs);
            await(() -> AppConfig.getInstance().getCurrentLogFileName() != null && "HS 3.0m/s".equals(hs.getText().toString()));
            assertEquals("VS -1.0m/s", vs.getText().toString());
            standIn.flightPhase = 1;
            await(() -> AppConfig.getInstance().getCurrentLogFileName() == null);
            standIn.northSpeed = 0;
            standIn.climbSpeed = 0;
            // One flight, its file closed with the 12-byte summary after the records.
            File[] flights = AppConfig.getInstance().getLogDir().listFiles();
            assertEquals(1, flights.length);
            assertTrue(flights[0].listFiles()[0].length() > 12);
            x8p.get().rcPanelListener.onFcSettings();
            openList(x8p.get());
            ActivityController<X8ProFlightPlaybackActivity> playback = openPlayback(x8p.get());
            SeekBar bar = playback.get().findViewById(R.id.x8_seebar_paly);
            playback.get().findViewById(R.id.x8_btn_paly).performClick();
            await(() -> bar.getMax() > 0 && bar.getProgress() == bar.getMax());
            assertEquals("HS 3.0m/s", ((TextView) playback.get().findViewById(R.id.tv_hs)).getText().toString());
            assertEquals("VS -1.0m/s", ((TextView) playback.get().findViewById(R.id.tv_vs)).getText().toString());
            playback.pause().stop().destroy();
        } finally {
            screen.pause().stop().destroy();
            screen = null;
            app.connect.DeviceLinkManager.getInstance().stopLink();
            app.comm.UdpCommManager.getInstance().stop();
            standIn.stop();
            DroneHub.getInstance().stopPolling();
            DroneHub.getInstance().refresh();
        }
    }
}
