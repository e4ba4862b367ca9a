package app.midaro.ui;

import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.command.CommandBase.ModuleId;
import app.core2.DroneHub;
import app.state.AiMissionType;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;

/**
 * The X8D flight screen with the drone stand-in: its AI-fly button opens the AI menu, each item its
 * confirm page, and the confirms send their enter commands or open their execute pages.
 */
@RunWith(RobolectricTestRunner.class)
public class AiFlyMenuTest {
    private static final int FC = ModuleId.MODULE_FC.ordinal();
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;
    private ActivityController<X8sMainActivity> controller;
    private X8sMainActivity activity;

    @Before
    public void setUp() throws Exception {
        standIn = link.standIn;
        // In the air: the take-off/landing item offers landing.
        standIn.flightPhase = 3;
        // The camera's current parameters (camera 2/8): spot metering (2), so a tap on the video meters there.
        byte[] camera = new byte[42];
        camera[23] = 2;
        standIn.preset(ModuleId.MODULE_CAMERA.ordinal(), 2, 8, camera);
        // The screen's first-run guide was seen before: it would cover the screen.
        com.briritor.kernel.store.shared.SPStoreManager.getInstance().saveBoolean("guide_shown_x8p_guide", true);
        controller = Robolectric.buildActivity(X8sMainActivity.class).setup();
        activity = controller.get();
        await(() -> DroneHub.getInstance().getAircraft().isGpsEnabled(), 4000);
        // The flight check that opens on connecting is closed, as the pilot does.
        await(() -> activity.getToolPanel().isShowing(), 4000);
        click(R.id.x8d_tool_panel_close);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // The screen's status bar started the app-wide flight recorder (in the air); the flight ends here.
        config.AppConfig.getInstance().setFlightState(0);
        // The aircraft's modes as no heartbeat has set them (ATTI, manual).
        DroneHub.getInstance().getSensorState().setSignal(1, 1);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MidaRoPanel menu() throws Exception {
        java.lang.reflect.Field f = X8sMainActivity.class.getDeclaredField("midaRoPanel");
        f.setAccessible(true);
        return (MidaRoPanel) f.get(activity);
    }

    /** Opens the item's confirm page from the screen's AI-fly button, as the pilot does. */
    private ViewGroup openPage(int item) throws Exception {
        if (activity.findViewById(R.id.x8_rl_main_ai_fly_items) != null) {
            menu().resetAiItems();
        }
        click(R.id.imb_ai_fly);
        // Not idled: the heartbeat's item refresh may close a page (landing once landing-ready).
        activity.findViewById(item).performClick();
        return activity.findViewById(R.id.x8_main_ai_confirm_content);
    }

    @Test
    public void everyItemOfTheAiFlyButtonOpensItsConfirmPage() throws Exception {
        int[] items = {R.id.img_ai_take_land_off, R.id.img_ai_return_home, R.id.img_ai_point_to_point, R.id.img_ai_rout,
                R.id.img_ai_auto_photo, R.id.img_ai_follow, R.id.img_ai_surround_to_point, R.id.img_ai_fly_gravitation,
                R.id.img_ai_tripod, R.id.img_ai_aerial_photograph, R.id.img_ai_fixed_wing, R.id.img_ai_heading_lock,
                R.id.img_ai_screw, R.id.img_ai_sar};
        for (int item : items) {
            ViewGroup page = openPage(item);
            assertEquals(activity.getResources().getResourceEntryName(item), View.VISIBLE, page.getVisibility());
            assertTrue(page.getChildCount() > 0);
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.x8_rl_main_ai_fly_items).getVisibility());
        }
        // The gravitation item opens its own page (its tip is on by default).
        assertNotNull(openPage(R.id.img_ai_fly_gravitation).findViewById(R.id.btn_ai_gravitation_confirm_ok));
    }

    @Test
    public void landingTripodAerialAndFixedWingSendTheirEnterCommands() throws Exception {
        // The aircraft flies (flight phase 3, set up above), so the take-off/landing item is landing.
        await(() -> DroneHub.getInstance().getAircraft().isGyroNormal(), 3000);
        openPage(R.id.img_ai_take_land_off).findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        awaitStored(1, 21, new byte[]{3});
        openPage(R.id.img_ai_tripod).findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        awaitStored(3, 24, new byte[]{(byte) AiMissionType.AI_TTIPOD.ordinal(), 1});
        openPage(R.id.img_ai_aerial_photograph).findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        awaitStored(3, 24, new byte[]{(byte) AiMissionType.AI_AERIALPHOTOGRAPH.ordinal(), 1});
        openPage(R.id.img_ai_fixed_wing).findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        awaitStored(3, 24, new byte[]{(byte) AiMissionType.AI_FIXEDWING.ordinal(), 0});
    }

    private void awaitStored(int group, int id, byte[] expected) throws InterruptedException {
        await(() -> java.util.Arrays.equals(expected, standIn.storedValue(FC, group, id)), 4000);
    }

    @Test
    public void pointSurroundAndScrewConfirmsOpenTheirExecutePages() throws Exception {
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        int[] items = {R.id.img_ai_point_to_point, R.id.img_ai_surround_to_point, R.id.img_ai_screw};
        for (int item : items) {
            exec.removeAllViews();
            openPage(item).findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getResources().getResourceEntryName(item), 1, exec.getChildCount());
        }
    }

    /** AI fly tapped again while the menu slides out (300 ms): the menu stays with its items, and its close brings the button back. */
    @Test
    public void aiFlyTappedAgainDuringTheMenusCloseKeepsMenuAndButtonUsable() throws Exception {
        // GPS positioning: the heartbeat brings the items on.
        standIn.ctrlType = 2;
        click(R.id.imb_ai_fly);
        View follow = activity.findViewById(R.id.img_ai_follow);
        await(follow::isEnabled, 4000);
        // Frames paced by the clock, so that the slide-out takes its 300 ms.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        click(R.id.x8_rl_main_ai_fly_blank);
        click(R.id.imb_ai_fly);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        await(() -> follow.isShown() && follow.isEnabled(), 4000);
        click(R.id.x8_rl_main_ai_fly_blank);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertTrue(activity.findViewById(R.id.imb_ai_fly).isShown());
    }

    /** Accurate landing (switched on as the FC settings page does): its tip shows while the vision flags come. */
    @Test
    public void accurateLandingTipFollowsTheVisionFlags() throws Exception {
        // The x8d screen does not start the connection check itself (the x8p screen does).
        DroneHub.getInstance().startStatusPolling();
        View tip = activity.findViewById(R.id.x8h_accurateLanding_tip_close_view);
        app.control2.CommandSender.getInstance().openAccurateLanding((result, data) -> { });
        await(() -> tip.getVisibility() == View.VISIBLE, 4000);
        app.control2.CommandSender.getInstance().closeAccurateLanding((result, data) -> { });
        await(() -> tip.getVisibility() == View.GONE, 4000);
    }

    /** Confirms the open execute page's exit dialog (its right button). */
    private void confirmExitDialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.briritor.app.x8d.widget.DoubleButtonDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Return home: the page sets the return height, its OK flies home (VC mode 7); the execute page
     * follows the drone's control mode (its own back stays hidden), and the column's Return home
     * button, tapped by a finger, hands control back (VC mode 1).
     */
    @Test
    public void returnHomeSetsItsHeightFliesHomeAndExitsOnCommand() throws Exception {
        float before = DroneHub.getInstance().getAircraft().getReturnHomeHeight();
        ViewGroup page = openPage(R.id.img_ai_return_home);
        assertLaidOut(page.findViewById(R.id.rl_plus)).performClick();
        await(() -> standIn.receivedCount(4, 8) > 0, 4000);
        // One step is a metre more than the height the aircraft held (the bar starts at 30 m).
        byte[] height = standIn.storedValue(FC, 4, 8);
        assertEquals(Math.max(30, before) + 1, ByteBuffer.wrap(height).order(ByteOrder.LITTLE_ENDIAN).getFloat(height.length - 4), 0f);
        page.findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        awaitStored(1, 21, new byte[]{7});
        standIn.ctrlModel = 7;
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        await(() -> exec.findViewById(R.id.tv_take_land_return) != null, 4000);
        assertEquals(activity.getString(R.string.x8_ai_fly_return_home),
                ((TextView) exec.findViewById(R.id.tv_take_land_return)).getText().toString());
        tap(activity.findViewById(R.id.suspend_button));
        confirmExitDialog();
        awaitStored(1, 21, new byte[]{1});
        standIn.ctrlModel = 1;
        await(() -> exec.getChildCount() == 0, 4000);
        // Back home with the video big: no map tools lie over it.
        assertTrue(activity.getMapVideoController().isFullScreen());
        assertFalse(activity.findViewById(R.id.map_option_container).isShown());
        DroneHub.getInstance().getAircraft().setReturnHomeHeight(before);
    }

    /**
     * Point to point: its tips close; a map tap is the target; Next opens the speed page, whose +
     * step (1 m/s more than the 2 m/s it starts at) goes with the point (FC 3/52, speed in tenths last).
     */
    @Test
    public void pointToPointSpeedPageSendsItsStepWithThePoint() throws Exception {
        openPage(R.id.img_ai_point_to_point).findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        // The select-a-point tip closes from a finger on its Close; the small flag hides the mode's tip.
        View tip = exec.findViewById(R.id.img_ai_follow_tip);
        tap(assertLaidOut(tip.findViewById(R.id.tl_close)));
        assertFalse(tip.isShown());
        assertLaidOut(exec.findViewById(R.id.rl_flag_small)).performClick();
        assertFalse(exec.findViewById(R.id.img_ai_p2p_tip).isShown());
        com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) activity.getMapVideoController().getMapView().getView()).getMap();
        com.briritor.x8sdk.entity.FLatLng home = geo.CoordinateConverter.convert(standIn.latitude, standIn.longitude);
        map.getOnMapClickListener().onMapClick(new com.amap.api.maps.model.LatLng(home.latitude + 0.0009, home.longitude));
        View next = exec.findViewById(R.id.img_ai_follow_next);
        await(next::isEnabled, 4000);
        next.performClick();
        ViewGroup speedPage = exec.findViewById(R.id.x8_main_ai_point2point_next_content);
        assertLaidOut(speedPage.findViewById(R.id.rl_plus)).performClick();
        speedPage.findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        await(() -> standIn.receivedCount(3, 52) > 0, 4000);
        byte[] point = standIn.storedValue(FC, 3, 52);
        assertEquals(30, point[point.length - 1]);
    }

    /** Heading lock: OK (after its tip) enters the task; the execute page shows the drone's heading and exits on command. */
    @Test
    public void headingLockEntersShowsTheHeadingAndExits() throws Exception {
        ViewGroup page = openPage(R.id.img_ai_heading_lock);
        page.findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        page.findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        awaitStored(3, 24, new byte[]{(byte) AiMissionType.AI_HEADINGLOCK.ordinal(), 0});
        standIn.ctrlModel = 12;
        // The aircraft moves east: it reports heading 90.
        standIn.longitude += 0.0001;
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        await(() -> exec.findViewById(R.id.tv_lock_angle) != null
                && ((TextView) exec.findViewById(R.id.tv_lock_angle)).getText().toString().endsWith(": 90.0"), 4000);
        exec.findViewById(R.id.img_ai_follow_back).performClick();
        assertEquals("Exit heading lock?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        confirmExitDialog();
        awaitStored(3, 29, new byte[]{(byte) AiMissionType.AI_HEADINGLOCK.ordinal()});
        standIn.ctrlModel = 1;
        await(() -> exec.getChildCount() == 0, 4000);
    }

    /** SAR: its OK opens the search page, which stamps the map centre and the time once connected and closes on exit. */
    @Test
    public void sarStampsThePositionAndExits() throws Exception {
        openPage(R.id.img_ai_sar).findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        await(() -> exec.findViewById(R.id.tv_latlng) != null
                && ((TextView) exec.findViewById(R.id.tv_latlng)).getText().toString().contains(","), 4000);
        exec.findViewById(R.id.img_ai_follow_back).performClick();
        confirmExitDialog();
        assertEquals(0, exec.getChildCount());
    }

    /** The SAR screenshot's map snapshot: a map picture drawn 300 ms after the ask still reaches the callback. */
    @Test
    public void snapshotTakesAMapPictureThatComesLate() throws Exception {
        app.map.overlay2.MapInteractionView map = activity.getMapVideoController().getMapView();
        java.util.concurrent.atomic.AtomicReference<Object> got = new java.util.concurrent.atomic.AtomicReference<>();
        new app.map.SnapshotTask(activity, bitmap -> got.set(bitmap == null ? "none" : bitmap), 0).execute("");
        Thread.sleep(300);
        // The map, laid out as the small window shows it, draws its picture from then on, until
        // the snapshot's answer comes.
        await(() -> {
            map.getView().layout(0, 0, 320, 180);
            map.refresh();
            return got.get() != null;
        }, 4000);
        assertTrue(got.get() instanceof android.graphics.Bitmap);
    }

    /**
     * A finger through the screen's window from (x, y) on the video to "by" px right and down (0: a
     * tap); the window draws a frame after each touch, and a moved finger's box is taken from it.
     */
    private void drag(int x, int y, int by) {
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        activity.getMapVideoController().getVideoView().getX8AiTrackContainterView().getLocationInWindow(at);
        for (int[] touch : new int[][]{{0, 0}, {2, by}, {1, by}}) {
            long t = android.os.SystemClock.uptimeMillis();
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, touch[0], at[0] + x + touch[1], at[1] + y + touch[1], 0));
            window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * Drags a finger's box through the screen's window from (x, y) on the video, 150 px right and
     * down: it goes to the vision module (CV 0x0F/0x03) as that box, in 65535ths of the video.
     */
    private com.briritor.app.x8d.widget.X8TrackOverlayView drawBox(int x, int y) throws InterruptedException {
        com.briritor.app.x8d.widget.X8TrackOverlayView overlay = activity.getMapVideoController().getVideoView()
                .getX8AiTrackContainterView().getViewTrackOverlay();
        int boxes = standIn.receivedCount(0x0F, 0x03);
        drag(x, y, 150);
        await(() -> standIn.receivedCount(0x0F, 0x03) > boxes, 3000);
        ByteBuffer box = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN);
        for (int[] side : new int[][]{{x, overlay.getWidth()}, {y, overlay.getHeight()}, {150, overlay.getWidth()}, {150, overlay.getHeight()}}) {
            box.putShort((short) (int) (side[0] * 65535f / side[1]));
        }
        assertArrayEquals(box.put((byte) 1).array(), standIn.storedValue(ModuleId.MODULE_CV.ordinal(), 0x0F, 0x03));
        return overlay;
    }

    /**
     * Follow: the OK enters AI mode; once the vision module locks a target the follow page offers its
     * modes, GO starts following in the chosen one (parallel), and the exit leaves the task.
     */
    @Test
    public void followLocksATargetFollowsInTheChosenModeAndExits() throws Exception {
        // Avoidance on (FC 4/62, brake): its radar shows over the video.
        standIn.preset(FC, 4, 62, new byte[]{1});
        await(() -> DroneHub.getInstance().getAircraft().getAvoidMode() == 1, 4000);
        openPage(R.id.img_ai_follow).findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        awaitStored(3, 120, new byte[]{0, 0});
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        await(() -> exec.findViewById(R.id.layout_follow_type) != null, 4000);
        // The follow page opened with the video big: no map tools lie over it, and the metering marker
        // (spot metering, never tapped) stays hidden.
        assertFalse(activity.findViewById(R.id.map_option_container).isShown());
        assertFalse(activity.findViewById(R.id.x8_iv_interest_metering).isShown());
        // A tap and the drawn boxes on the follow page send no follow confirm (3/121), up to GO's start below.
        int confirms = standIn.receivedCount(3, 121);
        drag(150, 60, 0);
        // A finger's box dragged at either of two places on the video goes to the vision module.
        com.briritor.app.x8d.widget.X8TrackOverlayView overlay = drawBox(150, 60);
        drawBox(160, 100);
        // The vision module locks a target (CV 0x0F/0x26, confidence 30): the box is drawn where it reports.
        standIn.pushTracking(100, 100, 80, 60, 0, 30);
        await(() -> exec.findViewById(R.id.layout_follow_type).getVisibility() == View.VISIBLE, 4000);
        assertTrue(overlay.getTracking());
        // Each option and GO take their own finger: Parallel, then GO follows in that mode, and no
        // camera list (the right bar's) opens over the page.
        for (int control : new int[]{R.id.tv_follow, R.id.rb_parallel, R.id.tv_go_follow}) {
            tap(exec.findViewById(control));
        }
        assertFalse(activity.findViewById(R.id.x8d_camera_controls_close).isShown());
        int follow = AiMissionType.AI_FOLLOW_CONFIRM.ordinal();
        await(() -> standIn.receivedCount(3, 120) >= 4, 4000);
        awaitStored(3, 120, new byte[]{(byte) follow, 1});
        assertEquals(confirms, standIn.receivedCount(3, 121));
        // Following (mode 11): the page learns it on the next connected update, and then asks before leaving.
        standIn.ctrlModel = 11;
        await(() -> DroneHub.getInstance().getAircraft().getAiMode() == 11, 4000);
        long update = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > update, 3000);
        exec.findViewById(R.id.img_ai_follow_back).performClick();
        confirmExitDialog();
        awaitStored(3, 122, new byte[]{0});
        standIn.ctrlModel = 1;
        await(() -> exec.getChildCount() == 0, 4000);
        // Back in manual flight the video has its touches again: a drag sends no box (CV 15/3) and no
        // follow confirm (3/121), and a tap meters at its point (camera 2/71).
        int boxes = standIn.receivedCount(0x0F, 0x03);
        int modes = standIn.receivedCount(3, 121);
        int meters = standIn.receivedCount(2, 71);
        drag(150, 60, 150);
        drag(150, 60, 0);
        await(() -> standIn.receivedCount(2, 71) > meters, 3000);
        assertEquals(boxes, standIn.receivedCount(0x0F, 0x03));
        assertEquals(modes, standIn.receivedCount(3, 121));
        // The follow started and ended with the video big: the avoidance radar is still over it.
        assertTrue(org.robolectric.util.ReflectionHelpers.<View>getField(
                org.robolectric.util.ReflectionHelpers.getField(activity, "screenOverlay"), "radarView").isShown());
        // The small pane (the attitude ball's corner gives way to it) swaps map and video both ways:
        // the map tools come and go with the map, the take-off/return/AI column stays, and the
        // camera's bottom bar goes with the video and is back when the video is big again (the
        // follow is over once the aircraft reports manual mode).
        await(() -> DroneHub.getInstance().getAircraft().getAiMode() == 1, 4000);
        // Out of the follow with the video big, no map tools lie over it before any swap.
        assertFalse(activity.findViewById(R.id.map_option_container).isShown());
        tap(activity.findViewById(R.id.pose_ball_container));
        for (boolean mapBig : new boolean[]{true, false}) {
            tap(activity.findViewById(R.id.rl_switchscreen));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            assertEquals(!mapBig, activity.getMapVideoController().isFullScreen());
            assertEquals(mapBig, activity.findViewById(R.id.map_option_container).isShown());
            assertLaidOut(activity.findViewById(R.id.ll_takeoff_landing_midaro));
            assertEquals(!mapBig, activity.findViewById(R.id.main_bottom_parameter).isShown());
            // With the map big the map tools, the attitude button and the sonar's "Below" tip sit
            // above the bottom edge, clear of the top bar.
            for (int id : mapBig ? new int[]{R.id.map_option_container, R.id.map_switch_pose_ball_button, R.id.low_height_layout} : new int[0]) {
                View v = assertLaidOut(activity.findViewById(id));
                int[] at = new int[2];
                v.getLocationInWindow(at);
                assertTrue(at[1] >= activity.findViewById(R.id.main_top_bars).getBottom()
                        && at[1] + v.getHeight() <= activity.getWindow().getDecorView().getHeight());
            }
            // With the map big the sonar's tip (3.5 m) lies clear of the map tools, and with the
            // attitude ball brought back by its button each map tool takes its finger: layer,
            // location and home point open their rows, the compass closes them; the ball's tap
            // then gives its corner back to the card.
            if (mapBig) {
                android.graphics.Rect tools = new android.graphics.Rect(), sonar = new android.graphics.Rect();
                activity.findViewById(R.id.map_option_container).getGlobalVisibleRect(tools);
                activity.findViewById(R.id.low_height_layout).getGlobalVisibleRect(sonar);
                assertFalse(android.graphics.Rect.intersects(tools, sonar));
                tap(activity.findViewById(R.id.map_switch_pose_ball_button));
                assertLaidOut(activity.findViewById(R.id.pose_ball_container));
                assertLaidOut(activity.findViewById(R.id.low_height_layout));
                int[] rows = {R.id.maplayer_container, R.id.location_container, R.id.return_container};
                for (int[] tool : new int[][]{{R.id.maplayer_button, rows[0]}, {R.id.location_button, rows[1]}, {R.id.return_button, rows[2]}, {R.id.compass_button, 0}}) {
                    tap(activity.findViewById(tool[0]));
                    for (int row : rows) {
                        assertEquals(row == tool[1], activity.findViewById(row).isShown());
                    }
                }
                tap(activity.findViewById(R.id.pose_ball_container));
            }
        }
    }

    /** The follow on a landscape phone. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w731dp-h411dp-land")
    public void followOnALandscapePhoneLocksFollowsAndExits() throws Exception {
        followLocksATargetFollowsInTheChosenModeAndExits();
    }

    /**
     * The follow page lies over none of the screen's controls: its own tip close, modes, GO and
     * radio answer taps, and while following return and land ask their questions and the screen's
     * back leaves.
     */
    @Test
    public void followPageLeavesTheScreensControlsToAFinger() throws Exception {
        openPage(R.id.img_ai_follow).findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        await(() -> exec.findViewById(R.id.layout_follow_type) != null, 4000);
        tap(exec.findViewById(R.id.tl_close));
        assertFalse(exec.findViewById(R.id.content_tip).isShown());
        standIn.pushTracking(100, 100, 80, 60, 0, 30);
        await(() -> exec.findViewById(R.id.layout_follow_type).getVisibility() == View.VISIBLE, 4000);
        for (int control : new int[]{R.id.tv_follow, R.id.rb_parallel, R.id.tv_go_follow}) {
            tap(exec.findViewById(control));
        }
        int follow = AiMissionType.AI_FOLLOW_CONFIRM.ordinal();
        awaitStored(3, 120, new byte[]{(byte) follow, 1});
        // Following with GPS positioning: take-off/land is offered.
        standIn.ctrlModel = 11;
        standIn.ctrlType = 2;
        await(() -> DroneHub.getInstance().getAircraft().getAiMode() == 11, 4000);
        await(activity.findViewById(R.id.imb_x8_take_off_land)::isEnabled, 4000);
        // The page's shown controls lie beside the screen's back, landing, course reversal and column.
        for (int control : new int[]{R.id.ib_back, R.id.landing_button, R.id.course_reversal_button, R.id.ll_takeoff_landing_midaro}) {
            for (int own : new int[]{R.id.tv_follow, R.id.tv_surround, R.id.tv_go_follow, R.id.rg_follow_mode, R.id.img_ai_follow_back}) {
                android.graphics.Rect under = new android.graphics.Rect(), over = new android.graphics.Rect();
                activity.findViewById(control).getGlobalVisibleRect(under);
                exec.findViewById(own).getGlobalVisibleRect(over);
                assertFalse(activity.getResources().getResourceEntryName(own), android.graphics.Rect.intersects(under, over));
            }
        }
        for (int[] control : new int[][]{{R.id.imb_x8_ai_reture, R.string.x8_ai_fly_return_home_title},
                {R.id.imb_x8_take_off_land, R.string.x8_ai_fly_land_title}}) {
            android.app.Dialog before = ShadowDialog.getLatestDialog();
            tap(activity.findViewById(control[0]));
            android.app.Dialog question = ShadowDialog.getLatestDialog();
            assertTrue(activity.getResources().getResourceEntryName(control[0]), question != before);
            assertEquals(activity.getString(control[1]), ((TextView) question.findViewById(R.id.tv_title)).getText().toString());
            question.dismiss();
        }
        tap(exec.findViewById(R.id.rb_track));
        awaitStored(3, 120, new byte[]{(byte) follow, 0});
        tap(activity.findViewById(R.id.ib_back));
        assertTrue(activity.isFinishing());
    }

    /** A finger's tap through the screen's window at the middle of the view. */
    private void tap(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        dronestandin.ShownViews.fingerTap(v);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The control is shown with a size a finger can tap. */
    private View assertLaidOut(View control) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        return control;
    }

    /**
     * Auto photo: the OK enters AI mode and the page asks the selfie mode; once a target is locked its
     * settings page sends distance, angle, speed (one + step up) and type (3/60), then starts the
     * task; the exit ends it.
     */
    @Test
    public void autoPhotoSendsItsSettingsStartsAndExits() throws Exception {
        ViewGroup page = openPage(R.id.img_ai_auto_photo);
        assertLaidOut(page.findViewById(R.id.rl_ai_photo1)).performClick();
        page.findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        awaitStored(3, 120, new byte[]{0, 0});
        awaitStored(1, 21, new byte[]{(byte) app.flightmode.AircraftMode.VCM_SELFIE.ordinal()});
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        await(() -> exec.findViewById(R.id.img_ai_follow_next) != null, 4000);
        drawBox(100, 20);
        standIn.pushTracking(100, 100, 80, 60, 0, 30);
        await(() -> exec.findViewById(R.id.img_ai_follow_next).isEnabled(), 4000);
        exec.findViewById(R.id.img_ai_follow_next).performClick();
        // The speed is sent in tenths from 1 m/s: 10 + the bar's progress, which + steps by 10.
        int speed = ((com.briritor.app.x8s21.widget.X8SeekBarView) activity.findViewById(R.id.sb_speed)).getProgress();
        assertLaidOut(activity.findViewById(R.id.rl_speed_plus)).performClick();
        activity.findViewById(R.id.btn_ai_confirm_ok).performClick();
        awaitStored(3, 120, new byte[]{(byte) AiMissionType.AI_AUTO_PHOTO_CONFIRM.ordinal(), 0});
        byte[] values = standIn.storedValue(FC, 3, 60);
        assertEquals(7, values.length);
        assertEquals(10 + speed + 10, values[4]);
        assertEquals(1, values[5]);
        standIn.ctrlModel = 10;
        // Started (the start's reply taken): the countdown shows, and leaving now asks first.
        await(() -> exec.findViewById(R.id.img_ai_time).getVisibility() == View.VISIBLE, 4000);
        await(() -> DroneHub.getInstance().getAircraft().getAiMode() == 10, 4000);
        exec.findViewById(R.id.img_ai_follow_back).performClick();
        confirmExitDialog();
        awaitStored(3, 122, new byte[]{0});
        standIn.ctrlModel = 1;
        await(() -> exec.getChildCount() == 0, 4000);
    }

    /**
     * Line: the straight-line item opens the waypoint page, taps on the flight map add its points, and
     * GO uploads them with the settings (3/126) and starts the line (3/120); the exit stops it (3/122).
     */
    @Test
    public void lineTakesMapPointsUploadsStartsAndStops() throws Exception {
        ViewGroup page = openPage(R.id.img_ai_rout);
        page.findViewById(R.id.img_ai_straight_line_setting_point).performClick();
        page.findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) activity.getMapVideoController().getMapView().getView()).getMap();
        com.briritor.x8sdk.entity.FLatLng home = geo.CoordinateConverter.convert(standIn.latitude, standIn.longitude);
        map.getOnMapClickListener().onMapClick(new com.amap.api.maps.model.LatLng(home.latitude + 0.0009, home.longitude));
        // The new point's editor (its bar is the height above 5 m): a metre up (+) and the hover action (1).
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        ViewGroup editor = exec.findViewById(R.id.x8_main_ai_line_point_value_content);
        int height = 5 + ((android.widget.SeekBar) editor.findViewById(R.id.sb_value)).getProgress() + 1;
        assertLaidOut(editor.findViewById(R.id.rl_plus)).performClick();
        assertLaidOut(editor.findViewById(R.id.rl_ai_item2)).performClick();
        editor.findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        map.getOnMapClickListener().onMapClick(new com.amap.api.maps.model.LatLng(home.latitude + 0.0009, home.longitude + 0.0011));
        exec.findViewById(R.id.img_ai_follow_next).performClick();
        activity.findViewById(R.id.btn_ai_line_go).performClick();
        int line = AiMissionType.AI_LINE_CONFIRM.ordinal();
        awaitStored(3, 120, new byte[]{(byte) line, 0});
        // Two points after the 8-byte head; the first's altitude x10 and action follow its latitude and longitude.
        ByteBuffer points = ByteBuffer.wrap(standIn.storedValue(FC, 3, 126)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(2, points.get(0));
        assertEquals(height * 10, points.getShort(24));
        assertEquals(1, points.get(26));
        // The aircraft flies the line (mode 6), then leaves it when told; the page completes.
        standIn.ctrlModel = 6;
        await(() -> DroneHub.getInstance().getAircraft().getAiMode() == 6, 4000);
        exec.findViewById(R.id.img_ai_follow_back).performClick();
        confirmExitDialog();
        awaitStored(3, 122, new byte[]{(byte) line});
        standIn.ctrlModel = 1;
        await(() -> exec.getChildCount() == 0, 4000);
    }

    /** The aircraft orbits (mode 5) and gives its centre (3/86) before any orbit parameters (3/74): the surround page stays and asks again. */
    @Test
    public void surroundCentreBeforeTheOrbitParametersKeepsThePageAsking() throws Exception {
        standIn.preset(FC, 3, 86, ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN)
                .putDouble(standIn.latitude).putDouble(standIn.longitude).array());
        DroneHub.getInstance().getAircraft().setOrbitParams(null);
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        standIn.ctrlModel = 5;
        await(() -> standIn.receivedCount(3, 86) >= 2, 6000);
        assertEquals(1, exec.getChildCount());
        standIn.ctrlModel = 1;
        await(() -> DroneHub.getInstance().getAircraft().getAiMode() == 1, 4000);
    }
}
