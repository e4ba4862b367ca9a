package com.briritor.app.x8d.ui.activity;

import static dronestandin.ShownViews.shownText;
import static dronestandin.ShownViews.shownView;
import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.common.widget.CircleProgressBar;
import com.briritor.app.x8d.widget.BallProgress;
import com.briritor.app.x8d.widget.X8TabHost;
import com.briritor.app.x8d.widget.X8ValueSeakBarView;
import com.briritor.kernel.store.shared.SPStoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.command.CommandBase.ModuleId;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;

/**
 * The X8D flight screen with the drone stand-in connected: what the screen shows from the
 * aircraft's pushes and what its controls send. Frames are paced (16 ms) so that the screen's
 * periodic redraws advance with the paused clock.
 */
@RunWith(RobolectricTestRunner.class)
public class X8sFlightJobsTest {
    private static final int FC = ModuleId.MODULE_FC.ordinal();
    private static final int CAMERA = ModuleId.MODULE_CAMERA.ordinal();
    private static final String GUIDE_SEEN = "guide_shown_x8p_guide";
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;
    private ActivityController<X8sMainActivity> controller;
    @org.junit.Rule
    public org.junit.rules.TestName test = new org.junit.rules.TestName();
    /** The maker's server stand-in, for the test that opens the screen outside China. */
    private hostserver.HostServer server;
    private X8sMainActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        standIn = link.standIn;
        // The camera's current parameters (camera 2/8): single photos (camera mode 16), EV +0.7 (index 3) in the EV image mode (0).
        byte[] params = new byte[42];
        params[1] = 16;
        params[13] = 3;
        standIn.preset(CAMERA, 2, 8, params);
        // The first-run guide was seen before (its own test shows it).
        SPStoreManager.getInstance().saveBoolean(GUIDE_SEEN, true);
        if (test.getMethodName().startsWith("outsideChina")) {
            server = new hostserver.HostServer(java.nio.file.Files.createTempDirectory("host").toFile(), 0);
            server.start();
            System.setProperty(com.briritor.host.HostConstants.HOST_URL_PROPERTY, server.getUrl());
            com.briritor.host.HostConstants.initUrl();
            SPStoreManager.getInstance().saveObject("service_item_key", new com.briritor.kernel.region.ServiceItem(1, "us"));
        }
        if (test.getMethodName().startsWith("unactivated")) {
            SPStoreManager.getInstance().saveObject("service_item_key", new com.briritor.kernel.region.ServiceItem(0, "cn"));
            byte[] sn = new byte[17];
            for (int i = 3; i < sn.length; i++) {
                sn[i] = (byte) ('0' + i % 10);
            }
            standIn.preset(FC, 0x10, 0xB2, sn);
            standIn.preset(FC, 0x01, 0x16, new byte[]{1});
        }
        controller = Robolectric.buildActivity(X8sMainActivity.class).setup();
        activity = controller.get();
        // Connected: the flight check opens by itself, over the bars.
        await(() -> "12.5m".equals(text(R.id.tv_height)), 5000);
        assertTrue(activity.getToolPanel().isShowing());
        // Before the screen's first connection update the check shows no connect hints.
        assertEquals(null, shownView(activity.getWindow().getDecorView(), R.id.tv_connect_title));
        activity.findViewById(R.id.x8d_tool_panel_close).performClick();
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        if (server != null) {
            server.stop();
            System.clearProperty(com.briritor.host.HostConstants.HOST_URL_PROPERTY);
            com.briritor.host.HostConstants.initUrl();
        }
        // The aircraft's modes as no heartbeat has set them (ATTI, manual), for the screens tested later.
        app.core2.DroneHub.getInstance().getSensorState().setSignal(1, 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private static Dialog dialogTitled(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.tv_title);
            if (d.isShowing() && t != null && title.contentEquals(t.getText())) {
                return d;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).isShown();
    }

    @Test
    public void barsShowTheAircraftsTelemetryAndTheBatteryIconOpensItsPage() throws Exception {
        assertFalse(activity.getToolPanel().isShowing());
        assertTrue(shown(R.id.main_top_bars));
        assertTrue(shown(R.id.main_bottom_parameter));
        assertEquals("14", text(R.id.x8_iv_top_mode));
        assertEquals("0.0m", text(R.id.tv_distance));
        assertEquals("HS 0.0m/s", text(R.id.tv_hs));
        CircleProgressBar battery = activity.findViewById(R.id.custom_progress_battery);
        assertEquals("87", battery.getText());
        standIn.height = 30f;
        standIn.batteryPercent = 55;
        await(() -> "30.0m".equals(text(R.id.tv_height)) && "55".equals(battery.getText()), 4000);
        // The attitude ball follows the aircraft's pitch: level is half full (5000 of 10000), 30
        // degrees nose up leaves a quarter.
        assertTrue(shown(R.id.plane_pitching_progress));
        standIn.pitch = 30f;
        BallProgress ball = activity.findViewById(R.id.plane_pitching_progress);
        await(() -> Math.abs(ball.getProgress() - 2500f) < 1f, 4000);

        // The battery page reads the low-power settings (warning 30 %, serious 15 %, actions 1, 2)
        // and writes a changed action back.
        standIn.preset(FC, 4, 67, new byte[]{30, 15, 1, 2});
        battery.performClick();
        idle();
        assertTrue(activity.getToolPanel().isShowing());
        assertTrue(activity.findViewById(R.id.img_battery).isSelected());
        assertFalse(shown(R.id.main_bottom_parameter));
        X8ValueSeakBarView warning = activity.findViewById(R.id.vsb_low_power_warning);
        X8TabHost action = activity.findViewById(R.id.th_low_power_operation);
        X8TabHost serious = activity.findViewById(R.id.th_low_power_operation_serious);
        await(() -> warning.getCurrentValue() == 30f && action.getSelectIndex() == 1, 4000);
        action.setSelectIndex(0, true);
        await(() -> standIn.storedValue(FC, 4, 66) != null, 4000);
        assertArrayEquals(new byte[]{30, 15, 0, 2}, standIn.storedValue(FC, 4, 66));
    }

    @Test
    public void connectingReadsTheCamerasParametersIntoTheBottomBar() throws Exception {
        await(() -> "+0.7".equals(text(R.id.tv_bottom_ev)), 3000);
        assertTrue(standIn.receivedCount(2, 8) >= 1);
        assertEquals(3, com.briritor.x8sdk.entity.X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraImageEV());
    }

