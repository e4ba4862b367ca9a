package ai.mode.listener;

import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.core2.DroneHub;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;

/**
 * The X8P flight screen with the drone stand-in: its AI-fly button opens the AI list, each item its
 * confirm page, and the confirms open their execute pages.
 */
@RunWith(RobolectricTestRunner.class)
public class AiFlyEntryTest {
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;
    private ActivityController<X8sMainActivity> controller;
    private X8sMainActivity activity;

    @Before
    public void setUp() throws Exception {
        standIn = link.standIn;
        // The camera's current parameters (camera 2/8): spot metering (2), so a tap on the video meters there.
        byte[] camera = new byte[42];
        camera[23] = 2;
        standIn.preset(app.command.CommandBase.ModuleId.MODULE_CAMERA.ordinal(), 2, 8, camera);
        // The screen's first-run guide was seen before: it would cover the screen.
        SPStoreManager.getInstance().saveBoolean("guide_shown_x8p_guide", true);
        controller = Robolectric.buildActivity(X8sMainActivity.class).setup();
        activity = controller.get();
        await(() -> DroneHub.getInstance().getAircraft().isGpsEnabled(), 4000);
        // The inspection page that opens on start is closed with back.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // A line test's flown line leaves the line library again.
        long lineId = SPStoreManager.getInstance().getLong("lineId");
        if (lineId != 0) {
            X8GalbeVanPointInfoHelper.getIntance().deletelineId(lineId);
            SPStoreManager.getInstance().saveLong("lineId", 0);
        }
        controller.pause().stop().destroy();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the item's confirm page from the screen's AI-fly button, as the pilot does. */
    private ViewGroup openPage(int item) {
        click(R.id.imb_ai_fly);
        activity.findViewById(item).performClick();
        return activity.findViewById(R.id.x8_main_ai_confirm_content);
    }

    @Test
    public void everyItemOfTheAiFlyButtonOpensItsConfirmPage() {
        int[] items = {R.id.tv_ai_take_land_off, R.id.tv_ai_return_home, R.id.tv_ai_point_to_point, R.id.tv_ai_rout,
                R.id.tv_ai_auto_photo, R.id.tv_ai_follow, R.id.tv_ai_surround_to_point, R.id.tv_ai_fly_gravitation,
                R.id.tv_ai_tripod, R.id.tv_ai_aerial_photograph, R.id.tv_ai_fixed_wing, R.id.tv_ai_heading_lock,
                R.id.tv_ai_screw, R.id.tv_ai_sar};
        // The tip choice is stored: another test may have ticked "don't show again".
        app.settings.SettingsManager.getInstance().setGravitationTipEnabled(true);
        for (int item : items) {
            ViewGroup page = openPage(item);
            assertEquals(activity.getResources().getResourceEntryName(item), View.VISIBLE, page.getVisibility());
            assertTrue(page.getChildCount() > 0);
        }
    }

    /** Point to point, surround and screw start their execute pages (the modes entered by 3/24: confirmEnters). */
    @Test
    public void confirmsOpenTheirExecutePages() {
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        int[] items = {R.id.tv_ai_point_to_point, R.id.tv_ai_surround_to_point, R.id.tv_ai_screw};
        for (int item : items) {
            exec.removeAllViews();
            openPage(item).findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getResources().getResourceEntryName(item), 1, exec.getChildCount());
        }
    }

