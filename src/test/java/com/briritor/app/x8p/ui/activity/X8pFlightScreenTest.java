package com.briritor.app.x8p.ui.activity;

import static dronestandin.ShownViews.shownView;
import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.controls.camera.CameraSettings;
import com.briritor.kernel.store.shared.SPStoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.briritor.app.x8d.ui.album.player.X8MediaActivityTest;
import com.briritor.app.x8p.ui.album.download.X8MediaActivity;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.host.HostConstants;

import app.control.DeviceState;
import hostserver.HostServer;
import app.command.CommandBase.ModuleId;
import app.core2.DroneHub;
import dronestandin.DroneStandIn;
import dronestandin.ShownViews;
import dronestandin.StandInLink;

/**
 * The X8P flight screen with the drone stand-in connected, entered as the app enters it: the
 * first-run guide already seen, the drone-state inspection page closed with back.
 */
@RunWith(RobolectricTestRunner.class)
public class X8pFlightScreenTest {
    private static final int FC = ModuleId.MODULE_FC.ordinal();
    private static final int CAMERA = ModuleId.MODULE_CAMERA.ordinal();
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;
    private ActivityController<X8sMainActivity> controller;
    private X8sMainActivity activity;
    private HostServer server;
    private byte[] params;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // The camera's static state as a fresh app start has it (other tests may leave it recording).
        CameraSettings.workMode = CameraSettings.WorkMode.ideal;
        standIn = link.standIn;
        // The serial number the aircraft reports on its first connect (type, model, command, 14 bytes).
        standIn.preset(FC, 0x10, 0xB2, new byte[]{1, 0, (byte) 0xB2, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14});
        // The camera's current parameters (camera 2/8): photo mode, EV +0.7 (index 3), exposure mode EV, 8M photos, HDR on.
        params = new byte[42];
        params[1] = 17;
        params[13] = 3;
        params[15] = 1;
        params[33] = 1;
        // HDR on.
        params[40] = 1;
        standIn.preset(CAMERA, 2, 8, params);
        SPStoreManager.getInstance().saveBoolean("guide_shown_x8p_guide", true);
        controller = Robolectric.buildActivity(X8sMainActivity.class).setup();
        activity = controller.get();
        // The maker's server, for the insurance check of the first connect (after the screen's own start).
        server = new HostServer(tmp.newFolder("server-data"), 0);
        server.start();
        System.setProperty(HostConstants.HOST_URL_PROPERTY, server.getUrl());
        HostConstants.initUrl();
        await(() -> DroneHub.getInstance().getAircraft().isConnected()
                && "12.5m".equals(text(R.id.tv_height)), 5000);
        // The inspection page opens on start; back closes it and brings the bars back.
        assertTrue(activity.getRcController().isShowing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(300);
    }