    @Test
    public void videoAndMapSwapAndFullScreenComesBack() throws Exception {
        ViewGroup screen = activity.findViewById(R.id.rl_fullscreen);
        View video = screen.getChildAt(0);
        // From the start (the ball shown, the card hidden), a full-screen round trip by a finger's left
        // and right flings on the video: in full screen no card shows; then a finger on the attitude
        // ball's corner gives way to the card holding the map, and a finger on the card swaps.
        dronestandin.ShownViews.fingerFling(video, -150);
        idle();
        assertFalse(shown(R.id.main_top_bars) || shown(R.id.cv_map_video) || shown(R.id.rl_smallscreen));
        dronestandin.ShownViews.fingerFling(video, 150);
        idle();
        dronestandin.ShownViews.fingerTap(activity.findViewById(R.id.pose_ball_container));
        idle();
        assertTrue(shown(R.id.rl_smallscreen) && shown(R.id.rl_switchscreen));
        assertSame(activity.getMapVideoController().getMapView().getView(), ((ViewGroup) activity.findViewById(R.id.rl_smallscreen)).getChildAt(0));
        dronestandin.ShownViews.fingerTap(activity.findViewById(R.id.cv_map_video));
        idle();
        assertNotSame(video, screen.getChildAt(0));
        assertFalse(activity.getMapVideoController().isFullScreen());
        // The map on the big pane: the right bar's camera settings button goes.
        assertFalse(shown(R.id.x8d_right_camera_setting));
        assertSame(video, ((ViewGroup) activity.findViewById(R.id.rl_smallscreen)).getChildAt(0));

        activity.pointCallback.onIndex(1);
        idle();
        assertFalse(shown(R.id.main_top_bars));
        assertFalse(shown(R.id.main_bottom_parameter));
        // The toast names the way out: a right swipe, the video's direction 3 (X8AiTrackContainterViewTest).
        assertTrue(((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString().contains("swipe right"));
        activity.pointCallback.onIndex(3);
        idle();
        assertTrue(shown(R.id.main_top_bars));
        // The remote's map key brings the video back big, and again puts the map there: the card
        // then shows the video, and a finger on it swaps the video back big with the map shown small.
        standIn.pushRcKey(5, 1);
        await(() -> activity.getMapVideoController().isFullScreen(), 3000);
        standIn.pushRcKey(5, 1);
        await(() -> !activity.getMapVideoController().isFullScreen(), 3000);
        idle();
        assertTrue(shown(R.id.rl_smallscreen));
        dronestandin.ShownViews.fingerTap(activity.findViewById(R.id.rl_switchscreen));
        idle();
        assertTrue(activity.getMapVideoController().isFullScreen());
        assertTrue(shown(R.id.rl_smallscreen));
        // A finger's left fling on the video: full screen. A map look-up (getMapVideoController, as the
        // surround page makes on each status report) shows the card's frame again 100 ms later, but a
        // finger at its place swaps nothing, and the right fling brings the card back, holding the map.
        dronestandin.ShownViews.fingerFling(video, -150);
        assertTrue(activity.getMapVideoController().isFullScreen() && !shown(R.id.main_top_bars));
        idle();
        dronestandin.ShownViews.fingerTap(activity.findViewById(R.id.cv_map_video));
        idle();
        assertSame(video, screen.getChildAt(0));
        dronestandin.ShownViews.fingerFling(video, 150);
        idle();
        assertTrue(shown(R.id.main_top_bars) && shown(R.id.rl_smallscreen) && shown(R.id.rl_switchscreen));
        // The link drops and comes back (the screen's resume connects again): the card shows the map
        // all along, and a finger on it puts the map big.
        app.control.DeviceState.getInstance().setModeType(app.connect.ConnectType.Tcp);
        try {
            standIn.stop();
            String lost = activity.getString(R.string.x8_fly_status_unconnect);
            await(() -> lost.equals(text(R.id.tv_drone_state)), 15000);
            assertTrue(shown(R.id.rl_smallscreen));
            link.standIn = new DroneStandIn(core.LinkConfig.tcpPort);
            link.standIn.start();
            controller.pause().resume();
            await(() -> app.core2.DroneHub.getInstance().getConnectState().isConnectDrone(), 15000);
            assertTrue(shown(R.id.rl_smallscreen));
            dronestandin.ShownViews.fingerTap(activity.findViewById(R.id.rl_switchscreen));
            idle();
            assertFalse(activity.getMapVideoController().isFullScreen());
        } finally {
            app.control.DeviceState.getInstance().setModeType(app.connect.ConnectType.Aoa);
        }
    }

    @Test
    public void takeOffLandingAndReturnHomeAskThenSend() throws Exception {
        activity.findViewById(R.id.take_off_button).performClick();
        Dialog takeoff = ShadowDialog.getLatestDialog();
        assertTrue(takeoff.isShowing());
        assertEquals(activity.getString(R.string.host_cancel), ((TextView) takeoff.findViewById(R.id.btn_left)).getText().toString());
        assertEquals(activity.getString(R.string.host_ok), ((TextView) takeoff.findViewById(R.id.btn_right)).getText().toString());
        assertEquals(0, standIn.receivedCount(1, 21));
        takeoff.findViewById(R.id.btn_right).performClick();
        await(() -> standIn.receivedCount(1, 21) >= 1, 3000);
        assertArrayEquals(new byte[]{2}, standIn.storedValue(FC, 1, 21));

        // In the air the same corner offers landing and return home.
        standIn.flightPhase = 3;
        await(() -> shown(R.id.landing_button), 3000);
        activity.findViewById(R.id.landing_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> java.util.Arrays.equals(new byte[]{3}, standIn.storedValue(FC, 1, 21)), 3000);
        assertArrayEquals(new byte[]{3}, standIn.storedValue(FC, 1, 21));
        activity.findViewById(R.id.course_reversal_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> java.util.Arrays.equals(new byte[]{7}, standIn.storedValue(FC, 1, 21)), 3000);
        assertArrayEquals(new byte[]{7}, standIn.storedValue(FC, 1, 21));
    }

    /** A closed flight screen no longer answers the camera's panorama switch; entered again, the screen does. */
    @Test
    public void aClosedScreenNoLongerAsksToLeaveThePanorama() throws Exception {
        String title = activity.getString(R.string.x8_main_pano_switch_dialog_title);
        app.base.KeyValue<Object> panorama = new app.base.KeyValue<>("x8_switch_photograph_event_key", null);
        controller.pause().stop().destroy();
        org.greenrobot.eventbus.EventBus.getDefault().post(panorama);
        Dialog asked = dialogTitled(title);
        controller = Robolectric.buildActivity(X8sMainActivity.class).setup();
        activity = controller.get();
        assertEquals(null, asked);
        org.greenrobot.eventbus.EventBus.getDefault().post(panorama);
        assertTrue(dialogTitled(title).isShowing());
    }

    @Test
    @Config(qualifiers = "w731dp-h411dp-land")
    public void flightCheckShowsTheAircraftsVerdictAndSdCardInsteadOfTheConnectHints() throws Exception {
        activity.toolCallback.onStateClick();
        View decor = activity.getWindow().getDecorView();
        // ATTI positioning (the stand-in's default): cannot fly, cautiously in ATTI.
        String cannotFly = activity.getString(R.string.x8_cannot_fly);
        await(() -> cannotFly.equals(shownText(decor, R.id.tv_inspection_result)), 4000);
        assertEquals(activity.getString(R.string.x8_atti_cautious_fly), shownText(decor, R.id.tv_fly_pattern));
        // The tips hold the pattern's advice.
        idle();
        assertTrue(shownView(decor, R.id.layout_tips).getHeight() > 0);
        assertEquals(activity.getString(R.string.x8_atti_cautious_fly_tips), shownText(decor, R.id.tv_fly_tips));
        assertTrue(shownText(decor, R.id.tv_sd_card_capacity).endsWith("G"));
        assertTrue(shownView(decor, R.id.btn_format_sdcard).getHeight() > 0);
        assertEquals(null, shownView(decor, R.id.tv_connect_title));
        // The return height (the stand-in's 30 m, the bar's start) shows as it came.
        await(() -> "30m".equals(shownText(decor, R.id.tv_return_height)), 4000);
        // On a landscape phone a finger's drag up the page brings Format SD card into reach; its tap
        // asks, and the answer formats the card (camera 2/0x38).
        int[] at = new int[2];
        shownView(decor, R.id.tv_inspection_result).getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 11 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 50, action, at[0] + 5, at[1] + 20 - Math.min(i, 10) * 15, 0);
            decor.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
        tap(shownView(decor, R.id.btn_format_sdcard));
        dialogTitled(activity.getString(R.string.x8_sdcard_format_title)).findViewById(R.id.btn_right).performClick();
        await(() -> standIn.receivedCount(2, 0x38) >= 1, 3000);
        // GPS in the air: normal, and the ATTI pattern and tips go.
        standIn.ctrlType = 2;
        standIn.flightPhase = 3;
        String normal = activity.getString(R.string.x8_fc_state_normal);
        await(() -> normal.equals(shownText(decor, R.id.tv_inspection_result)), 4000);
        assertEquals(null, shownView(decor, R.id.tv_fly_pattern));
        assertEquals(null, shownView(decor, R.id.tv_fly_tips));
        assertEquals(null, shownView(decor, R.id.layout_tips));
    }

    @Test
    public void sdCardTipOffersFormattingAndSendsIt() throws Exception {
        sdCardTipLeavesTheCardAndTheMapToolsToAFinger();
        tap(activity.findViewById(R.id.tv_tip));
        Dialog format = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.x8_sdcard_format_title),
                ((TextView) format.findViewById(R.id.tv_title)).getText().toString());
        format.findViewById(R.id.btn_right).performClick();
        await(() -> standIn.receivedCount(2, 0x38) >= 1, 3000);
        assertFalse(shown(R.id.x8h_tip_close_view));
    }

    @Test
    @Config(qualifiers = "w731dp-h411dp-land")
    public void sdCardTipLeavesTheCardAndTheMapToolsToAFingerAndCloses() throws Exception {
        sdCardTipLeavesTheCardAndTheMapToolsToAFinger();
        tap(activity.findViewById(R.id.tl_close));
        assertFalse(shown(R.id.x8h_tip_close_view));
    }

    /**
     * With a card that asks for a format (camera 2/0x15) the tip shows and takes no finger beside
     * its words, and lies over neither the small card nor the map tools: a finger at each corner of
     * the card swaps map and video, and with the map big (GPS) the layer, location and home-point
     * tools open their rows and the compass closes them.
     */
    private void sdCardTipLeavesTheCardAndTheMapToolsToAFinger() throws Exception {
        assertFalse(shown(R.id.x8h_tip_close_view));
        standIn.sdInfo = 2;
        standIn.ctrlType = 2;
        View words = activity.findViewById(R.id.tv_tip);
        // Laid out too: a finger measured from a tip not yet placed lands on the top bar.
        await(() -> shown(R.id.x8h_tip_close_view) && words.getWidth() > 0 && app.core2.DroneHub.getInstance().getAircraft().isGpsEnabled(), 4000);
        int[] at = new int[2];
        words.getLocationInWindow(at);
        fingerAt(at[0] + words.getWidth() + 40, at[1] + words.getHeight() / 2);
        assertTrue(shown(R.id.x8h_tip_close_view));
        tap(activity.findViewById(R.id.pose_ball_container));
        View card = activity.findViewById(R.id.rl_switchscreen);
        card.getLocationInWindow(at);
        for (int[] corner : new int[][]{{0, 1}, {1, 1}, {0, 0}, {1, 0}, {0, 1}}) {
            boolean videoBig = activity.getMapVideoController().isFullScreen();
            fingerAt(at[0] + 2 + corner[0] * (card.getWidth() - 4), at[1] + 2 + corner[1] * (card.getHeight() - 4));
            assertEquals(!videoBig, activity.getMapVideoController().isFullScreen());
        }
        int[] rows = {R.id.maplayer_container, R.id.location_container, R.id.return_container};
        for (int[] tool : new int[][]{{R.id.maplayer_button, rows[0]}, {R.id.location_button, rows[1]}, {R.id.return_button, rows[2]}, {R.id.compass_button, 0}}) {
            tap(activity.findViewById(tool[0]));
            for (int row : rows) {
                assertEquals(row == tool[1], shown(row));
            }
        }
        assertTrue(shown(R.id.x8h_tip_close_view));
    }

    @Test
    public void cameraBarOpensTheOtherSettingsWhoseGridReachesTheVideo() throws Exception {
        activity.findViewById(R.id.tv_bottom_sdk).performClick();
        idle();
        assertTrue(shown(R.id.x8_sdcard_format_layout));
        assertFalse(shown(R.id.main_bottom_parameter));
        activity.findViewById(R.id.x8_lines_layout).performClick();
        activity.findViewById(R.id.x8_lines_layout_nine_lines).performClick();
        assertEquals(2, app.control.DeviceState.getInstance().getGlineOption());
        activity.findViewById(R.id.img_return).performClick();
        assertEquals(2, com.briritor.kernel.store.shared.SPStoreManager.getInstance()
                .getInt(app.control.PrefKeys.glineOptionKey, 0));
        // The histogram switch puts the histogram over the video and takes it off again.
        assertEquals(null, activity.findViewById(R.id.histogram_surface_view));
        activity.findViewById(R.id.x8_square_switch).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.histogram_surface_view) != null);
        activity.findViewById(R.id.x8_square_switch).performClick();
        idle();
        assertEquals(null, activity.findViewById(R.id.histogram_surface_view));
    }

    @Test
    public void firstConnectionShowsTheGuideThenTheFlightCheck() throws Exception {
        SPStoreManager.getInstance().saveBoolean(GUIDE_SEEN, false);
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        await(() -> content.getChildCount() == before + 1, 4000);
        assertTrue(shown(R.id.main_bottom_parameter));
        View overlay = content.getChildAt(before);
        for (int page = 0; page < 4; page++) {
            overlay.performClick();
        }
        assertEquals(before, content.getChildCount());
        assertTrue(SPStoreManager.getInstance().getBoolean(GUIDE_SEEN, false));
        assertTrue(activity.getToolPanel().isShowing());
    }

    @Test
    public void unactivatedDroneInChinaAsksForActivationAndItsCloseLeavesTheScreen() throws Exception {
        // Region China, the serial number and the drone's state 1 (set before the screen opened:
        // the serial number is read once, at the first connect).
        await(() -> ShadowDialog.getLatestDialog() instanceof app.activation.ActivateDeviceDialog, 10000);
        Dialog activate = ShadowDialog.getLatestDialog();
        assertTrue(activate.isShowing());
        assertFalse(activity.isFinishing());
        activate.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowBatteryInFlightAsksToFlyHomeAndSendsIt() throws Exception {
        // Low-battery return is on (the battery page's stored switch).
        app.control.DeviceState.getInstance().setReturnEnabled(true);
        standIn.flightPhase = 3;
        standIn.ctrlModel = 1;
        // Flying home needs 30 % (1350 of 4500); 25 % are left.
        standIn.returnReserve = 1350;
        standIn.batteryPercent = 25;
        String title = activity.getString(R.string.x8_battery_low_return_title);
        await(() -> dialogTitled(title) != null, 4000);
        Dialog warning = dialogTitled(title);
        warning.findViewById(R.id.btn_right).performClick();
        await(() -> standIn.receivedCount(1, 21) >= 1, 3000);
        assertArrayEquals(new byte[]{7}, standIn.storedValue(FC, 1, 21));
        await(() -> !warning.isShowing(), 3000);
    }

    @Test
    public void remoteIconOpensTheRcPageWhoseRockerModeIsReadAndWritten() throws Exception {
        int camera = ModuleId.MODULE_CAMERA.ordinal();
        // The controller reports American sticks (mode 1, as it comes). On a phone the page
        // offers the five-way keys, not the screen controller's.
        activity.findViewById(R.id.x8_iv_top_handle_signal).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.img_rc).isSelected());
        String american = activity.getString(R.string.x8_rc_setting_america_rocker);
        await(() -> american.equals(text(R.id.btn_rocker_mode)), 4000);
        View decor = activity.getWindow().getDecorView();
        assertTrue(shownView(decor, R.id.btn_five_key_center) != null);
        assertEquals(null, shownView(decor, R.id.btn_c3));

        activity.findViewById(R.id.btn_rocker_mode).performClick();
        idle();
        X8TabHost sticks = shownView(decor, R.id.th_switch_rockers);
        await(() -> sticks.getSelectIndex() == 1, 4000);
        // Japanese (index 0) asks first, then writes mode 2.
        sticks.setSelectIndex(0, true);
        dialogTitled(activity.getString(R.string.x8_rc_setting_model_dialog_title)).findViewById(R.id.btn_right).performClick();
        await(() -> standIn.storedValue(camera, 7, 9)[0] == 2, 4000);
    }

    @Test
    public void aFourGDataLinkTellsTheControllerTheAircraftIsConnected() throws Exception {
        // The relay was set to the 4G data link (relay 14/39: auto, data, FPV).
        standIn.preset(ModuleId.MODULE_REPEATER_VEHICLE.ordinal(), 14, 39, new byte[]{0, 1, 0});
        try {
            await(() -> standIn.receivedCount(14, 46) >= 1, 4000);
            assertArrayEquals(new byte[]{1}, standIn.storedValue(ModuleId.MODULE_RC.ordinal(), 14, 46));
        } finally {
            app.core.AppConfig.isDataLink4g = false;
        }
    }

    @Test
    public void avoidanceOnShowsTheRadarOverTheVideoExceptInFullScreenAndObstaclesBeep() throws Exception {
        ViewGroup main = activity.findViewById(R.id.x8s_main_view);
        View radar = null;
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof com.briritor.app.x8d.widget.AvoidanceRadarView) {
                radar = main.getChildAt(i);
            }
        }
        View shownRadar = radar;
        // The top bar polls the avoidance mode (FC 4/62): brake (1) turns the radar on, 0 off.
        standIn.preset(FC, 4, 62, new byte[]{1});
        await(() -> app.core2.DroneHub.getInstance().getAircraft().getAvoidMode() == 1, 4000);
        assertEquals(View.VISIBLE, radar.getVisibility());
        // Full screen hides it (keeping its place) while avoidance is on.
        activity.pointCallback.onIndex(1);
        idle();
        assertEquals(View.INVISIBLE, radar.getVisibility());
        activity.pointCallback.onIndex(3);
        idle();
        assertEquals(View.VISIBLE, radar.getVisibility());
        org.robolectric.shadows.ShadowSoundPool sound = shadowOf((android.media.SoundPool) org.robolectric.util.ReflectionHelpers
                .getField(org.robolectric.util.ReflectionHelpers.getField(activity, "screenOverlay"), "soundPool"));
        // The vision module's obstacles beep.
        link.assertObstaclesBeep(sound, R.raw.didi_fast, R.raw.didi_slow);
        standIn.preset(FC, 4, 62, new byte[]{0});
        await(() -> shownRadar.getVisibility() == View.GONE, 4000);
    }

    @Test
    public void cameraButtonOpensTheSettingsAndItOrTheCloseButtonBringsTheBarsBack() throws Exception {
        View button = activity.findViewById(R.id.x8d_right_camera_setting);
        // The video on the big pane with the aircraft connected: the button is there and works.
        await(() -> button.isShown() && button.isEnabled(), 3000);
        button.performClick();
        idle();
        assertTrue(shown(R.id.x8d_camera_controls_close));
        assertFalse(shown(R.id.main_bottom_parameter));
        button.performClick();
        idle();
        assertFalse(shown(R.id.x8d_camera_controls_close));
        assertTrue(shown(R.id.main_bottom_parameter));
        assertTrue(shown(R.id.main_top_bars));
        button.performClick();
        activity.findViewById(R.id.x8d_camera_controls_close).performClick();
        idle();
        assertFalse(shown(R.id.x8d_camera_controls_close));
        assertTrue(shown(R.id.main_bottom_parameter));
    }

    /** Opens the tool panel from the top bar's flight-mode text and turns to a tab. */
    private View toolTab(int tab) {
        activity.findViewById(R.id.x8_iv_top_mode).performClick();
        activity.findViewById(tab).performClick();
        idle();
        return activity.getWindow().getDecorView();
    }

    /** A finger's tap on the middle of v, through the activity's window. */
    private void tap(View v) throws InterruptedException {
        dronestandin.ShownViews.fingerTap(v);
        // The click the finger's lift posts, then the frames that lay out what it opened.
        idle();
        await(() -> !activity.getWindow().getDecorView().isLayoutRequested(), 2000);
    }

    /** A finger's tap at (x, y) through the screen's window; the looper then runs past the swap's 500 ms guard. */
    private void fingerAt(float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** A left page's reads at group/id stop: at most one more (on its way) arrives over 2.5 s of the looper. */
    private void assertNoMoreReads(int group, int id) throws InterruptedException {
        int reads = standIn.receivedCount(group, id);
        long until = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < until) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(standIn.receivedCount(group, id) <= reads + 1);
    }

    /** Which of a page's steps are shown with a size ("1") and which not ("0"), in order. */
    private static String shownSteps(View decor, int... steps) {
        StringBuilder shown = new StringBuilder();
        for (int step : steps) {
            View v = shownView(decor, step);
            shown.append(v != null && v.getHeight() > 0 ? '1' : '0');
        }
        return shown.toString();
    }

    private static void slide(X8ValueSeakBarView bar, int progress) {
        android.widget.SeekBar seek = bar.findViewById(R.id.vsb_seekbar);
        seek.setProgress(progress);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, progress, true);
        bar.findViewById(R.id.vsb_imb_confirm).performClick();
    }

    @Test
    public void fcPageReadsTheLostActionAndAccurateLandingAndWritesThemAfterAsking() throws Exception {
        standIn.preset(FC, 4, 12, new byte[]{0});
        standIn.preset(FC, 4, 76, new byte[]{0});
        View decor = toolTab(R.id.img_fc);
        // Lost action 0 (return home) is the third tab; hover (the first) asks, then sends 1.
        X8TabHost lost = shownView(decor, R.id.th_disconnect_measure);
        await(() -> lost.getSelectIndex() == 2, 4000);
        assertEquals("Return home", ((TextView) lost.getChildAt(2)).getText().toString());
        lost.setSelectIndex(0, true);
        assertEquals(2, lost.getSelectIndex());
        Dialog ask = dialogTitled(activity.getString(R.string.x8_setting_fc_loastaction_tips_title));
        assertEquals("If the signal is lost, the aircraft will hover where it is. Use this setting?",
                ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
        ask.findViewById(R.id.btn_right).performClick();
        await(() -> standIn.storedValue(FC, 4, 12)[0] == 1 && lost.getSelectIndex() == 0, 4000);

        // The switch hands its current state (off): turning on asks first, then opens (4/43);
        // on, the next tap closes (4/44) at once.
        com.briritor.widget.SwitchButton landing = shownView(decor, R.id.swb_accurate_landing);
        landing.performClick();
        dialogTitled(activity.getString(R.string.x8s21_fc_item_accurate_landing_title)).findViewById(R.id.btn_right).performClick();
        await(() -> landing.getToggleOn(), 4000);
        assertEquals(1, standIn.storedValue(FC, 4, 76)[0]);
        assertEquals(0, standIn.receivedCount(4, 44));
        landing.performClick();
        await(() -> !landing.getToggleOn(), 4000);
        assertEquals(0, standIn.storedValue(FC, 4, 76)[0]);
    }

    @Test
    @Config(qualifiers = "w731dp-h411dp-land")
    public void gimbalPageReadsAndWritesPitchSpeedAndTrimAndRunsTheCalibration() throws Exception {
        int gimbal = ModuleId.MODULE_GIMBAL.ordinal();
        standIn.preset(gimbal, 9, 40, new byte[]{30});
        // Horizontal trim 1.5 degrees (a little-endian float, read at 9/43).
        standIn.preset(gimbal, 9, 42, java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putFloat(1.5f).array());
        View decor = toolTab(R.id.img_gimbal);
        X8ValueSeakBarView speed = shownView(decor, R.id.vsb_pitching_speed_limit);
        await(() -> speed.getCurrentValue() == 30f, 4000);
        slide(speed, 59);
        await(() -> standIn.storedValue(gimbal, 9, 40)[0] == 60, 4000);

        shownView(decor, R.id.btn_horizontal_trim).performClick();
        idle();
        // The trim view: minus, slider, plus, value.
        ViewGroup trimView = shownView(decor, R.id.x8_horizontal_trim_view);
        TextView trim = (TextView) trimView.getChildAt(3);
        await(() -> "1.5°".equals(trim.getText().toString()), 4000);
        trimView.getChildAt(2).performClick();
        await(() -> java.nio.ByteBuffer.wrap(standIn.storedValue(gimbal, 9, 42)).order(java.nio.ByteOrder.LITTLE_ENDIAN).getFloat() == 1.6f, 4000);

        // The calibration by a finger's taps: start step alone, then the progress step alone (its bar
        // filling) while the aircraft reports progress (9/50 [0], 9/106 reads), then the result alone;
        // Done returns to the tab.
        toolTab(R.id.img_gimbal);
        tap(shownView(decor, R.id.btn_gimbal_calibration));
        int[] steps = {R.id.rl_cloud_calibration_content, R.id.rl_calibration_progress_layout, R.id.rl_cloud_calibration_result};
        assertEquals("100", shownSteps(decor, steps));
        tap(shownView(decor, R.id.btn_start_calibration));
        await(() -> "010".equals(shownSteps(decor, steps)) && ((android.widget.ProgressBar) shownView(decor, R.id.calibration_bar)).getProgress() > 0, 4000);
        assertArrayEquals(new byte[]{0}, standIn.storedValue(gimbal, 9, 50));
        String done = activity.getString(R.string.x8_compass_result_success);
        await(() -> done.equals(shownText(decor, R.id.tv_result_tip)) && "001".equals(shownSteps(decor, steps)), 6000);
        assertTrue(standIn.receivedCount(9, 106) > 0);
        tap(shownView(decor, R.id.btn_rt_confirm));
        assertTrue(shownView(decor, R.id.btn_gimbal_calibration) != null);
        // Run again and left by the panel's Close: the page's 9/106 reads stop (one may still be on its way).
        tap(shownView(decor, R.id.btn_gimbal_calibration));
        tap(shownView(decor, R.id.btn_start_calibration));
        await(() -> "001".equals(shownSteps(decor, steps)), 6000);
        tap(activity.findViewById(R.id.x8d_tool_panel_close));
        assertNoMoreReads(9, 106);

        // The advanced row has a size and opens the gimbal's advanced settings.
        toolTab(R.id.img_gimbal);
        View advanced = shownView(decor, R.id.x8_ll_advanced_setting);
        assertTrue(advanced.getHeight() > 0);
        advanced.performClick();
        idle();
        assertTrue(shownView(decor, R.id.vsb_gimbal_gain) != null);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w731dp-h411dp-land")
    public void compassCalibrationRunsItsStepsAgainstTheAircraft() throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The top bar's mode opens the tabs; the FC page's button opens the calibration page; its
        // start runs horizontal, vertical and last step as the aircraft reports them sampled, then
        // tells it all is done.
        tap(activity.findViewById(R.id.x8_iv_top_mode));
        idle();
        tap(shownView(decor, R.id.img_fc));
        idle();
        tap(shownView(decor, R.id.btn_compass_calibration));
        idle();
        // On the ground only the start step shows: its tip and start, no result.
        View start = shownView(decor, R.id.btn_compass_calibration);
        assertTrue(start.isEnabled() && start.getHeight() > 0);
        assertEquals(activity.getString(R.string.x8_compass_calibartion_tip), shownText(decor, R.id.tv_tip));
        assertEquals(null, shownView(decor, R.id.tv_result_tip));
        dronestandin.ShownViews.fingerTap(start);
        // A running step: its tip, no start, no result. The aircraft's replies move the steps on
        // each 200 ms poll, so the looper runs in 20 ms slices to see one.
        java.util.List<String> steps = java.util.Arrays.asList(activity.getString(R.string.x8_compass_calibartion_horizontal),
                activity.getString(R.string.x8_compass_calibartion_vertical));
        long end = System.currentTimeMillis() + 10000;
        while (!steps.contains(shownText(decor, R.id.tv_tip)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(steps.contains(shownText(decor, R.id.tv_tip)));
        assertEquals(null, shownView(decor, R.id.btn_compass_calibration));
        assertEquals(null, shownView(decor, R.id.tv_result_tip));
        String success = activity.getString(R.string.x8_compass_result_success);
        await(() -> success.equals(shownText(decor, R.id.tv_result_tip)), 6000);
        // Only the result step: the steps' tip is gone, the confirm can be tapped.
        idle();
        assertEquals(null, shownView(decor, R.id.tv_tip));
        assertTrue(shownView(decor, R.id.btn_compass_result_confirm).getHeight() > 0);
        // The success shows as the all-done is sent; the aircraft takes it on its own thread.
        await(() -> java.util.Arrays.equals(new byte[]{0, 2, 0}, standIn.storedValue(FC, 13, 5)), 4000);
        assertTrue(standIn.receivedCount(13, 5) >= 4);
        assertArrayEquals(new byte[]{0, 2, 0}, standIn.storedValue(FC, 13, 5));
    }

    @Test
    public void channelPageReadsTheFrequencyAndTheGeneralPageResetsTheAircraft() throws Exception {
        // Band 5 on frequency 1 (5.8G, read at 4/15); 2.4G sends [band, 0] at 4/14.
        standIn.preset(FC, 4, 14, new byte[]{5, 1});
        View decor = toolTab(R.id.img_channel);
        X8TabHost frequency = shownView(decor, R.id.th_fpv_frequency);
        await(() -> frequency.getSelectIndex() == 1, 4000);
        frequency.setSelectIndex(0, true);
        await(() -> standIn.storedValue(FC, 4, 14)[1] == 0, 4000);
        assertEquals(5, standIn.storedValue(FC, 4, 14)[0]);

        // Reset asks, then resets the flight controller (4/1), the remote (0x0B/0x11) and the
        // camera, and reports success when the aircraft took them.
        toolTab(R.id.img_general);
        shownView(decor, R.id.btn_rest_params).performClick();
        dialogTitled(activity.getString(R.string.x8_general_version_rest_paramters)).findViewById(R.id.btn_right).performClick();
        String done = activity.getString(R.string.x8_general_rest_paramters_success);
        // The app's toast (TipsToast) shows its text in a TextView of its own.
        await(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
                && done.contentEquals(((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText()), 5000);
        assertTrue(standIn.receivedCount(4, 1) > 0 && standIn.receivedCount(0x0B, 0x11) > 0);
    }

    /** The general page's rows are laid out where a finger can reach them; find drone opens its screen. */
    @Test
    public void generalPageFindDroneRowOpensTheFindDroneScreen() throws Exception {
        View page = toolTab(R.id.img_general);
        for (int id : new int[] {R.id.rl_update, R.id.ll_modify, R.id.ll_live, R.id.x8_ll_flightlog, R.id.ll_frequency_point, R.id.rl_find_drone}) {
            assertTrue(shownView(page, id).getWidth() > 0 && shownView(page, id).getHeight() > 0);
        }
        View row = shownView(page, R.id.rl_find_drone);
        row.performClick();
        assertEquals(FindDroneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w731dp-h411dp-land")
    public void rcPageMatchCodeStartsPairingAndShowsTheControllersProgressToSuccess() throws Exception {
        // By a finger's taps on a landscape phone: the start step alone, then the progress step alone.
        View decor = toolTab(R.id.img_rc);
        // Remote controller calibration brings the tabs back on the RC tab; the pairing page's
        // return stops its progress reads (one may still be on its way).
        tap(shownView(decor, R.id.btn_rc_calibration));
        assertTrue(shownView(decor, R.id.btn_rc_code) != null);
        tap(shownView(decor, R.id.btn_rc_code));
        await(() -> standIn.receivedCount(0x0B, 0x10) > 0, 4000);
        tap(shownView(decor, R.id.img_return));
        assertNoMoreReads(0x0B, 0x10);
        tap(shownView(decor, R.id.btn_rc_code));
        int[] steps = {R.id.rc_match_code_content, R.id.rc_match_progress_layout, R.id.rc_match_code_result};
        assertEquals("100", shownSteps(decor, steps));
        View start = shownView(decor, R.id.btn_start_match);
        // The start takes a finger once the page knows the aircraft is connected.
        await(start::isEnabled, 4000);
        tap(start);
        await(() -> standIn.storedValue(ModuleId.MODULE_RC.ordinal(), 0x0B, 0x1C) != null, 3000);
        assertArrayEquals(new byte[]{1}, standIn.storedValue(ModuleId.MODULE_RC.ordinal(), 0x0B, 0x1C));
        assertEquals("010", shownSteps(decor, steps));
        // The page polls the pairing progress each second until the controller reports 100 %.
        android.widget.ProgressBar bar = shownView(decor, R.id.calibration_bar);
        await(() -> bar.getProgress() > 0 && "010".equals(shownSteps(decor, steps)), 4000);
        String success = activity.getString(R.string.x8_rc_match_code_success);
        await(() -> success.equals(shownText(decor, R.id.tv_result_tip)) && "001".equals(shownSteps(decor, steps)), 8000);
        assertEquals(100, bar.getProgress());
        tap(shownView(decor, R.id.btn_rt_confirm));
        assertEquals(null, shownView(decor, R.id.btn_start_match));
        assertTrue(shownView(decor, R.id.btn_rc_code) != null);
    }

    /** The five-way key's up set to the album on the RC page's key list: back on the RC tab it reads Album, and the controller's up press opens the drone's album. */
    @Test
    public void rcPageKeySetToTheAlbumIsNamedAndItsPressOpensTheDronesAlbum() throws Exception {
        int before = SPStoreManager.getInstance().getInt(app.control.PrefKeys.fiveKeyUp);
        try {
            View decor = toolTab(R.id.img_rc);
            shownView(decor, R.id.btn_five_key_up).performClick();
            idle();
            androidx.recyclerview.widget.RecyclerView list = shownView(decor, R.id.recycle_five_key);
            list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 900, 2000);
            list.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.btn_item).performClick();
            shownView(decor, R.id.img_return).performClick();
            idle();
            assertEquals("Album", shownText(decor, R.id.btn_five_key_up));
            activity.findViewById(R.id.x8d_tool_panel_close).performClick();
            idle();
            standIn.pushRcKey(1, 1);
            await(() -> shadowOf(activity).peekNextStartedActivity() != null, 3000);
            assertEquals(com.briritor.app.x8d.ui.album.player.X8MediaActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            SPStoreManager.getInstance().saveInt(app.control.PrefKeys.fiveKeyUp, before);
        }
    }

    @Test
    public void rcPageMatchCodeLosingTheAircraftDisablesTheStartAndSaysSo() throws Exception {
        View decor = toolTab(R.id.img_rc);
        shownView(decor, R.id.btn_rc_code).performClick();
        idle();
        View start = shownView(decor, R.id.btn_start_match);
        await(start::isEnabled, 4000);
        // The aircraft goes away (the page's own progress reads would keep a silent link alive).
        standIn.stop();
        String lost = activity.getString(R.string.x8_rc_match_disconnect);
        await(() -> lost.equals(shownText(decor, R.id.tv_tip)), 15000);
        assertFalse(start.isEnabled());
        assertEquals(0, standIn.receivedCount(0x0B, 0x1C));
    }

    @Test
    public void fcPageExpCurvesShowTheAircraftsValuesAndADraggedCurveIsSent() throws Exception {
        // The shared sensitivity record (FC 4/26): roll, pitch, yaw, throttle.
        standIn.preset(FC, 4, 26, new byte[]{40, 40, 55, 70});
        View decor = toolTab(R.id.img_fc);
        shownView(decor, R.id.fc_rocker_exp_setting).performClick();
        idle();
        await(() -> "70".equals(shownText(decor, R.id.edt_to_up_down)) && "55".equals(shownText(decor, R.id.edt_to_left_right))
                && "40".equals(shownText(decor, R.id.edt_to_go_back)), 4000);
        // Dragging the throttle curve right raises it by 5 and sends it on release (mask 8).
        View chart = shownView(decor, R.id.cv_to_up_down);
        long t = android.os.SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 50, 0));
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 160, 50, 0));
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 160, 50, 0));
        await(() -> standIn.storedValue(FC, 4, 25) != null, 3000);
        assertArrayEquals(new byte[]{8, 0, 0, 0, 75}, standIn.storedValue(FC, 4, 25));
        assertEquals("75", shownText(decor, R.id.edt_to_up_down));
    }

    @Test
    public void fcPageNightLampSwitchSendsTheNightLampModeAndAsksBeforeTurningItOff() throws Exception {
        View decor = toolTab(R.id.img_fc);
        com.briritor.widget.SwitchButton lamp = shownView(decor, R.id.switch_button_night_lamp);
        assertFalse(lamp.getToggleOn());
        // On is night lamp mode 1 (FC 4/57); the switch follows the answer.
        lamp.performClick();
        await(() -> standIn.receivedCount(4, 57) >= 1 && lamp.getToggleOn(), 3000);
        assertArrayEquals(new byte[]{1}, standIn.storedValue(FC, 4, 57));
        // Off is asked, then sent as mode 2.
        lamp.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> standIn.receivedCount(4, 57) >= 2 && !lamp.getToggleOn(), 3000);
        assertArrayEquals(new byte[]{2}, standIn.storedValue(FC, 4, 57));
    }

    @Test
    public void fcPageAvoidanceBrakeIsAskedSentAndReadBackFromTheAircraft() throws Exception {
        View decor = toolTab(R.id.img_fc);
        shownView(decor, R.id.tv_avoidance_status).performClick();
        idle();
        // Avoidance off: the second tab; brake (the first) asks, then sends mode 1 (FC 3/156).
        X8TabHost action = shownView(decor, R.id.th_avoidance_action);
        assertEquals(1, action.getSelectIndex());
        action.setSelectIndex(0, true);
        dialogTitled(activity.getString(R.string.x8s21_avoid_brake_stop)).findViewById(R.id.btn_right).performClick();
        await(() -> standIn.storedValue(FC, 3, 156) != null, 3000);
        assertArrayEquals(new byte[]{1}, standIn.storedValue(FC, 3, 156));
        // The top bar's read of the mode (FC 4/62) reports brake; the page follows it.
        await(() -> app.core2.DroneHub.getInstance().getAircraft().getAvoidMode() == 1 && action.getSelectIndex() == 0, 4000);
    }

    @Test
    public void generalPageImuCheckShowsBothImusAndRunsTheCheckOnTheAircraft() throws Exception {
        // On the ground (flight phase 1) the aircraft's heartbeat reports it ready for the check.
        standIn.pitch = 30f;
        View decor = toolTab(R.id.img_general);
        shownView(decor, R.id.ll_modify).performClick();
        // Until the aircraft's first report the values read N/A, not names made from their ids.
        String na = activity.getString(R.string.x8_default_na);
        assertTrue(na.equals(shownText(decor, R.id.gyro_x)) && na.equals(shownText(decor, R.id.accel2_mode)));
        idle();
        // Gravity tilted 30 degrees nose up: accelerometer X -4.9, Z 8.49 on both IMUs.
        await(() -> "-4.9".equals(shownText(decor, R.id.accel_x)) && "8.49".equals(shownText(decor, R.id.accel2_z))
                && "9.8".equals(shownText(decor, R.id.accel_mode)) && "0.5".equals(shownText(decor, R.id.magx_mode)), 4000);
        View check = shownView(decor, R.id.btn_imu_check);
        await(check::isEnabled, 2000);
        assertTrue(check.getHeight() > 0);
        // Normal, then IMU 2 reports error 0x21: abnormal with both codes.
        String[][] results = {{activity.getString(R.string.x8_fc_item_imu_normal), null},
                {activity.getString(R.string.x8_fc_item_imu_abnormal), activity.getString(R.string.x8_fc_item_imu_error_code, "0x0", "0x21")}};
        for (String[] result : results) {
            check.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
            Dialog checking = ShadowDialog.getLatestDialog();
            assertTrue(checking instanceof app.ui.ImuCheckingDialog && checking.isShowing());
            await(() -> ShadowDialog.getLatestDialog() instanceof app.ui.ImuResultDialog, 8000);
            Dialog shown = ShadowDialog.getLatestDialog();
            assertFalse(checking.isShowing());
            assertEquals(result[0], ((TextView) shown.findViewById(R.id.tv_message)).getText().toString());
            TextView codes = shown.findViewById(R.id.tv_message_two);
            assertEquals(result[1], codes.isShown() ? codes.getText().toString() : null);
            shown.findViewById(R.id.tv_sure).performClick();
            standIn.imuErrors[2] = 0x21;
        }
        // Each run started the check (a late reply may bring the link's resend).
        assertTrue(standIn.receivedCount(4, 69) >= 2);
    }

    @Test
    public void outsideChinaTheConnectAsksTheServerIfTheDroneIsActivatedAndItsRefusalChangesNothing() throws Exception {
        // Region outside China (set before the screen opened): the serial number read on connect
        // (FC 0x10/0xB2) goes to the server's activation check, not to the drone's (FC 1/0x16).
        await(() -> server.requests.stream().anyMatch(r -> r.startsWith("/v1/insurance/checkDroneActiveStatus2?")
                && r.contains("droneSn=")), 5000);
        assertTrue(standIn.receivedCount(0x10, 0xB2) > 0);
        for (int i = 0; i < 8; i++) {
            idle();
        }
        // Refused: no activation, no insurance dialog; the screen stays.
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("/v1/insurance/activeDevice")));
        assertEquals(0, standIn.receivedCount(0x01, 0x16));
        assertFalse(ShadowDialog.getLatestDialog() instanceof app.activation.ActivateDeviceDialog);
        assertFalse(activity.isFinishing());
    }

    /** The row of a list showing this text (a camera settings row, or an option of its sub-list). */
    private static View row(View decor, int listId, String text) {
        androidx.recyclerview.widget.RecyclerView list = shownView(decor, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof ViewGroup && findText((ViewGroup) row, text)) {
                return row;
            }
        }
        return null;
    }

    private static boolean findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())
                    || v instanceof ViewGroup && findText((ViewGroup) v, text)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the camera settings list titled title; waits until its option takes taps. */
    private void openCameraList(View decor, String title, String option) throws InterruptedException {
        if (shownView(decor, R.id.x8d_main_params_recycler) == null) {
            activity.findViewById(R.id.x8d_right_camera_setting).performClick();
            idle();
        }
        // The list lays its rows out on a later frame.
        await(() -> row(decor, R.id.x8d_main_params_recycler, title) != null, 3000);
        row(decor, R.id.x8d_main_params_recycler, title).performClick();
        idle();
        // The sub-list takes taps from the next connection update on (its options turn bright).
        await(() -> row(decor, R.id.item_param_Recycler, option) != null
                && row(decor, R.id.item_param_Recycler, option).findViewById(R.id.item_name).getAlpha() == 1f, 3000);
    }

    @Test
    public void cameraSettingsSendAPickedPhotoFormatAndShowTheCamerasAnswer() throws Exception {
        View decor = activity.getWindow().getDecorView();
        // RAW+JPG (option 1) goes to the camera (2/87), whose answer marks it.
        openCameraList(decor, activity.getString(R.string.x8_photo_format), "RAW+JPG");
        row(decor, R.id.item_param_Recycler, "RAW+JPG").performClick();
        await(() -> standIn.receivedCount(2, 87) > 0, 3000);
        assertArrayEquals(new byte[]{1}, standIn.storedValue(CAMERA, 2, 87));
        await(() -> row(decor, R.id.item_param_Recycler, "RAW+JPG").isSelected(), 3000);
        assertEquals(1, com.briritor.x8sdk.entity.X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraPhotoFormat());
        // Back in the list, the row shows the new format.
        shownView(decor, R.id.item_back_btn).performClick();
        idle();
        assertTrue(row(decor, R.id.x8d_main_params_recycler, "RAW+JPG") != null);
    }

    /** Photo mode's Timelapse (row 2) opens its intervals; the white balance list opened next ticks its own value and shows none of them. */
    @Test
    public void cameraSettingsListOpenedAfterAPickTicksItsOwnValueAndShowsOnlyItsRows() throws Exception {
        View decor = activity.getWindow().getDecorView();
        openCameraList(decor, activity.getString(R.string.x8_photo_mode), "Timelapse");
        row(decor, R.id.item_param_Recycler, "Timelapse").performClick();
        idle();
        assertTrue(row(decor, R.id.item_param_Recycler, "2s") != null);
        // The camera's answer (2/103) is in before the next list opens (a late one marks that list's item).
        await(() -> com.briritor.x8sdk.entity.X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraMode() == 19, 3000);
        shownView(decor, R.id.item_back_btn).performClick();
        idle();
        openCameraList(decor, activity.getString(R.string.x8_camera_awb), "Sunny");
        assertFalse(row(decor, R.id.item_param_Recycler, "Sunny").isSelected());
        assertTrue(row(decor, R.id.item_param_Recycler, "Auto").isSelected());
        assertEquals(null, row(decor, R.id.item_param_Recycler, "2s"));
    }

    /** Timelapse picked (2/103 = 3): the panel opened again ticks it, and Single goes to the camera (2/103 = 0). */
    @Test
    public void cameraSettingsOpenedAgainTickThePickedPhotoModeAndSendSingle() throws Exception {
        View decor = activity.getWindow().getDecorView();
        openCameraList(decor, activity.getString(R.string.x8_photo_mode), "Timelapse");
        row(decor, R.id.item_param_Recycler, "Timelapse").performClick();
        await(() -> standIn.receivedCount(2, 103) > 0 && row(decor, R.id.item_param_Recycler, "Timelapse").isSelected(), 3000);
        activity.findViewById(R.id.x8d_camera_controls_close).performClick();
        idle();
        openCameraList(decor, activity.getString(R.string.x8_photo_mode), "Single");
        assertTrue(row(decor, R.id.item_param_Recycler, "Timelapse").isSelected());
        row(decor, R.id.item_param_Recycler, "Single").performClick();
        await(() -> standIn.storedValue(CAMERA, 2, 103)[0] == 0, 3000);
    }

    /** A locked hanger (2/0x6D = 1) unlocked from its button: the camera's unlocked report brings the unlock's success toast. */
    @Test
    public void hangerUnlockedFromItsButtonToastsTheUnlockOnceTheCameraReportsIt() throws Exception {
        standIn.preset(CAMERA, 2, 0x6D, new byte[]{1});
        standIn.accessory = true;
        View hanger = activity.findViewById(R.id.btn_hanger);
        await(() -> hanger.getVisibility() == View.VISIBLE, 3000);
        hanger.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.unlockButton).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ensure).performClick();
        String unlocked = activity.getString(R.string.x8s21_hanger_unlock_success);
        await(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
                && unlocked.contentEquals(((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText()), 5000);
        assertArrayEquals(new byte[]{2}, standIn.storedValue(CAMERA, 2, 0x6D));
    }

    @Test
    public void theCamerasRecordingShowsItsTimeAndItsModeIsTakenFromTheCameraState() throws Exception {
        com.briritor.app.x8d.controls.camera.VideoResolutionTable.CaptureMode before =
                com.briritor.app.x8d.controls.camera.VideoResolutionTable.captureMode;
        try {
            // Recording (state 2) in a video mode (32) for 1 min 5 s.
            standIn.cameraMode = 32;
            standIn.cameraState = 2;
            standIn.recordTime = 1 << 6 | 5;
            await(() -> shown(R.id.x8d_right_record_time) && "00:01:05".equals(text(R.id.x8d_right_record_time)), 3000);
            assertEquals(com.briritor.app.x8d.controls.camera.VideoResolutionTable.CaptureMode.recording,
                    com.briritor.app.x8d.controls.camera.VideoResolutionTable.captureMode);
            // Stopped, in a photo mode (16): the time goes, the screen is in photo mode.
            standIn.cameraState = 0;
            standIn.cameraMode = 16;
            await(() -> !shown(R.id.x8d_right_record_time), 3000);
            assertEquals(com.briritor.app.x8d.controls.camera.VideoResolutionTable.CaptureMode.takePhoto,
                    com.briritor.app.x8d.controls.camera.VideoResolutionTable.captureMode);
        } finally {
            com.briritor.app.x8d.controls.camera.VideoResolutionTable.captureMode = before;
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = {com.briritor.app.x8p.media.FimiH264VideoTest.DeviceDecoder.class,
            com.briritor.app.x8p.media.FimiH264VideoTest.DeviceSurfaceView.class})
    public void theHistogramDrawsTheLumaOfTheDecodedLiveVideo() throws Exception {
        // The device's HEVC decoder: one grey (0x80) 1280x720 picture per picture it is given.
        int size = 1280 * 720 * 3 / 2;
        org.robolectric.shadows.ShadowMediaCodec.addDecoder("OMX.google.hevc.decoder",
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(64 * 1024, size, (in, out) -> {
                    byte[] picture = new byte[size];
                    java.util.Arrays.fill(picture, (byte) 0x80);
                    out.put(picture);
                }));
        android.view.TextureView view = (android.view.TextureView) activity.getMapVideoController().getVideoView().getChildAt(0);
        android.graphics.SurfaceTexture texture = new android.graphics.SurfaceTexture(0);
        try {
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1280, 720);
            // The camera's stream: parameter sets with the key picture, then further pictures.
            byte[][] pictures = new byte[6][];
            pictures[0] = new byte[]{0, 0, 0, 1, 0x40, 1, 0x0C, 1, 0, 0, 0, 1, 0x42, 1, 1, 1, 0, 0, 0, 1, 0x44, 1, (byte) 0xC1, 0x72,
                    0, 0, 0, 1, 0x26, 1, (byte) 0xAF, 0x1D};
            for (int i = 1; i < pictures.length; i++) {
                pictures[i] = new byte[]{0, 0, 0, 1, 2, 1, (byte) 0xD0, (byte) i};
            }
            standIn.pushRtpVideo(pictures);
            // The histogram switched on in the camera's other settings; its surface comes up.
            activity.findViewById(R.id.tv_bottom_sdk).performClick();
            activity.findViewById(R.id.x8_square_switch).performClick();
            idle();
            android.view.SurfaceView histogram = activity.findViewById(R.id.histogram_surface_view);
            for (android.view.SurfaceHolder.Callback callback : new java.util.ArrayList<>(
                    ((org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder) histogram.getHolder()).getCallbacks())) {
                callback.surfaceCreated(histogram.getHolder());
            }
            // All grey: bin 0x80 is full height, its neighbours empty.
            org.robolectric.shadows.ShadowCanvas bars = shadowOf(histogram.getHolder().lockCanvas());
            await(() -> bars.getLinePaintHistoryCount() >= 256, 6000);
            assertEquals(0f, bars.getDrawnLine(0x80).stopY, 0f);
            assertEquals(bars.getDrawnLine(0x7F).startY, bars.getDrawnLine(0x7F).stopY, 0f);
        } finally {
            view.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
            org.robolectric.shadows.ShadowMediaCodec.clearCodecs();
            SPStoreManager.getInstance().saveBoolean("x8d_show_histogram_view", false);
        }
    }

    /** The link drops and comes back (the screen's resume connects again): the bottom bar's EV takes a finger again and opens the camera settings. */
    @Test
    public void theBottomBarsEvOpensTheCameraSettingsAgainOnceTheLinkIsBack() throws Exception {
        app.control.DeviceState.getInstance().setModeType(app.connect.ConnectType.Tcp);
        try {
            standIn.stop();
            String lost = activity.getString(R.string.x8_fly_status_unconnect);
            await(() -> lost.equals(text(R.id.tv_drone_state)), 15000);
            link.standIn = new DroneStandIn(core.LinkConfig.tcpPort);
            byte[] params = new byte[42];
            params[1] = 16;
            params[13] = 3;
            link.standIn.preset(CAMERA, 2, 8, params);
            link.standIn.start();
            controller.pause().resume();
            await(() -> "+0.7".equals(text(R.id.tv_bottom_ev)), 15000);
            tap(activity.findViewById(R.id.tv_bottom_ev));
            assertTrue(shown(R.id.x8d_camera_controls_close));
            assertFalse(shown(R.id.main_bottom_parameter));
        } finally {
            app.control.DeviceState.getInstance().setModeType(app.connect.ConnectType.Aoa);
        }
    }
}