    /** SAR: its confirm opens the execute page; the zoom bar takes the camera's zoom (2/0x6C), the page the aircraft's position, and its exit dialog closes it. */
    @Test
    public void sarConfirmOpensItsExecutePageWithTheCameraZoom() throws Exception {
        standIn.preset(app.command.CommandBase.ModuleId.MODULE_CAMERA.ordinal(), 2, 0x6B, new byte[]{5});
        app.settings.SettingsManager.getInstance().setSarFlag(true);
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        exec.removeAllViews();
        openPage(R.id.tv_ai_sar).findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, exec.getChildCount());
        // The video on the full screen: the camera's zoom bar is shown, the map-type switch is not.
        assertTrue(exec.findViewById(R.id.sb_switch_camera_focus).isShown() && !exec.findViewById(R.id.img_ai_map_switch).isShown());
        com.briritor.app.x8p.widget.X8VerticalSeekBar zoom = exec.findViewById(R.id.verticalSeekBar);
        await(() -> zoom.getProcess() == 5, 4000);
        // The page marks where the aircraft is (its position push) and leaves through its exit dialog.
        android.widget.TextView where = exec.findViewById(R.id.tv_latlng);
        await(() -> where.getText().toString().equals(standIn.latitude + "," + standIn.longitude), 4000);
        exec.findViewById(R.id.img_ai_follow_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, exec.getChildCount());
    }

    /** Accurate landing (switched on as the FC settings page does): its tip shows while the vision flags come. */
    @Test
    public void accurateLandingTipFollowsTheVisionFlags() throws Exception {
        View tip = activity.findViewById(R.id.x8h_accurateLanding_tip_close_view);
        app.control2.CommandSender.getInstance().openAccurateLanding((result, data) -> { });
        await(() -> tip.getVisibility() == View.VISIBLE, 4000);
        app.control2.CommandSender.getInstance().closeAccurateLanding((result, data) -> { });
        await(() -> tip.getVisibility() == View.GONE, 4000);
    }

    /** Heading lock: its confirm enters the task (FC 3/24); the execute page shows the aircraft's heading, locks on confirm and leaves once the exit is accepted. */
    @Test
    public void headingLockPageShowsTheHeadingThenLocksAndExits() throws Exception {
        app.settings.SettingsManager.getInstance().setHeadingLockTipEnabled(false);
        ViewGroup exec = confirmEnters(R.id.tv_ai_heading_lock, app.state.AiMissionType.AI_HEADINGLOCK, 0);
        // The aircraft moves east: it reports heading 90 (the page starts at 60).
        standIn.longitude += 0.0001;
        android.widget.TextView angle = exec.findViewById(R.id.tv_lock_angle);
        await(() -> angle.getText().toString().endsWith(": 90.0"), 4000);
        // Lock the angle (FC 3/26 heading lock), then leave through the exit dialog (3/29).
        exec.findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        await(() -> standIn.receivedCount(3, 26) >= 1, 3000);
        exec.findViewById(R.id.img_ai_follow_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> exec.getChildCount() == 0, 4000);
        assertTrue(standIn.receivedCount(3, 29) >= 1);
    }

    /**
     * Point to point, by a finger in the air in GPS mode: with the card shown (the attitude ball's
     * tap), AI, Point to point, OK open the page with the video big; a tap at the card's place puts
     * the map big, where a tap within 1000 m of home is the target; a tap there again brings the
     * video back, whose Next opens the speed page (its + step) with the target's distance from the
     * aircraft (0.001 degrees north of it in the map's coordinates: 111 m); GO sends the point (FC
     * 3/52) and starts it (3/120).
     */
    @Test
    public void pointToPointNextOpensTheSpeedPage() throws Exception {
        app.settings.SettingsManager.getInstance().setShowPointConfirm(true);
        standIn.flightPhase = 3;
        standIn.ctrlType = 2;
        await(() -> DroneHub.getInstance().getAircraft().isGyroNormal() && DroneHub.getInstance().getAircraft().getMode() == 2, 3000);
        for (int id : new int[]{R.id.pose_ball_container, R.id.imb_ai_fly, R.id.tv_ai_point_to_point}) {
            fingerTap(dronestandin.ShownViews.shownView(activity.getWindow().getDecorView(), id));
        }
        // OK is enabled while the status reports say the mode can be flown: tapped again until the page opens, as a pilot would.
        View ok = activity.findViewById(R.id.x8_main_ai_confirm_content).findViewById(R.id.btn_ai_follow_confirm_ok);
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        await(() -> {
            fingerTap(ok);
            return exec.getChildCount() == 1;
        }, 10000);
        View mapView = activity.getMainPanelController().getMapView().getMapView();
        fingerTap(activity.findViewById(R.id.cv_map_video));
        assertTrue(mapView.isShown() && mapView.getParent() == activity.findViewById(R.id.rl_fullscreen));
        com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) mapView).getMap();
        com.briritor.x8sdk.entity.FLatLng home = geo.CoordinateConverter.convert(standIn.latitude, standIn.longitude);
        View next = exec.findViewById(R.id.img_ai_follow_next);
        // A tap is ignored until the drone's home is on the map (on a loaded host it may come later): tapped again, as a pilot would.
        await(() -> {
            map.getOnMapClickListener().onMapClick(new com.amap.api.maps.model.LatLng(home.latitude + 0.001, home.longitude));
            return next.isEnabled();
        }, 10000);
        fingerTap(activity.findViewById(R.id.cv_map_video));
        assertTrue(activity.getMainPanelController().getVideoView().isShown() && next.isShown());
        fingerTap(next);
        ViewGroup speedPage = exec.findViewById(R.id.x8_main_ai_point2point_next_content);
        assertEquals("+", ((android.widget.TextView) speedPage.findViewById(R.id.rl_plus)).getText().toString());
        assertEquals("111M", ((android.widget.TextView) speedPage.findViewById(R.id.tv_ai_follow_distance)).getText().toString());
        fingerTap(speedPage.findViewById(R.id.btn_ai_follow_confirm_ok));
        await(() -> standIn.receivedCount(3, 52) >= 1 && standIn.receivedCount(3, 120) >= 1, 10000);
    }

    private static void fingerTap(View v) {
        dronestandin.ShownViews.fingerTap(v);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Confirms the item's page: its enter command (FC 3/24 {task, value}) reaches the drone, then
     * the execute page opens.
     */
    private ViewGroup confirmEnters(int item, app.state.AiMissionType task, int value) throws InterruptedException {
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        openPage(item).findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        await(() -> standIn.receivedCount(3, 24) >= 1 && exec.getChildCount() == 1, 4000);
        assertArrayEquals(new byte[]{(byte) task.ordinal(), (byte) value},
                standIn.storedValue(app.command.CommandBase.ModuleId.MODULE_FC.ordinal(), 3, 24));
        return exec;
    }

    @Test
    public void tripodConfirmEntersTheTripodTask() throws Exception {
        app.settings.SettingsManager.getInstance().setTripodTipEnabled(true);
        confirmEnters(R.id.tv_ai_tripod, app.state.AiMissionType.AI_TTIPOD, 1);
    }

    @Test
    public void aerialPhotoConfirmEntersItsTask() throws Exception {
        app.settings.SettingsManager.getInstance().setShowTip(true);
        confirmEnters(R.id.tv_ai_aerial_photograph, app.state.AiMissionType.AI_AERIALPHOTOGRAPH, 1);
    }

    /** Fixed wing: its confirm enters the task; its exit dialog leaves it (FC 3/29) and closes the page. */
    @Test
    public void fixedWingConfirmEntersItsTaskAndItsExitLeavesIt() throws Exception {
        app.settings.SettingsManager.getInstance().setShowFixedWingTip(true);
        ViewGroup exec = confirmEnters(R.id.tv_ai_fixed_wing, app.state.AiMissionType.AI_FIXEDWING, 0);
        exec.findViewById(R.id.img_ai_follow_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> standIn.receivedCount(3, 29) >= 1 && exec.getChildCount() == 0, 4000);
    }

    /**
     * Surround in the air: "set dot" takes the aircraft's place as the centre; flown 22 m away the
     * page shows the radius, and "set dot" again sends the centre (FC 3/68).
     */
    @Test
    public void surroundSetDotThenFlyingOutSendsTheCentre() throws Exception {
        app.settings.SettingsManager.getInstance().setSurroundFlag(false);
        standIn.flightPhase = 3;
        click(R.id.imb_ai_fly);
        click(R.id.tv_ai_surround_to_point);
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        exec.findViewById(R.id.img_ai_set_dot).performClick();
        android.widget.TextView radius = exec.findViewById(R.id.tv_ai_radius);
        standIn.latitude += 0.0002;
        await(() -> radius.getText().toString().contains("22"), 4000);
        exec.findViewById(R.id.img_ai_set_dot).performClick();
        await(() -> standIn.receivedCount(3, 68) >= 1, 4000);
    }

    /** A finger's touch at (x, y) on the screen, through the activity's window. */
    private void touch(int action, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Draws a box round the subject on the video, as the pilot's finger does: the attitude ball's tap
     * shows the video, then the finger drags through the screen's window from (x, y) on the video
     * 150 px right and down.
     */
    private com.briritor.app.x8p.widget.X8TrackOverlayView drawBox(int x, int y) {
        click(R.id.pose_ball_container);
        com.briritor.app.x8p.widget.X8TrackOverlayView overlay = activity.getMainPanelController().getVideoView()
                .getX8AiTrackContainterView().getViewTrackOverlay();
        int[] at = new int[2];
        overlay.getLocationInWindow(at);
        touch(android.view.MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y);
        touch(android.view.MotionEvent.ACTION_MOVE, at[0] + x + 150, at[1] + y + 150);
        // The moved finger redraws the box (the frame the view draws).
        overlay.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        touch(android.view.MotionEvent.ACTION_UP, at[0] + x + 150, at[1] + y + 150);
        return overlay;
    }

    /** The camera bar's Set and mode buttons, which stay off while an AI flow runs. */
    private boolean cameraButtonsEnabled() {
        return activity.findViewById(R.id.x8p_right_camera_setting).isEnabled()
                && activity.findViewById(R.id.x8p_right_switch).isEnabled();
    }

    /**
     * Follow in the air, from the map on the full screen: the mode's OK opens the follow page over
     * the video, now on the full screen; a box drawn round the subject goes to the vision module (CV
     * 0x0F/0x03), and its tracking report (confidence 30) enables GO.
     */
    private View startFollow(int modeItem) throws Exception {
        standIn.flightPhase = 3;
        activity.getMainPanelController().showFullscreen();
        openPage(R.id.tv_ai_follow).findViewById(modeItem).performClick();
        activity.findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getMainPanelController().isFullscreen());
        View go = activity.findViewById(R.id.rl_x8_ai_excute).findViewById(R.id.tv_go_follow);
        assertTrue(go.isShown() && !go.isEnabled() && !cameraButtonsEnabled());
        // A box dragged at either of two places on the video goes to the vision module as that box.
        for (int[] place : new int[][]{{60, 130}, {150, 170}}) {
            int boxes = standIn.receivedCount(0x0F, 0x03);
            View video = drawBox(place[0], place[1]);
            await(() -> standIn.receivedCount(0x0F, 0x03) > boxes, 3000);
            java.nio.ByteBuffer box = java.nio.ByteBuffer.allocate(9).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            for (int[] side : new int[][]{{place[0], video.getWidth()}, {place[1], video.getHeight()},
                    {150, video.getWidth()}, {150, video.getHeight()}}) {
                box.putShort((short) (int) (side[0] * 65535f / side[1]));
            }
            assertArrayEquals(box.put((byte) 1).array(),
                    standIn.storedValue(app.command.CommandBase.ModuleId.MODULE_CV.ordinal(), 0x0F, 0x03));
        }
        await(() -> {
            standIn.pushTracking(20000, 18000, 10000, 18000, 1, 30);
            return go.isEnabled();
        }, 4000);
        return go;
    }

    /** Follow, normal then parallel: GO starts it in that mode (FC 3/120), its exit dialog leaves it (3/122), the camera buttons and the video's taps come back. */
    @Test
    public void followRunsInThePickedModeAndItsExitGivesTheCameraButtonsBack() throws Exception {
        app.settings.SettingsManager.getInstance().setFollowNormalTipEnabled(true);
        app.settings.SettingsManager.getInstance().setFollowParallelTipEnabled(true);
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        int[][] modes = {{R.id.rl_ai_follow_normal, 0}, {R.id.rl_ai_follow_parallel, 1}};
        for (int[] mode : modes) {
            startFollow(mode[0]).performClick();
            byte[] start = {(byte) app.state.AiMissionType.AI_FOLLOW_CONFIRM.ordinal(), (byte) mode[1]};
            await(() -> java.util.Arrays.equals(start, standIn.storedValue(app.command.CommandBase.ModuleId.MODULE_FC.ordinal(), 3, 120)), 3000);
            standIn.ctrlModel = 11;
            await(() -> DroneHub.getInstance().getAircraft().getAiMode() == 11, 4000);
            int exits = standIn.receivedCount(3, 122);
            exec.findViewById(R.id.img_ai_follow_back).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
            await(() -> standIn.receivedCount(3, 122) > exits && exec.getChildCount() == 0, 4000);
            standIn.ctrlModel = 1;
            await(() -> DroneHub.getInstance().getAircraft().getAiMode() == 1 && cameraButtonsEnabled(), 4000);
        }
        // Back in manual flight the video has its touches again: a drag sends no box (CV 15/3) and a
        // tap meters at its point (camera 2/71).
        int boxes = standIn.receivedCount(0x0F, 0x03);
        int meters = standIn.receivedCount(2, 71);
        int[] at = new int[2];
        drawBox(150, 60).getLocationInWindow(at);
        touch(android.view.MotionEvent.ACTION_DOWN, at[0] + 150, at[1] + 60);
        touch(android.view.MotionEvent.ACTION_UP, at[0] + 150, at[1] + 60);
        await(() -> standIn.receivedCount(2, 71) > meters, 3000);
        assertEquals(boxes, standIn.receivedCount(0x0F, 0x03));
    }

    /** A GO the drone leaves unanswered is refused: the page stays, not following, so back closes it at once and the camera buttons come back. */
    @Test
    public void aRefusedFollowCancelledGivesTheCameraButtonsBack() throws Exception {
        app.settings.SettingsManager.getInstance().setFollowNormalTipEnabled(true);
        standIn.leaveUnanswered(3, 120);
        View go = startFollow(R.id.rl_ai_follow_normal);
        go.performClick();
        // Sent and resent five times, 500 ms apart; the next 500 ms report it refused.
        await(() -> standIn.receivedCount(3, 120) == 6, 6000);
        long refused = System.currentTimeMillis() + 800;
        await(() -> System.currentTimeMillis() > refused, 2000);
        assertTrue(go.isShown() && !cameraButtonsEnabled());
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        exec.findViewById(R.id.img_ai_follow_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, exec.getChildCount());
        await(this::cameraButtonsEnabled, 3000);
    }

    /** Auto photo: a box drawn round the target goes to the vision module, whose tracking reports draw it and open the next step. */
    @Test
    public void autoPhotoPageTracksTheDrawnTargetThenLeaves() throws Exception {
        app.settings.SettingsManager.getInstance().setShowPhoto1Tip(false);
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        exec.removeAllViews();
        openPage(R.id.tv_ai_auto_photo).findViewById(R.id.rl_ai_photo1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, exec.getChildCount());
        View next = exec.findViewById(R.id.img_ai_follow_next);
        assertFalse(next.isEnabled());
        // The gimbal's pitch (-30 hundredths of a degree) as the aircraft reports it.
        android.widget.TextView pitch = exec.findViewById(R.id.tv_cloud);
        await(() -> pitch.getText().toString().startsWith("-0.3"), 4000);
        com.briritor.app.x8p.widget.X8TrackOverlayView overlay = drawBox(60, 130);
        await(() -> standIn.receivedCount(0x0F, 0x03) >= 1, 3000);
        // The vision module tracks it (confidence 30): the box is drawn and the next step opens.
        await(() -> {
            standIn.pushTracking(20000, 18000, 10000, 18000, 1, 30);
            return next.isEnabled();
        }, 4000);
        assertTrue((boolean) org.robolectric.util.ReflectionHelpers.getField(overlay, "tracking"));
        // Next slides in the photo settings (their confirm) in the next-page container.
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup settings = exec.findViewById(R.id.x8_main_ai_auto_photo_next_content);
        assertTrue(settings.findViewById(R.id.btn_ai_confirm_ok).isShown());
        exec.findViewById(R.id.img_ai_follow_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, exec.getChildCount());
    }

    /** Gravitation: the drawn target enables its setup, whose parameters (FC 3/116) start the mode; its exit dialog stops it. */
    @Test
    public void gravitationPageStartsOnTheTrackedTargetAndStops() throws Exception {
        app.settings.SettingsManager.getInstance().setGravitationTipEnabled(false);
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        exec.removeAllViews();
        click(R.id.imb_ai_fly);
        click(R.id.tv_ai_fly_gravitation);
        assertEquals(1, exec.getChildCount());
        View next = exec.findViewById(R.id.img_ai_gravitation_follow_next);
        assertFalse(next.isEnabled());
        // The page's tip lies over the video until it is closed.
        exec.findViewById(R.id.tl_close).performClick();
        drawBox(60, 130);
        assertTrue(next.isEnabled());
        await(() -> standIn.receivedCount(0x0F, 0x03) >= 1, 3000);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The setup: the 5 s timelapse tab; Advanced swaps it for the distance and height rows, whose
        // + steps and the counter-clockwise tab are saved.
        View setting = exec.findViewById(R.id.rl_gravitation_excute_setting);
        View advanced = exec.findViewById(R.id.ll_gravitation_excute_advanced_setting);
        assertFalse(exec.findViewById(R.id.btn_ai_gravitation_excute_save).isShown());
        ((ViewGroup) exec.findViewById(R.id.x8_ai_gravitation_excute_videotape)).getChildAt(1).performClick();
        click(R.id.btn_ai_gravitation_excute_advanced_setting);
        assertTrue(advanced.isShown() && !setting.isShown());
        View levelPlus = exec.findViewById(R.id.rl_ai_gravitation_excute_level_plus);
        assertTrue(levelPlus.getWidth() > 0 && levelPlus.getHeight() > 0);
        levelPlus.performClick();
        click(R.id.rl_ai_gravitation_excute_heigth_plus);
        ((ViewGroup) exec.findViewById(R.id.x8_ai_gravitation_excute_rotate)).getChildAt(1).performClick();
        click(R.id.btn_ai_gravitation_excute_save);
        assertTrue(setting.isShown() && !advanced.isShown());
        exec.findViewById(R.id.btn_ai_gravitation_excute_ok).performClick();
        await(() -> next.getVisibility() == View.GONE && exec.findViewById(R.id.btn_ai_gravitation_excute_ok) == null, 4000);
        // Parameters set (3/116: direction, speed, distance 20 + 1, height 5 + 1, ..., auto video)
        // and read back (3/118), then the start (3/120); a reply late on a loaded host brings the
        // app's resend of the same command, so the bodies are checked, not the counts.
        int fc = app.command.CommandBase.ModuleId.MODULE_FC.ordinal();
        assertArrayEquals(new byte[]{1, 1, 21, 6, 10, 70, 1}, standIn.storedValue(fc, 3, 116));
        assertArrayEquals(new byte[]{(byte) app.state.AiMissionType.AI_FLY_GRAVITATION.ordinal(), 0}, standIn.storedValue(fc, 3, 120));
        // The 5 s timelapse tab set the camera as its Record mode -> Timelapse -> 5s does (2/101, 2/77).
        int camera = app.command.CommandBase.ModuleId.MODULE_CAMERA.ordinal();
        await(() -> standIn.storedValue(camera, 2, 77) != null, 3000);
        assertArrayEquals(new byte[]{3}, standIn.storedValue(camera, 2, 101));
        assertArrayEquals(new byte[]{1}, standIn.storedValue(camera, 2, 77));
        exec.findViewById(R.id.img_ai_gravitation_follow_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> exec.getChildCount() == 0, 4000);
        assertTrue(standIn.receivedCount(3, 122) >= 1);
    }

    /** The line item's confirm, the line type given and its tip's OK: the waypoint-line page. */
    private ViewGroup openLinePage(int type) {
        ViewGroup page = openPage(R.id.tv_ai_rout);
        page.findViewById(type).performClick();
        page.findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.rl_x8_ai_excute);
    }

    /**
     * From the line item's straight-line confirm: the waypoint-line page; map taps add its points
     * (a tap over 1000 m from the stand-in's home adds none); GO on its settings page, with the
     * cycles and buttons given, sends the points (3/126) and the line's start (3/120) to the drone.
     */
    private ViewGroup startLine(int cycles, int... buttons) throws Exception {
        app.settings.SettingsManager.getInstance().setShowStraightLineTip(true);
        ViewGroup exec = openLinePage(R.id.img_ai_straight_line_setting_point);
        View next = exec.findViewById(R.id.img_ai_follow_next);
        assertTrue(next.getVisibility() == View.VISIBLE && !next.isEnabled());

        com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) activity.getMainPanelController().getMapView()
                .getMapView()).getMap();
        com.briritor.x8sdk.entity.FLatLng home = geo.CoordinateConverter.convert(22.5406, 113.9425);
        for (double north : new double[]{0.05, 0.001, 0.002}) {
            map.getOnMapClickListener().onMapClick(new com.amap.api.maps.model.LatLng(home.latitude + north, home.longitude));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        // Each new point opens its editor in place of the one still open.
        closeEditorByItsOk(exec);
        assertEquals(2, activity.getMainPanelController().getMapView().getLineView().getSelectedPoints().size());
        assertTrue(next.isEnabled());
        return flyTheLine(exec, cycles, buttons);
    }

    /**
     * Next on the line page with its two points, then on its settings page, by a finger through the
     * window, the cycles bar at the cycles given, the buttons given (cycle mode, end action) and GO.
     */
    private ViewGroup flyTheLine(ViewGroup exec, int cycles, int... buttons) throws Exception {
        exec.findViewById(R.id.img_ai_follow_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ViewGroup page = exec.findViewById(R.id.x8_main_ai_line_point_value_content);
        android.widget.SeekBar bar = exec.findViewById(R.id.sb_ai_line_cycle);
        dronestandin.ShownViews.dragIntoView(page, bar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * cycles / 10f;
        touch(android.view.MotionEvent.ACTION_DOWN, x, at[1] + bar.getHeight() / 2f);
        touch(android.view.MotionEvent.ACTION_UP, x, at[1] + bar.getHeight() / 2f);
        assertEquals(String.valueOf(cycles), ((android.widget.TextView) exec.findViewById(R.id.tv_ai_line_cycle_value)).getText().toString());
        for (int id : buttons) {
            android.widget.CompoundButton button = exec.findViewById(id);
            dronestandin.ShownViews.dragIntoView(page, button);
            dronestandin.ShownViews.fingerTap(button);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(button.isChecked());
        }
        View go = exec.findViewById(R.id.btn_ai_line_go);
        dronestandin.ShownViews.dragIntoView(page, go);
        int starts = standIn.receivedCount(3, 120);
        dronestandin.ShownViews.fingerTap(go);
        // Started (3/120) and running (the page's flag, shown once the start is taken) before the drone flies it.
        await(() -> standIn.receivedCount(3, 120) > starts && exec.findViewById(R.id.rl_flag_small).isShown(), 4000);
        assertEquals(2, standIn.storedValue(app.command.CommandBase.ModuleId.MODULE_FC.ordinal(), 3, 126)[0]);
        assertEquals(app.state.AiMissionType.AI_LINE_CONFIRM.ordinal(),
                standIn.storedValue(app.command.CommandBase.ModuleId.MODULE_FC.ordinal(), 3, 120)[0]);
        // Running: the editing controls are gone.
        await(() -> exec.findViewById(R.id.img_ai_line_delete).getVisibility() == View.GONE, 2000);
        return exec;
    }

    /**
     * The line page's one open point editor: its OK, laid out with a height and dragged into view,
     * closes it at a finger's tap through the window.
     */
    private void closeEditorByItsOk(ViewGroup exec) throws InterruptedException {
        ViewGroup editor = exec.findViewById(R.id.x8_main_ai_line_point_value_content);
        assertEquals(1, editor.getChildCount());
        View ok = editor.findViewById(R.id.btn_ai_follow_confirm_ok);
        assertTrue(ok.isShown() && ok.getHeight() > 0);
        dronestandin.ShownViews.dragIntoView(editor, ok);
        dronestandin.ShownViews.fingerTap(ok);
        await(() -> editor.getChildCount() == 0, 2000);
    }

    /**
     * The started line is in the line library; the running page takes the heartbeat (vision on, CV
     * 0x0F/0x21); back, confirmed, stops the line (3/122).
     */
    @Test
    public void lineConfirmOpensTheLinePageWhoseGoSendsTheLine() throws Exception {
        ViewGroup exec = startLine(0);
        // The flown line went into the line library with its two points.
        long lineId = SPStoreManager.getInstance().getLong("lineId");
        int mapKind = X8GalbeVanPointInfoHelper.getIntance().getLineInfoById(lineId).getMapType();
        assertEquals(2, X8GalbeVanPointInfoHelper.getIntance().getLatlngByLineId(mapKind, lineId).size());
        await(() -> standIn.receivedCount(0x0F, 0x21) >= 1, 4000);
        exec.findViewById(R.id.img_ai_follow_back).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> standIn.receivedCount(3, 122) >= 1 && exec.getChildCount() == 0, 4000);

        // The line item's library: the line it hands back (request 1000001) opens the page with its points.
        boolean historyTip = app.settings.SettingsManager.getInstance().isShowLineHistoryTip();
        app.settings.SettingsManager.getInstance().setShowLineHistoryTip(false);
        openPage(R.id.tv_ai_rout).findViewById(R.id.img_ai_line_history).performClick();
        app.settings.SettingsManager.getInstance().setShowLineHistoryTip(historyTip);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("id", lineId));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.getMainPanelController().getMapView().getLineView().getSelectedPoints().size());
        assertTrue(exec.findViewById(R.id.img_ai_follow_next).isEnabled());
    }

    /**
     * Camera waypoints, in the air: each Add, after the stand-in has flown on and up, takes the
     * aircraft's place and height as a point and opens the camera-point editor, whose OK closes it;
     * the two points fly.
     */
    @Test
    public void cameraWaypointsTakenInFlightAreEditedAndFlown() throws Exception {
        standIn.flightPhase = 3;
        app.settings.SettingsManager.getInstance().setShowFlyPointTip(true);
        ViewGroup exec = openLinePage(R.id.img_ai_fly_point);
        for (int p = 1; p <= 2; p++) {
            double north = standIn.homeLatitude + 0.0002 * p;
            standIn.latitude = north;
            standIn.height = 40 + 20 * p;
            await(() -> Math.abs(DroneHub.getInstance().getAircraftState().getLatitude() - north) < 1e-7
                    && DroneHub.getInstance().getAircraftState().getHeight() == standIn.height, 4000);
            dronestandin.ShownViews.fingerTap(exec.findViewById(R.id.rl_ai_line_add));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            closeEditorByItsOk(exec);
        }
        flyTheLine(exec, 0);
        // The map correction is on: the points go out in the drone's WGS-84, where it was, within a metre.
        java.nio.ByteBuffer sent = java.nio.ByteBuffer.wrap(standIn.storedValue(app.command.CommandBase.ModuleId.MODULE_FC.ordinal(),
                3, 126)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (int p = 1; p <= 2; p++) {
            assertEquals(standIn.homeLatitude + 0.0002 * p, sent.getDouble(8 + (p - 1) * 19), 8e-6);
            assertEquals(standIn.longitude, sent.getDouble(16 + (p - 1) * 19), 8e-6);
            assertEquals((40 + 20 * p) * 10, sent.getShort(24 + (p - 1) * 19));
        }
    }

    /**
     * A curve line's point, tapped on the map, and an interest point, whose flag the finger drags
     * onto the map, open their editors, which their OK closes; on a landscape phone. The line page
     * hears the card's swaps, by a finger: while edited, the interest flag shows with the map big
     * only; flown, the vision toggle shows with the video big only, its tap turns vision off and on
     * (CV 0x0F/0x21), and with vision off a left fling on the video enters full screen and a right
     * one leaves.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w731dp-h411dp-land")
    public void curvePointAndInterestPointEditorsCloseByTheirOk() throws Exception {
        curveLineHearsTheSwaps();
    }

    @Test
    public void curveLineHearsTheSwapsAtTheDefaultSize() throws Exception {
        curveLineHearsTheSwaps();
    }

    private void curveLineHearsTheSwaps() throws Exception {
        app.settings.SettingsManager.getInstance().setShowCurveTip(true);
        ViewGroup exec = openLinePage(R.id.img_ai_curve_setting_point);
        com.briritor.x8sdk.entity.FLatLng home = geo.CoordinateConverter.convert(22.5406, 113.9425);
        ((com.amap.api.maps.MapView) activity.getMainPanelController().getMapView().getMapView()).getMap()
                .getOnMapClickListener().onMapClick(new com.amap.api.maps.model.LatLng(home.latitude + 0.001, home.longitude));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        closeEditorByItsOk(exec);
        View flag = exec.findViewById(R.id.img_interest_point);
        int[] at = new int[2];
        flag.getLocationInWindow(at);
        touch(android.view.MotionEvent.ACTION_DOWN, at[0] + flag.getWidth() / 2f, at[1] + flag.getHeight() / 2f);
        touch(android.view.MotionEvent.ACTION_MOVE, at[0] - 100, at[1] - 60);
        touch(android.view.MotionEvent.ACTION_UP, at[0] - 100, at[1] - 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        closeEditorByItsOk(exec);

        // The attitude ball's tap brings the card; its swaps: the video big hides the flag, the map big shows it.
        dronestandin.ShownViews.fingerTap(activity.findViewById(R.id.pose_ball_container));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        for (boolean mapBig : new boolean[]{false, true}) {
            swapByTheCard(mapBig);
            assertEquals(mapBig, exec.isShown() && flag.isShown());
        }
        ((com.amap.api.maps.MapView) activity.getMainPanelController().getMapView().getMapView()).getMap()
                .getOnMapClickListener().onMapClick(new com.amap.api.maps.model.LatLng(home.latitude + 0.002, home.longitude));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        closeEditorByItsOk(exec);
        flyTheLine(exec, 0);
        View toggle = exec.findViewById(R.id.img_vc_targgle);
        int cv = app.command.CommandBase.ModuleId.MODULE_CV.ordinal();
        // Vision on: the line's start and its first state update each open it.
        await(() -> standIn.receivedCount(0x0F, 0x21) >= 2 && toggle.isSelected(), 4000);
        assertFalse(toggle.isShown());
        swapByTheCard(false);
        assertTrue(toggle.isShown());
        for (int on : new int[]{0, 1}) {
            dronestandin.ShownViews.fingerTap(toggle);
            await(() -> standIn.storedValue(cv, 0x0F, 0x21)[0] == on && toggle.isSelected() == (on == 1), 4000);
            if (on == 0) {
                View video = activity.findViewById(R.id.rl_fullscreen);
                dronestandin.ShownViews.fingerFling(video, -150);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                assertFalse(activity.findViewById(R.id.main_top_bars).isShown());
                dronestandin.ShownViews.fingerFling(video, 150);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                assertTrue(activity.findViewById(R.id.main_top_bars).isShown());
            }
        }
        swapByTheCard(true);
        assertEquals(View.GONE, toggle.getVisibility());
    }

    /** A finger's tap on the card swaps map and video: the map big, or the video. */
    private void swapByTheCard(boolean mapBig) {
        dronestandin.ShownViews.fingerTap(activity.findViewById(R.id.rl_switchscreen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(mapBig, !activity.getMainPanelController().isFullscreen());
    }

    /**
     * The drone leaving the line mode (6 -> 1) ends a pass: with a cycle left the line is sent again,
     * then it ends. Back and forth with return home, set by finger: the line goes out with return
     * home as its end action (3/126), its second pass reversed, its third in order again; the pilot
     * leaves it there. A line set up after it flies its own cycle and mode.
     */
    @Test
    public void aLineWithACycleLeftFliesAgainThenEnds() throws Exception {
        ViewGroup exec = startLine(1, R.id.rb_ai_line_cycle_back, R.id.rb_ai_line_end_return);
        int fc = app.command.CommandBase.ModuleId.MODULE_FC.ordinal();
        byte[] out = standIn.storedValue(fc, 3, 126), back = out.clone();
        assertEquals(1, out[6]);
        for (int p = 0; p < 2; p++) {
            System.arraycopy(out, 8 + p * 19, back, 8 + (1 - p) * 19, 19);
        }
        for (byte[] pass : new byte[][]{back, out}) {
            flyLinePass();
            await(() -> java.util.Arrays.equals(pass, standIn.storedValue(fc, 3, 126)), 4000);
            assertEquals(1, exec.getChildCount());
        }
        // Left midway by a finger: back, and the exit dialog's confirm.
        dronestandin.ShownViews.fingerTap(exec.findViewById(R.id.img_ai_follow_back));
        shadowOf(Looper.getMainLooper()).idle();
        dronestandin.ShownViews.fingerTap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        await(() -> exec.getChildCount() == 0, 4000);
        // A next line flies its own cycle and mode: one cycle, repeated, is sent again as it is, then ends.
        ViewGroup next = startLine(1, R.id.rb_ai_line_cycle_repeat);
        byte[] line = standIn.storedValue(fc, 3, 126);
        int sent = standIn.receivedCount(3, 126);
        flyLinePass();
        await(() -> standIn.receivedCount(3, 126) > sent, 4000);
        assertTrue(java.util.Arrays.equals(line, standIn.storedValue(fc, 3, 126)) && next.getChildCount() == 1);
        flyLinePass();
        await(() -> next.getChildCount() == 0, 4000);
    }

    private void flyLinePass() throws InterruptedException {
        modeHeard(6);
        standIn.ctrlModel = 1;
    }

    /** The drone in the mode given until a flight update reaches the screen with it. */
    private void modeHeard(int mode) throws InterruptedException {
        standIn.ctrlModel = mode;
        await(() -> DroneHub.getInstance().getAircraft().getAiMode() == mode, 4000);
        StandInLink.awaitFlightUpdate();
    }

    /** Return home: the accepted return (1/21 {7}) opens its page, which completes once the aircraft is back in manual mode. */
    @Test
    public void returnHomePageCompletesWhenTheAircraftIsHome() throws Exception {
        ViewGroup exec = activity.findViewById(R.id.rl_x8_ai_excute);
        exec.removeAllViews();
        openPage(R.id.tv_ai_return_home).findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        await(() -> exec.getChildCount() == 1, 4000);
        assertEquals(7, standIn.storedValue(app.command.CommandBase.ModuleId.MODULE_FC.ordinal(), 1, 21)[0]);
        assertEquals(activity.getString(R.string.x8_ai_fly_return_home),
                ((android.widget.TextView) exec.findViewById(R.id.tv_take_land_return)).getText().toString());
        // Flying home (control mode 7), then landed and manual again (1).
        modeHeard(7);
        assertEquals(1, exec.getChildCount());
        standIn.ctrlModel = 1;
        await(() -> exec.getChildCount() == 0, 3000);
    }

    /** AI fly tapped again while the menu slides out (300 ms): the menu stays shown with its items. */
    @Test
    public void aiFlyTappedAgainDuringTheMenusCloseKeepsTheMenuShown() throws Exception {
        click(R.id.imb_ai_fly);
        // Frames paced by the clock, so that the slide-out takes its 300 ms.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        click(R.id.x8_rl_main_ai_fly_blank);
        click(R.id.imb_ai_fly);
        // 40 frames of 16 ms: past the end of both slides.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(activity.findViewById(R.id.tv_ai_follow).isShown());
    }
}