    @After
    public void tearDown() {
        CameraSettings.workMode = CameraSettings.WorkMode.ideal;
        CameraSettings.videoOrientation = CameraSettings.VideoOrientation.VIDEO_HORIZONTAL;
        app.image.ScreenUtil.aspectRatio = 16.0f / 9.0f;
        DeviceState.getInstance().setLandingEnabled(false);
        controller.pause().stop().destroy();
        server.stop();
        System.clearProperty(HostConstants.HOST_URL_PROPERTY);
        HostConstants.initUrl();
        // The aircraft's modes as no heartbeat has set them (ATTI, manual).
        DroneHub.getInstance().getSensorState().setSignal(1, 1);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the aircraft's pushes run for a while (real time) and the screen take them. */
    private static void live(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(20);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    private void clickInLatestDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        idle(100);
    }

    @Test
    public void statusBarShowsTheAircraftAndItsIconsOpenSettings() throws Exception {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_top_bars).getVisibility());
        assertEquals("14", text(R.id.x8_iv_top_mode));
        android.widget.ImageView fpv = activity.findViewById(R.id.x8_iv_top_fpv_signal);
        assertTrue(fpv.getDrawable() != null);
        click(R.id.custom_progress_battery);
        assertTrue(activity.getRcController().isShowing());
        assertTrue(activity.findViewById(R.id.img_battery).isSelected());
        // The video-link signal opens the channel tab; the GPS icon the compass calibration over the FC tab.
        click(R.id.x8_iv_top_fpv_signal);
        assertTrue(activity.findViewById(R.id.img_channel).isSelected());
        click(R.id.x8_iv_top_gps);
        assertTrue(activity.findViewById(R.id.img_fc).isSelected());
        assertEquals(activity.getString(R.string.x8_compass_calibartion_tip), shownText(R.id.tv_tip));
    }

    @Test
    public void droneStatePageShowsTheFlyPatternAndTipsOnlyOutsideGps() throws Exception {
        // ATTI (the heartbeat's default): the cautious pattern and its tips.
        click(R.id.layout_state);
        await(() -> activity.getString(R.string.x8_atti_cautious_fly).equals(shownText(R.id.tv_fly_pattern)), 3000);
        assertEquals(activity.getString(R.string.x8_atti_cautious_fly_tips), shownText(R.id.tv_fly_tips));
        standIn.ctrlType = 2;
        await(() -> !activity.findViewById(R.id.layout_signal_tips).isShown(), 3000);
        assertEquals(null, shownText(R.id.tv_fly_pattern));
        assertEquals(null, shownText(R.id.tv_fly_tips));
    }

    @Test
    public void takeOffLandingAndReturnHomeAreConfirmedThenSent() throws Exception {
        // On the ground the button offers take-off: not in ATTI, once the aircraft reports GPS.
        assertFalse(activity.findViewById(R.id.imb_x8_take_off_land).isEnabled());
        standIn.ctrlType = 2;
        await(() -> activity.findViewById(R.id.imb_x8_take_off_land).isEnabled(), 3000);
        click(R.id.imb_x8_take_off_land);
        clickInLatestDialog(R.id.btn_right);
        await(() -> standIn.receivedCount(1, 21) >= 1, 4000);
        assertArrayEquals(new byte[]{2}, standIn.storedValue(FC, 1, 21));
        // In the air (flight phase 3), the button offers landing.
        standIn.flightPhase = 3;
        await(() -> DroneHub.getInstance().getAircraft().isGyroNormal(), 3000);
        click(R.id.imb_x8_take_off_land);
        clickInLatestDialog(R.id.btn_right);
        await(() -> java.util.Arrays.equals(new byte[]{3}, standIn.storedValue(FC, 1, 21)), 4000);
        assertArrayEquals(new byte[]{3}, standIn.storedValue(FC, 1, 21));
        activity.findViewById(R.id.imb_x8_ai_reture).performClick();
        clickInLatestDialog(R.id.btn_right);
        await(() -> java.util.Arrays.equals(new byte[]{7}, standIn.storedValue(FC, 1, 21)), 4000);
        assertArrayEquals(new byte[]{7}, standIn.storedValue(FC, 1, 21));
        // Asked again, the question goes away once the aircraft is flying home (its mode 7).
        activity.findViewById(R.id.imb_x8_ai_reture).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        standIn.ctrlModel = 7;
        await(() -> !again.isShowing(), 3000);
    }

    /** Left and entered again, the flight screen alone answers the camera's panorama switch: the closed one keeps no listener. */
    @Test
    public void aReenteredScreenAloneAsksToLeaveThePanorama() throws Exception {
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(X8sMainActivity.class).setup();
        activity = controller.get();
        String title = activity.getString(R.string.x8_main_pano_switch_dialog_title);
        int before = ShadowDialog.getShownDialogs().size();
        org.greenrobot.eventbus.EventBus.getDefault().post(new app.base.KeyValue<>("x8_switch_photograph_event_key", null));
        int asked = 0;
        for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            TextView t = d.findViewById(R.id.tv_title);
            if (t != null && title.contentEquals(t.getText())) {
                asked++;
            }
        }
        assertEquals(1, asked);
    }

    @Test
    public void phoneAsReturnPointWithNoPhoneFixSendsNothingAndSaysSo() throws Exception {
        // In the air, with the map big: a finger on the map tools' home point row, then on the
        // phone's return point.
        assertTrue(activity.getMainPanelController().getMapView() instanceof map.ComplexMapController);
        standIn.flightPhase = 3;
        await(() -> activity.findViewById(R.id.phone_return_point).isEnabled(), 3000);
        ShownViews.fingerTap(activity.findViewById(R.id.pose_ball_container));
        idle(600);
        ShownViews.fingerTap(activity.findViewById(R.id.rl_switchscreen));
        idle(600);
        ShownViews.fingerTap(activity.findViewById(R.id.return_button));
        idle(300);
        ShownViews.fingerTap(activity.findViewById(R.id.phone_return_point));
        idle(300);
        ShownViews.fingerTap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        idle(300);
        // The phone has no fix: no return point (FC 3/90) goes out, and the pilot is told it failed.
        String failed = activity.getString(R.string.x8_general_return_person_failed);
        await(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
                && failed.contentEquals(((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText()), 3000);
        assertEquals(0, standIn.receivedCount(3, 90));
    }

    /** A finger's tap hides the ball; on the attitude button, with no other control over it, it brings the ball back. */
    private void ballHidesAndTheAttitudeButtonBringsItBack() {
        View ball = activity.findViewById(R.id.pose_ball_container);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShownViews.fingerTap(ball);
        idle(600);
        assertFalse(ball.isShown());
        ShownViews.fingerTap(activity.findViewById(R.id.map_switch_pose_ball_button));
        idle(600);
        assertTrue(ball.isShown());
        // Neither the AI menu (it hides the bars and the column) nor a take-off/return question opened.
        assertTrue(activity.findViewById(R.id.main_top_bars).isShown() && activity.findViewById(R.id.imb_ai_fly).isShown());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "w731dp-h411dp-land")
    public void ballHidesAndTheAttitudeButtonBringsItBackOnAPhone() throws Exception {
        ballHidesAndTheAttitudeButtonBringsItBack();
    }

    /** A finger's quick horizontal drag by dx through the window, across the middle of v. */
    private void fling(View v, int dx) {
        dronestandin.ShownViews.fingerFling(v, dx);
        idle(400);
    }

    @Test
    public void poseBallThenSwitchSwapsMapAndVideoAndFullScreenHidesTheBars() throws Exception {
        ballHidesAndTheAttitudeButtonBringsItBack();
        View fullscreen = activity.findViewById(R.id.rl_fullscreen);
        assertTrue(((android.view.ViewGroup) fullscreen).getChildAt(0) instanceof com.briritor.app.x8p.media.FimiH264Video);
        click(R.id.pose_ball_container);
        // Swapped back and forth by a finger, the map tools come and go with the map, and the video
        // big shows the controls it showed at the start: the column, the camera's bottom bar and
        // switch, the flight-mode view and the top bars.
        for (boolean mapBig : new boolean[]{true, false}) {
            idle(600);
            ShownViews.fingerTap(activity.findViewById(R.id.rl_switchscreen));
            idle(600);
            assertEquals(mapBig, activity.findViewById(R.id.map_option_container).isShown());
            for (int id : new int[]{R.id.ll_takeoff_landing_midaro, R.id.main_bottom_parameter, R.id.rl_x8_ai_excute, R.id.x8p_right_switch, R.id.main_top_bars}) {
                assertTrue(mapBig || activity.findViewById(id).isShown());
            }
        }
        // In the air in GPS mode, a finger opens the camera waypoints' line page (it looks up the map on each status report).
        app.settings.SettingsManager.getInstance().setShowFlyPointTip(true);
        standIn.flightPhase = 3;
        standIn.ctrlType = 2;
        await(() -> DroneHub.getInstance().getAircraft().isGyroNormal() && DroneHub.getInstance().getAircraft().getMode() == 2, 3000);
        for (int id : new int[]{R.id.imb_ai_fly, R.id.tv_ai_rout, R.id.img_ai_fly_point, R.id.btn_ai_follow_confirm_ok}) {
            ShownViews.fingerTap(activity.findViewById(id));
            idle(600);
        }
        // A finger's left fling on the video enters full screen, whose toast names the right fling;
        // the video stays while the card goes, and a right fling on it leaves.
        fling(fullscreen, -150);
        assertFalse(activity.findViewById(R.id.main_top_bars).isShown());
        assertTrue(((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString().contains("swipe right"));
        // Over the status reports, a finger at the hidden card's place swaps nothing.
        live(1500);
        ShownViews.fingerTap(activity.findViewById(R.id.cv_map_video));
        idle(600);
        assertTrue(((com.briritor.app.x8p.widget.X8MapVideoCardView) activity.findViewById(R.id.cv_map_video)).isFullscreen());
        fling(fullscreen, 150);
        assertTrue(activity.findViewById(R.id.main_top_bars).isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_switchscreen).getVisibility());
        click(R.id.rl_switchscreen);
        assertFalse(activity.getMainPanelController().isFullscreen());
        assertFalse(((android.view.ViewGroup) fullscreen).getChildAt(0) instanceof com.briritor.app.x8p.media.FimiH264Video);

        activity.fullscreenListener.onIndex(1);
        assertEquals(View.GONE, activity.findViewById(R.id.main_top_bars).getVisibility());
        activity.fullscreenListener.onIndex(3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_top_bars).getVisibility());
    }

    @Test
    public void settingsKeyOpensTheSettingsAndBackClosesThem() throws Exception {
        click(R.id.x8_ibtn_setting);
        assertTrue(activity.getRcController().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.main_bottom_parameter).getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(200);
        assertFalse(activity.getRcController().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_bottom_parameter).getVisibility());
    }

    @Test
    public void fourGSettingsAskOnceThenSendTheDataLinkChoice() throws Exception {
        SPStoreManager.getInstance().saveBoolean("x8p_4g_no_enhance_tips", false);
        click(R.id.layout_4g);
        // The notice first; "don't ask again" keeps it away next time.
        Dialog notice = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) notice.findViewById(R.id.cb_not_again)).setChecked(true);
        clickInLatestDialog(R.id.tv_sure);
        assertTrue(SPStoreManager.getInstance().getBoolean("x8p_4g_no_enhance_tips"));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.ToggleButton dataLink = popup.findViewById(R.id.toggle_data_type);
        dataLink.setPressed(true);
        dataLink.performClick();
        await(() -> standIn.receivedCount(14, 39) >= 1, 4000);
        assertArrayEquals(new byte[]{0, 1, 0}, standIn.storedValue(ModuleId.MODULE_REPEATER_VEHICLE.ordinal(), 14, 39));
        await(() -> DroneHub.getInstance().getImageState().getLatest().getDataLinkType() == 1, 3000);
        // Opened again (no notice now), the FPV-over-4G switch, off as the relay reports it, turns it on.
        click(R.id.layout_4g);
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        com.briritor.widget.SwitchButton fpv = again.findViewById(R.id.toggle_4g);
        assertFalse(fpv.getToggleOn());
        fpv.performClick();
        await(() -> standIn.storedValue(ModuleId.MODULE_REPEATER_VEHICLE.ordinal(), 14, 39)[2] == 1, 4000);
        assertEquals(1, standIn.storedValue(ModuleId.MODULE_REPEATER_VEHICLE.ordinal(), 14, 39)[2]);
        await(() -> DroneHub.getInstance().getImageState().getLatest().getFpvLinkType() == 1, 3000);
        // Manual to automatic: sent as link mode 1, the data link and FPV over 4G kept on.
        again.findViewById(R.id.swb_auto_manual).performClick();
        await(() -> java.util.Arrays.equals(new byte[]{1, 1, 1}, standIn.storedValue(ModuleId.MODULE_REPEATER_VEHICLE.ordinal(), 14, 39)), 4000);
        assertArrayEquals(new byte[]{1, 1, 1}, standIn.storedValue(ModuleId.MODULE_REPEATER_VEHICLE.ordinal(), 14, 39));
    }

    @Test
    public void firstConnectAsksTheSerialNumberAndARefusedActivationShowsNoPrompt() throws Exception {
        await(() -> standIn.receivedCount(0x10, 0xB2) >= 1, 3000);
        // The screen takes the answer (on a loaded machine later than the aircraft's count): then no more asks.
        await(() -> !(Boolean) org.robolectric.util.ReflectionHelpers.getField(activity, "isFirstConnect"), 10000);
        live(1000);
        // Once the aircraft has answered, later connected reports ask no more.
        int asked = standIn.receivedCount(0x10, 0xB2);
        live(1500);
        assertEquals(asked, standIn.receivedCount(0x10, 0xB2));
        Dialog last = ShadowDialog.getLatestDialog();
        assertFalse(last instanceof CustomDoubleDialog && last.isShowing());
    }

    @Test
    public void lowBatteryInFlightOffersLandingAndSendsIt() throws Exception {
        DeviceState.getInstance().setLandingEnabled(true);
        standIn.flightPhase = 3;
        // Manual flight: in landing or return modes the alert stays away.
        standIn.ctrlModel = 1;
        standIn.batteryPercent = 20;
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDoubleDialog, 4000);
        clickInLatestDialog(R.id.btn_right);
        await(() -> standIn.receivedCount(1, 21) >= 1, 4000);
        assertArrayEquals(new byte[]{3}, standIn.storedValue(FC, 1, 21));
    }

    /** Moves the default time zone so that the local hour is the one given. */
    private static void setLocalHour(int hour) {
        int utc = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY);
        int offset = ((hour - utc) % 24 + 24) % 24;
        if (offset > 12) {
            offset -= 24;
        }
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format(java.util.Locale.US, "GMT%+03d:00", offset)));
    }

    private static long nightWarnings() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof app.ui.NightModeDialog).count();
    }

    @Test
    public void nightWarningShowsOnceANightAndDaylightReArmsIt() throws Exception {
        java.util.TimeZone saved = java.util.TimeZone.getDefault();
        // The screen re-arms the warning on a daytime heartbeat: count the heartbeats the main thread took (after the screen).
        java.util.concurrent.atomic.AtomicInteger hearts = new java.util.concurrent.atomic.AtomicInteger();
        DroneHub.getInstance().addHeartListener((heart, connected) -> hearts.incrementAndGet());
        try {
            setLocalHour(12);
            int daytime = hearts.get();
            await(() -> hearts.get() > daytime, 5000);
            long before = nightWarnings();
            setLocalHour(23);
            await(() -> nightWarnings() == before + 1, 3000);
            live(1000);
            assertEquals(before + 1, nightWarnings());
            setLocalHour(12);
            int daytimeAgain = hearts.get();
            await(() -> hearts.get() > daytimeAgain, 5000);
            setLocalHour(23);
            await(() -> nightWarnings() == before + 2, 3000);
        } finally {
            java.util.TimeZone.setDefault(saved);
        }
    }

    @Test
    public void cameraDrawerShowsTheCamerasValuesAndAnEvStepIsSentAndAnswered() throws Exception {
        await(() -> "+0.7".equals(text(R.id.tv_bottom_ev)), 4000);
        click(R.id.x8p_right_camera_setting);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_camera_settings).getVisibility());
        assertEquals("+0.7", text(R.id.ev_value));
        click(R.id.ev_add_btn);
        await(() -> "+1.0".equals(text(R.id.tv_bottom_ev)), 4000);
        // The EV set carries the step's index in the camera's EV table (+1.0 is 5).
        assertArrayEquals(new byte[]{5}, standIn.storedValue(CAMERA, 2, 25));
        assertEquals("+1.0", text(R.id.ev_value));
        // The camera's parameters read again (camera 2/8) report the step.
        rereadCameraParams();
        assertEquals("+1.0", text(R.id.tv_bottom_ev));
        assertEquals("+1.0", text(R.id.ev_value));
    }

    /** The app reads the camera's current parameters (camera 2/8) again, as on connecting. */
    private void rereadCameraParams() throws InterruptedException {
        Object before = com.briritor.x8sdk.entity.X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
        activity.cameraListener.onRefresh();
        await(() -> com.briritor.x8sdk.entity.X8CameraParamsValue.getInstance().getAckCameraCurrentParameters() != before, 3000);
    }

    @Test
    public void cameraOptionsStayOpenWhileTheAircraftReportsItIsConnected() throws Exception {
        await(() -> "+0.7".equals(text(R.id.tv_bottom_ev)), 4000);
        click(R.id.x8p_right_switch);
        // Two connected reports (after the screen's own take of each) pass while the options are open.
        java.util.concurrent.atomic.AtomicInteger reports = new java.util.concurrent.atomic.AtomicInteger();
        DroneHub.getInstance().addConnectionListener(state -> reports.incrementAndGet());
        await(() -> reports.get() >= 2, 5000);
        idle(300);
        assertTrue(activity.findViewById(R.id.item_param_Recycler).isShown());
    }

    /** The detail views (time-lapse intervals and the like) under a row of the open option list. */
    private int rowDetails(int position) {
        return ((android.view.ViewGroup) row(R.id.item_param_Recycler, position).findViewById(R.id.sub_param_detail_container)).getChildCount();
    }

    private void clickListRow(int position) {
        clickRow(R.id.item_param_Recycler, position);
    }

    private View row(int listId, int position) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void clickRow(int listId, int position) {
        row(listId, position).performClick();
        idle(100);
    }

    @Test
    public void exposureTabSwitchesTheCameraToManualIsoAndShutter() throws Exception {
        // The camera in single-photo mode (its state push), as the exposure rows need.
        standIn.cameraMode = 17;
        await(() -> "+0.7".equals(text(R.id.tv_bottom_ev)) && CameraSettings.workMode == CameraSettings.WorkMode.takePhoto, 4000);
        click(R.id.x8p_right_camera_setting);
        com.briritor.app.x8p.widget.X8TabHost tabs = activity.findViewById(R.id.camera_tab);
        // EV (exposure mode 0) and manual ISO/shutter (1); the manual tab is sent as camera 2/99 {1}.
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        await(() -> standIn.receivedCount(2, 99) > 0 && tabs.getSelectIndex() == 1, 3000);
        assertArrayEquals(new byte[]{1}, standIn.storedValue(CAMERA, 2, 99));
        assertTrue(activity.findViewById(R.id.iso_recycler).isShown() && activity.findViewById(R.id.shutter_recycler).isShown());
        // Manual: the EV step is off and an ISO row is taken (camera 2/29, the row's index + 1).
        assertFalse(activity.findViewById(R.id.ev_add_btn).isEnabled());
        clickRow(R.id.iso_recycler, 0);
        await(() -> standIn.receivedCount(2, 29) > 0, 3000);
        assertArrayEquals(new byte[]{1}, standIn.storedValue(CAMERA, 2, 29));
        // The camera's parameters read again report manual exposure: the drawer opened again shows that tab.
        rereadCameraParams();
        click(R.id.x8p_right_camera_setting);
        click(R.id.x8p_right_camera_setting);
        assertEquals(1, tabs.getSelectIndex());
    }

    @Test
    public void photoModeRowListsTheCaptureModesAndSendsTheChosenOne() throws Exception {
        await(() -> "+0.7".equals(text(R.id.tv_bottom_ev)), 4000);
        // The photo size options, then their back arrow to the parameter list, whose first row is the photo mode.
        click(R.id.x8p_right_switch);
        shownView(activity.getWindow().getDecorView(), R.id.item_back_btn).performClick();
        idle(100);
        // Its options and back: the style row (4) then takes no tap, the list stays.
        clickRow(R.id.param_recycler, 0);
        shownView(activity.getWindow().getDecorView(), R.id.item_back_btn).performClick();
        clickRow(R.id.param_recycler, 4);
        assertTrue(activity.findViewById(R.id.param_recycler).isShown());
        clickRow(R.id.param_recycler, 0);
        // Rows: the title, single, time-lapse, panorama; time-lapse is capture mode 3 (camera 2/103).
        clickListRow(2);
        await(() -> standIn.receivedCount(2, 103) > 0, 3000);
        assertArrayEquals(new byte[]{3}, standIn.storedValue(CAMERA, 2, 103));
        // Its intervals open under the row, which the camera's answer marks; the photo size list opened next shows only its own rows.
        assertTrue(rowDetails(2) > 0);
        await(() -> row(R.id.item_param_Recycler, 2).isSelected(), 3000);
        click(R.id.x8p_right_switch);
        click(R.id.x8p_right_switch);
        assertEquals(activity.getString(R.string.x8_photo_size), ((TextView) row(R.id.item_param_Recycler, 0).findViewById(R.id.params_key)).getText().toString());
        assertEquals(0, rowDetails(2));
        // Photo format (row 2 of the parameters) is locked in time-lapse at once, as after the read below.
        shownView(activity.getWindow().getDecorView(), R.id.item_back_btn).performClick();
        clickRow(R.id.param_recycler, 2);
        assertFalse(row(R.id.item_param_Recycler, 2).isEnabled());
        // The camera's parameters read again report time-lapse photos (camera mode 19).
        rereadCameraParams();
        assertEquals(19, com.briritor.x8sdk.entity.X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraMode());
    }

    @Test
    public void autoLowLightRowHasNoOptionsSoTheParameterListStays() throws Exception {
        x8.display.StringBundle lowLight = new x8.display.StringBundle();
        lowLight.setTitle("auto_low_light");
        lowLight.setSummary("");
        await(() -> "+0.7".equals(text(R.id.tv_bottom_ev)), 4000);
        // The photo size options, then their back arrow to the parameter list.
        click(R.id.x8p_right_switch);
        shownView(activity.getWindow().getDecorView(), R.id.item_back_btn).performClick();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.param_recycler);
        ((app.adapter.CameraParamAdapter) list.getAdapter()).setItems(java.util.Collections.singletonList(lowLight));
        clickRow(R.id.param_recycler, 0);
        assertTrue(list.isShown());
    }

    @Test
    public void photoSizeMenuTakesOnly8mWhileHdrIsOn() throws Exception {
        await(() -> "+0.7".equals(text(R.id.tv_bottom_ev)), 4000);
        click(R.id.x8p_right_switch);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_param_Recycler).getVisibility());
        // Rows: the title, 12M, 8M, 48M.
        clickListRow(3);
        live(500);
        assertEquals(0, standIn.receivedCount(2, 85));
        clickListRow(2);
        await(() -> standIn.receivedCount(2, 85) >= 1, 3000);
        assertArrayEquals(new byte[]{1}, standIn.storedValue(CAMERA, 2, 85));
    }

    @Test
    public void recordingShowsItsTimeAndVerticalVideoTurnsTheVideoUpright() throws Exception {
        // The camera in record mode at 1080x2160 (resolution code 0x1d), then recording.
        params[1] = 32;
        params[26] = 0x1d;
        standIn.preset(CAMERA, 2, 8, params);
        standIn.cameraMode = 32;
        standIn.cameraState = 2;
        await(() -> CameraSettings.workMode == CameraSettings.WorkMode.recording, 3000);
        await(() -> activity.findViewById(R.id.x8p_right_record_time).getVisibility() == View.VISIBLE, 3000);
        assertEquals("00:00:00", text(R.id.x8p_right_record_time));
        activity.cameraListener.onRefresh();
        await(() -> app.image.ScreenUtil.aspectRatio == 0.5f, 3000);
        assertEquals("1080x2160", text(R.id.tv_bottom_record));
        // Back to 1080P/30: the video is wide again.
        params[26] = 0;
        standIn.preset(CAMERA, 2, 8, params);
        activity.cameraListener.onRefresh();
        await(() -> app.image.ScreenUtil.aspectRatio == 1.7777778f, 3000);
        assertEquals("1080P/30FPS", text(R.id.tv_bottom_record));
    }

    @Test
    public void mountedMegaphoneOpensItsDialogWithTheTextToSpeechPage() throws Exception {
        assertEquals(View.GONE, activity.findViewById(R.id.ib_megaphone).getVisibility());
        standIn.accessory = true;
        await(() -> activity.findViewById(R.id.ib_megaphone).getVisibility() == View.VISIBLE, 3000);
        click(R.id.ib_megaphone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.briritor.app.x8p.ui.megaphone.MegaphoneDialog && dialog.isShowing());
        ((android.view.ViewGroup) dialog.findViewById(R.id.th_megaphone)).getChildAt(1).performClick();
        idle(100);
        assertTrue(((android.view.ViewGroup) dialog.findViewById(R.id.layout_content)).getChildAt(0)
                instanceof com.briritor.app.x8s21.ui.megaphone.TextToSpeechView);
    }

    @Test
    public void sdCardFormatFromTheOtherSettingsIsConfirmedThenSent() throws Exception {
        click(R.id.tv_bottom_sdk);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_main_camera_otherSetting_layout).getVisibility());
        click(R.id.x8_sdcard_format_layout);
        clickInLatestDialog(R.id.btn_right);
        await(() -> standIn.receivedCount(2, 0x38) >= 1, 3000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static com.briritor.app.x8p.media.HomeTrackView homeMarker(View v) {
        if (v instanceof com.briritor.app.x8p.media.HomeTrackView) {
            return (com.briritor.app.x8p.media.HomeTrackView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            com.briritor.app.x8p.media.HomeTrackView found = homeMarker(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void videoHomeMarkerPointsAtWhereTheAircraftTookOff() throws Exception {
        double homeLat = standIn.latitude;
        standIn.flightPhase = 3;
        await(() -> DroneHub.getInstance().getAircraft().isGyroNormal(), 3000);
        // Flown 0.001 degree (about 110 m) south at 12.5 m: home lies ahead, below the level camera.
        standIn.latitude = homeLat - 0.001;
        await(() -> DroneHub.getInstance().getAircraft().getFlightStatus().getLatitude() < homeLat - 0.0005, 3000);
        assertEquals(homeLat, DroneHub.getInstance().getAircraft().getHomeLocation().getLatitude(), 1e-9);
        com.briritor.app.x8p.media.HomeTrackView marker = homeMarker(activity.findViewById(R.id.rl_fullscreen));
        marker.layout(0, 0, 1280, 720);
        live(600);
        // Centred across and below the middle of the marker's view (a later layout pass may give it the screen's size).
        assertEquals(View.VISIBLE, marker.getVisibility());
        await(() -> {
            android.graphics.Rect placed = org.robolectric.util.ReflectionHelpers.getField(marker, "iconRect");
            int w = marker.getWidth(), h = marker.getHeight();
            return Math.abs(placed.centerX() - w / 2) <= 2 && placed.centerY() > h / 2 + h / 14;
        }, 3000);
    }

    @Test
    public void attitudeBallAndAvoidanceRadarShowWhatTheAircraftReports() throws Exception {
        // Attitude: the pose ball's level follows the pitch, its tilt the roll.
        standIn.pitch = 30;
        standIn.roll = -30;
        com.briritor.app.x8p.widget.BallProgress ball = activity.findViewById(R.id.plane_pitching_progress);
        await(() -> Math.abs(ball.getProgress() - 2500) < 1, 3000);
        assertEquals(330f, (float) org.robolectric.util.ReflectionHelpers.getField(ball, "angle"), 0.01f);
        // Flown north, east and south-west: the shown ball's heading turns to 0, 90, 225 and its pitch/roll ball follows.
        View decor = activity.getWindow().getDecorView();
        // North and east speed (m/s), heading, pitch, roll (its ball's tilt angle).
        float[][] legs = {{5, 0, 0, -10, 20, 20}, {0, 5, 90, 20, -10, 350}, {-5, -5, 225, 0, 0, 0}};
        for (float[] leg : legs) {
            standIn.northSpeed = leg[0];
            standIn.eastSpeed = leg[1];
            standIn.pitch = leg[3];
            standIn.roll = leg[4];
            await(() -> {
                View bar = shownView(decor, R.id.plane_angle_seek_bar);
                com.briritor.app.x8p.widget.BallProgress shownBall = shownView(decor, R.id.plane_pitching_progress);
                return bar != null && bar.getWidth() > 0 && bar.getHeight() > 0 && shownBall != null
                        && (int) org.robolectric.util.ReflectionHelpers.getField(bar, "headOrientation") == (int) leg[2]
                        && Math.abs(shownBall.getProgress() - (5000 - 5000 * Math.sin(Math.toRadians(leg[3])))) < 1
                        && Math.abs((float) org.robolectric.util.ReflectionHelpers.getField(shownBall, "angle") - leg[5]) < 0.01f;
            }, 4000);
        }
        standIn.northSpeed = 0;
        standIn.eastSpeed = 0;
        // Avoidance on (brake mode, read at FC 4/62): the top bar shows it and the radar takes the vision module's obstacles.
        Object radar = org.robolectric.util.ReflectionHelpers.getField(activity, "bottomPanel");
        View radarView = org.robolectric.util.ReflectionHelpers.getField(radar, "radarView");
        org.robolectric.shadows.ShadowSoundPool sound = shadowOf((android.media.SoundPool) org.robolectric.util.ReflectionHelpers.getField(radar, "soundPool"));
        android.widget.ImageView icon = activity.findViewById(R.id.x8_iv_top_avoidance);
        standIn.preset(FC, 4, 62, new byte[]{1});
        await(() -> icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.x8s21_avoidance_brake_normal, 4000);
        // The vision module's obstacles beep.
        link.assertObstaclesBeep(sound, R.raw.didi_fast, R.raw.didi_slow);
        // Avoidance off: the radar goes away.
        standIn.preset(FC, 4, 62, new byte[]{0});
        await(() -> radarView.getVisibility() == View.GONE, 4000);
    }

    @Test
    public void settingsTabsShowTheAircraftsSettingsAndSendChanges() throws Exception {
        int gimbal = ModuleId.MODULE_GIMBAL.ordinal();
        // Pitch speed 60 (gimbal 9/41), low power 35/20 with actions 1/2 (FC 4/67).
        standIn.preset(gimbal, 9, 40, new byte[]{60});
        standIn.preset(FC, 4, 67, new byte[]{35, 20, 1, 2});
        click(R.id.x8_ibtn_setting);
        click(R.id.img_fc);
        com.briritor.app.x8p.widget.X8TabHost lost = activity.findViewById(R.id.th_disconnect_measure);
        // Return home on a lost link (the third tab) is asked, then sent as lost action 0.
        ((android.view.ViewGroup) lost).getChildAt(2).performClick();
        clickInLatestDialog(R.id.btn_right);
        await(() -> standIn.receivedCount(4, 12) >= 1, 3000);
        assertArrayEquals(new byte[]{0}, standIn.storedValue(FC, 4, 12));
        // On the ground novice mode may be switched: on is pilot mode 0, off 2 (FC 4/77); the switch follows the answer.
        com.briritor.widget.SwitchButton novice = activity.findViewById(R.id.swb_novice_mode);
        boolean wasOn = novice.getToggleOn();
        novice.performClick();
        await(() -> standIn.receivedCount(4, 77) >= 1 && novice.getToggleOn() != wasOn, 3000);
        assertArrayEquals(new byte[]{(byte) (wasOn ? 2 : 0)}, standIn.storedValue(FC, 4, 77));

        // The RC tab names the stick mode the controller reports (camera 7/4: 3, Chinese).
        standIn.preset(CAMERA, 7, 4, new byte[]{3});
        click(R.id.img_rc);
        await(() -> activity.getString(R.string.x8_rc_setting_chinese_rocker).equals(text(R.id.btn_rocker_mode)), 4000);

        click(R.id.img_gimbal);
        com.briritor.app.x8p.widget.X8ValueSeakBarView pitchSpeed = activity.findViewById(R.id.vsb_pitching_speed_limit);
        await(() -> (int) pitchSpeed.getCurrentValue() == 60, 4000);

        click(R.id.img_battery);
        com.briritor.app.x8p.widget.X8ValueSeakBarView warning = activity.findViewById(R.id.vsb_low_power_warning);
        com.briritor.app.x8p.widget.X8TabHost seriousAction = activity.findViewById(R.id.th_low_power_operation_serious);
        await(() -> (int) warning.getCurrentValue() == 35 && seriousAction.getSelectIndex() == 2, 4000);
        seriousAction.selectTab(1, true);
        await(() -> standIn.receivedCount(4, 66) >= 1, 3000);
        assertArrayEquals(new byte[]{35, 20, 1, 1}, standIn.storedValue(FC, 4, 66));
    }

    @Test
    public void rcTabMatchCodeStartsPairingAndShowsTheControllersProgressToSuccess() throws Exception {
        click(R.id.x8_ibtn_setting);
        click(R.id.img_rc);
        click(R.id.btn_rc_code);
        click(R.id.btn_start_match);
        int rc = ModuleId.MODULE_RC.ordinal();
        await(() -> standIn.storedValue(rc, 0x0B, 0x1C) != null, 3000);
        assertArrayEquals(new byte[]{1}, standIn.storedValue(rc, 0x0B, 0x1C));
        // Polled each second until the controller reports 100 %.
        await(() -> activity.findViewById(R.id.rc_match_code_result).isShown(), 8000);
        assertEquals(activity.getString(R.string.x8_rc_match_code_success), text(R.id.tv_result_tip));
        assertEquals(100, ((android.widget.ProgressBar) activity.findViewById(R.id.calibration_bar)).getProgress());
    }

    @Test
    public void fcTabExpCurvesShowTheAircraftsValuesAndADraggedCurveIsSent() throws Exception {
        // The shared sensitivity record (FC 4/26): roll, pitch, yaw, throttle.
        standIn.preset(FC, 4, 26, new byte[]{40, 40, 55, 70});
        click(R.id.x8_ibtn_setting);
        click(R.id.img_fc);
        click(R.id.fc_rocker_exp_setting);
        await(() -> "55".equals(text(R.id.edt_to_left_right)) && "70".equals(text(R.id.edt_to_up_down))
                && "40".equals(text(R.id.edt_to_go_back)), 4000);
        // Dragging the yaw curve left lowers it by 5 and sends it on release (mask 4).
        View chart = activity.findViewById(R.id.cv_to_left_right);
        long t = android.os.SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 160, 50, 0));
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 100, 50, 0));
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 100, 50, 0));
        await(() -> standIn.storedValue(FC, 4, 25) != null, 3000);
        assertArrayEquals(new byte[]{4, 0, 0, 50, 0}, standIn.storedValue(FC, 4, 25));
        assertEquals("50", text(R.id.edt_to_left_right));
    }

    @Test
    public void fcTabAvoidanceBrakeIsAskedSentAndReadBackFromTheAircraft() throws Exception {
        click(R.id.x8_ibtn_setting);
        click(R.id.img_fc);
        click(R.id.tv_avoidance_status);
        // Avoidance off: the second tab; brake (the first) asks, then switches it on (FC 4/51).
        com.briritor.app.x8p.widget.X8TabHost action = activity.findViewById(R.id.th_avoidance_action);
        assertEquals(1, action.getSelectIndex());
        ((android.view.ViewGroup) action).getChildAt(0).performClick();
        clickInLatestDialog(R.id.btn_right);
        await(() -> standIn.receivedCount(4, 51) >= 1, 3000);
        // The mode read back (FC 4/62) is brake: the page shows its picture.
        android.widget.ImageView state = activity.findViewById(R.id.img_avoid_state);
        await(() -> DroneHub.getInstance().getAircraft().getAvoidMode() == 1 && standIn.receivedCount(4, 62) > 0
                && shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.x8s21_ic_avoidance_brake_stop, 4000);
        int reads = standIn.receivedCount(4, 62);
        await(() -> standIn.receivedCount(4, 62) > reads + 1, 5000);
        assertEquals(1, DroneHub.getInstance().getAircraft().getAvoidMode());
    }

    @Test
    public void gimbalTabHorizontalTrimShowsTheGimbalsAngleAndSendsATouchedOne() throws Exception {
        int gimbal = ModuleId.MODULE_GIMBAL.ordinal();
        // Trim 1.5 degrees (a little-endian float, read at 9/43).
        standIn.preset(gimbal, 9, 42, java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putFloat(1.5f).array());
        click(R.id.x8_ibtn_setting);
        click(R.id.img_gimbal);
        click(R.id.btn_horizontal_trim);
        com.briritor.app.x8p.widget.X8HorizontalTrimView trim = activity.findViewById(R.id.x8_horizontal_trim_view);
        await(() -> trim.getCurrValue() == 1.5f && trim.isEnabled(), 4000);
        // Released at three quarters of the scale: +5 degrees, sent at 9/42.
        trim.layout(0, 0, 400, 40);
        long t = android.os.SystemClock.uptimeMillis();
        trim.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 300, 20, 0));
        await(() -> java.nio.ByteBuffer.wrap(standIn.storedValue(gimbal, 9, 42)).order(java.nio.ByteOrder.LITTLE_ENDIAN).getFloat() == 5f, 4000);
    }

    /** On the RC tab's key page of the key button, picks the function at that position. */
    private void chooseKeyFunction(int keyButton, int position) {
        click(R.id.x8_ibtn_setting);
        click(R.id.img_rc);
        click(keyButton);
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.recycle_five_key);
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 900);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_item).performClick();
    }

    /**
     * Sets the custom key C5 to the function at that position (the RC tab names it label), goes
     * back to the flight screen and has the controller report C5 (6) pressed.
     */
    private void pressC5SetTo(int position, String label) throws Exception {
        chooseKeyFunction(R.id.btn_c5, position);
        click(R.id.img_return);
        assertEquals(label, text(R.id.btn_c5));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(300);
        standIn.pushRcKey(6, 1);
    }

    @Test
    public void rcTabKeyDefinitionStoresTheChosenFunctionAndTheTabNamesIt() throws Exception {
        int before = SPStoreManager.getInstance().getInt("rc_key_c4", 1);
        try {
            chooseKeyFunction(R.id.btn_c4, 3);
            assertEquals(3, SPStoreManager.getInstance().getInt("rc_key_c4", 1));
            // The way back shows the RC tab the page was opened from.
            click(R.id.img_return);
            assertTrue(activity.findViewById(R.id.img_rc).isSelected() && activity.findViewById(R.id.btn_rc_code).isShown());
            assertEquals(activity.getResources().getStringArray(R.array.x8s21_c4_func_array)[3], text(R.id.btn_c4));
        } finally {
            SPStoreManager.getInstance().saveInt("rc_key_c4", before);
        }
    }

    @Test
    public void rcTabKeySetToTheAlbumOpensTheDronesAlbumWhenTheControllerReportsItsPress() throws Exception {
        int before = SPStoreManager.getInstance().getInt("rc_key_c5", 5);
        File card = tmp.newFolder("card");
        try (FileOutputStream out = new FileOutputStream(new File(card, "P1.JPG"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        standIn.serveMedia(card);
        try {
            pressC5SetTo(3, "Album");
            await(() -> shadowOf(activity).peekNextStartedActivity() != null, 3000);
            Intent album = shadowOf(activity).getNextStartedActivity();
            assertEquals(X8MediaActivity.class.getName(), album.getComponent().getClassName());
            ActivityController<X8MediaActivity> albumScreen = Robolectric.buildActivity(X8MediaActivity.class, album).setup();
            await(() -> X8MediaActivityTest.grid(albumScreen.get()).getItemCount() == 1, 10000);
            albumScreen.pause().stop().destroy();
        } finally {
            SPStoreManager.getInstance().saveInt("rc_key_c5", before);
        }
    }

    @Test
    public void rcTabKeySetToCameraSettingsOpensThemWhenTheControllerReportsItsPress() throws Exception {
        int before = SPStoreManager.getInstance().getInt("rc_key_c5", 5);
        try {
            assertEquals(View.GONE, activity.findViewById(R.id.rl_camera_settings).getVisibility());
            pressC5SetTo(1, "Camera settings");
            await(() -> activity.findViewById(R.id.rl_camera_settings).getVisibility() == View.VISIBLE, 3000);
        } finally {
            SPStoreManager.getInstance().saveInt("rc_key_c5", before);
        }
    }

    @Test
    public void generalTabImuCheckShowsTheImusAndRunsTheCheckOnTheAircraft() throws Exception {
        // On the ground (flight phase 1) the aircraft's heartbeat reports it ready for the check.
        standIn.roll = 30f;
        click(R.id.x8_ibtn_setting);
        click(R.id.img_general);
        click(R.id.ll_modify);
        // Gravity tilted 30 degrees to the right: accelerometer Y 4.9, Z 8.49 on both IMUs.
        await(() -> "4.9".equals(text(R.id.accel_y)) && "8.49".equals(text(R.id.accel2_z)) && "0.0".equals(text(R.id.gyro2_x))
                && activity.findViewById(R.id.btn_imu_check).isEnabled(), 4000);
        click(R.id.btn_imu_check);
        clickInLatestDialog(R.id.btn_right);
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking instanceof app.ui.LoadingDialog && checking.isShowing());
        await(() -> ShadowDialog.getLatestDialog() instanceof app.ui.ImuResultDialog, 8000);
        assertFalse(checking.isShowing());
        assertEquals(activity.getString(R.string.x8_fc_item_imu_normal),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        clickInLatestDialog(R.id.tv_sure);

        // An aircraft that never reports the check done: after 65 polls the check ends as failed.
        standIn.leaveUnanswered(4, 68);
        click(R.id.btn_imu_check);
        clickInLatestDialog(R.id.btn_right);
        idle(70000);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed instanceof app.ui.ImuResultDialog && failed.isShowing());
        assertEquals(activity.getString(R.string.x8_fc_item_imu_err), ((TextView) failed.findViewById(R.id.tv_message_two)).getText().toString());
        assertTrue(failed.findViewById(R.id.x8_imgv_imucheck_state).isShown());
    }

    /** The link drops: the general tab's find-drone screen shows where the aircraft was last. */
    @Test
    public void findDroneShowsTheAircraftsLastPositionAfterTheLinkDrops() throws Exception {
        SPStoreManager.getInstance().saveString("x8s21_drone_lost_coordinate", "");
        standIn.stop();
        // The top bar shows the coordinates once it learns the link dropped.
        await(() -> activity.findViewById(R.id.tv_top_disconnect_latlng).isShown(), 8000);
        click(R.id.x8_ibtn_setting);
        click(R.id.img_general);
        click(R.id.rl_find_drone);
        Intent find = shadowOf(activity).getNextStartedActivity();
        ActivityController<FindDroneActivity> findScreen = Robolectric.buildActivity(FindDroneActivity.class, find).setup();
        assertEquals(activity.getString(R.string.x8_lost_location) + standIn.latitude + "," + standIn.longitude,
                ((TextView) findScreen.get().findViewById(R.id.tv_lost_coordinate)).getText().toString());
        findScreen.pause().stop().destroy();
    }

    @Test
    public void channelTabShowsTheVideoLinkModeAndSendsAChange() throws Exception {
        // The aircraft's video link in quality mode (camera 2/149 {1}, read at 2/150).
        standIn.preset(CAMERA, 2, 149, new byte[]{1});
        click(R.id.x8_ibtn_setting);
        click(R.id.img_channel);
        com.briritor.app.x8p.widget.X8TabHost link = activity.findViewById(R.id.th_setting_transmission);
        await(() -> link.getSelectIndex() == 1, 4000);
        assertEquals(activity.getString(R.string.x8_channel_setting_transmission_quality_tip), text(R.id.tv_setting_transmission));
        ((android.view.ViewGroup) link).getChildAt(0).performClick();
        await(() -> standIn.receivedCount(2, 149) >= 1, 3000);
        assertArrayEquals(new byte[]{0}, standIn.storedValue(CAMERA, 2, 149));
        assertEquals(activity.getString(R.string.x8_channel_setting_transmission_fluent_tip), text(R.id.tv_setting_transmission));
        // Unanswered, the change goes back to the mode the aircraft has.
        standIn.leaveUnanswered(2, 149);
        ((android.view.ViewGroup) link).getChildAt(1).performClick();
        await(() -> standIn.receivedCount(2, 149) >= 2, 3000);
        await(() -> link.getSelectIndex() == 0, 8000);
        assertEquals(activity.getString(R.string.x8_channel_setting_transmission_fluent_tip), text(R.id.tv_setting_transmission));
    }

    @Test
    public void channelTabSweepDrawsWhileTheLinkChannelIsNotSweptYet() throws Exception {
        click(R.id.x8_ibtn_setting);
        click(R.id.img_channel);
        com.briritor.app.x8p.widget.FrequencySweepView sweep = shownView(activity.getWindow().getDecorView(), R.id.frequencySweepView);
        // Eight channels, the sweep so far covering the first three at -90 dBm; the link is on channel 6.
        int[] levels = new int[3 * 8];
        java.util.Arrays.fill(levels, -90);
        sweep.setData(levels, new short[]{1, 2, 3, 4, 5, 6, 7, 8});
        sweep.setFocusedChannel(6);
        android.graphics.Canvas canvas = new android.graphics.Canvas(Bitmap.createBitmap(sweep.getWidth(), sweep.getHeight(), Bitmap.Config.ARGB_8888));
        sweep.draw(canvas);
        // The swept channels' curve is drawn; the link's column, not swept yet, shows no level (the axis title is the last text).
        assertTrue(shadowOf(canvas).hasDrawnPath());
        assertEquals(activity.getString(R.string.x8_channel), shadowOf(canvas).getDrawnTextEvent(shadowOf(canvas).getTextHistoryCount() - 1).text);
        // Once the sweep reaches all eight, the link's column shows its level.
        int[] all = new int[8 * 8];
        java.util.Arrays.fill(all, -90);
        sweep.setData(all, new short[]{1, 2, 3, 4, 5, 6, 7, 8});
        canvas = new android.graphics.Canvas(Bitmap.createBitmap(sweep.getWidth(), sweep.getHeight(), Bitmap.Config.ARGB_8888));
        sweep.draw(canvas);
        assertEquals("-90", shadowOf(canvas).getDrawnTextEvent(shadowOf(canvas).getTextHistoryCount() - 1).text);
    }

    private String shownText(int id) {
        return ShownViews.shownText(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void compassCalibrationFromTheFcTabWalksItsStepsToSuccess() throws Exception {
        View decor = activity.getWindow().getDecorView();
        click(R.id.x8_ibtn_setting);
        click(R.id.img_fc);
        shownView(decor, R.id.btn_compass_calibration).performClick();
        idle(100);
        // On the ground the page offers its start: horizontal, vertical and last step as the aircraft samples them, then all done (FC 13/5 {0, 2, 0}).
        await(() -> shownView(decor, R.id.btn_compass_calibration).isEnabled(), 4000);
        shownView(decor, R.id.btn_compass_calibration).performClick();
        String success = activity.getString(R.string.x8_compass_result_success);
        await(() -> success.equals(shownText(R.id.tv_result_tip)), 6000);
        // The success shows as the all-done is sent; the aircraft takes it on its own thread.
        await(() -> java.util.Arrays.equals(new byte[]{0, 2, 0}, standIn.storedValue(FC, 13, 5)), 4000);
        assertTrue(standIn.receivedCount(13, 5) >= 4);
        assertArrayEquals(new byte[]{0, 2, 0}, standIn.storedValue(FC, 13, 5));
    }

    @Test
    public void gimbalTabTrimsTheHorizonAndRunsTheGimbalCalibration() throws Exception {
        int gimbal = ModuleId.MODULE_GIMBAL.ordinal();
        // Horizontal trim 1.5 degrees (a little-endian float set at 9/42, read at 9/43).
        standIn.preset(gimbal, 9, 42, java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putFloat(1.5f).array());
        View decor = activity.getWindow().getDecorView();
        click(R.id.x8_ibtn_setting);
        click(R.id.img_gimbal);
        shownView(decor, R.id.btn_horizontal_trim).performClick();
        idle(100);
        com.briritor.app.x8p.widget.X8HorizontalTrimView trim = shownView(decor, R.id.x8_horizontal_trim_view);
        await(() -> trim.getCurrValue() == 1.5f && trim.isEnabled(), 4000);
        // Released at three quarters of the scale: +5.0 degrees is sent.
        trim.layout(0, 0, 400, 40);
        trim.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 300, 20, 0));
        await(() -> java.nio.ByteBuffer.wrap(standIn.storedValue(gimbal, 9, 42)).order(java.nio.ByteOrder.LITTLE_ENDIAN).getFloat() == 5f, 4000);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(200);
        click(R.id.x8_ibtn_setting);
        click(R.id.img_gimbal);
        shownView(decor, R.id.btn_gimbal_calibration).performClick();
        idle(100);
        // Started (gimbal 9/50 {0}), its progress polled at 9/106 up to done.
        await(() -> shownView(decor, R.id.btn_start_calibration).isEnabled(), 4000);
        shownView(decor, R.id.btn_start_calibration).performClick();
        String done = activity.getString(R.string.x8_compass_result_success);
        await(() -> done.equals(shownText(R.id.tv_result_tip)), 6000);
        assertArrayEquals(new byte[]{0}, standIn.storedValue(gimbal, 9, 50));
    }

    @Test
    public void fcTabNightLampSwitchSendsTheNightLampModeAndAsksBeforeTurningItOff() throws Exception {
        click(R.id.x8_ibtn_setting);
        click(R.id.img_fc);
        com.briritor.widget.SwitchButton lamp = activity.findViewById(R.id.switch_button_night_lamp);
        assertFalse(lamp.getToggleOn());
        // On is night lamp mode 1 (FC 4/57); the switch follows the answer.
        lamp.performClick();
        await(() -> standIn.receivedCount(4, 57) >= 1 && lamp.getToggleOn(), 3000);
        assertArrayEquals(new byte[]{1}, standIn.storedValue(FC, 4, 57));
        // Off is asked, then sent as mode 2.
        lamp.performClick();
        clickInLatestDialog(R.id.btn_right);
        await(() -> standIn.receivedCount(4, 57) >= 2 && !lamp.getToggleOn(), 3000);
        assertArrayEquals(new byte[]{2}, standIn.storedValue(FC, 4, 57));
    }

    @Test
    public void rcTabParameterResetGivesTheCustomKeysTheirDefaults() throws Exception {
        int c4 = SPStoreManager.getInstance().getInt("rc_key_c4", 1);
        int c5 = SPStoreManager.getInstance().getInt("rc_key_c5", 5);
        int c6 = SPStoreManager.getInstance().getInt("rc_key_c6", 2);
        SPStoreManager.getInstance().saveInt("rc_key_c4", 3);
        try {
            click(R.id.x8_ibtn_setting);
            click(R.id.img_rc);
            click(R.id.x8_rc_btn_rest_params);
            clickInLatestDialog(R.id.btn_right);
            // Once the controller takes the reset (RC 0x0B/0x11 {1}), C4, C5 and C6 are back on 1, 5 and 2.
            String[] c4Functions = activity.getResources().getStringArray(R.array.x8s21_c4_func_array);
            await(() -> c4Functions[1].equals(text(R.id.btn_c4)), 4000);
            assertArrayEquals(new byte[]{1}, standIn.storedValue(ModuleId.MODULE_RC.ordinal(), 0x0B, 0x11));
            assertEquals(1, SPStoreManager.getInstance().getInt("rc_key_c4", 1));
            assertEquals(5, SPStoreManager.getInstance().getInt("rc_key_c5", 5));
            assertEquals(2, SPStoreManager.getInstance().getInt("rc_key_c6", 2));
        } finally {
            SPStoreManager.getInstance().saveInt("rc_key_c4", c4);
            SPStoreManager.getInstance().saveInt("rc_key_c5", c5);
            SPStoreManager.getInstance().saveInt("rc_key_c6", c6);
        }
    }

    @Test
    public void bottomBarShowsTheGimbalPitchRoundedHalfUp() throws Exception {
        // The gimbal reports -1.15 degrees (in hundredths); one decimal, half-up, is -1.2.
        standIn.gimbalPitch = -115;
        await(() -> "-1.2\u00b0".equals(text(R.id.tv_bottom_cloud)), 4000);
    }
}
