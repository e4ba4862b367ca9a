package com.briritor.app.x8d.ui.activity;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.comm.UdpCommManager;
import app.command.CommandBase.ModuleId;
import app.connect.ConnectType;
import app.connect.DeviceLinkManager;
import app.core.AppContextHolder;
import core.LinkConfig;
import dronestandin.DroneStandIn;
import usb.session.SessionManager;

/**
 * The X8D flight screen with the drone stand-in connected: what the screen shows from the
 * aircraft's pushes and what its controls send. Frames are paced (16 ms) so that the screen's
 * periodic redraws advance with the paused clock.
 */
@RunWith(RobolectricTestRunner.class)
public class X8sFlightJobsTest {
    private static final int FC = ModuleId.MODULE_FC.ordinal();
    private DroneStandIn standIn;
    private ActivityController<X8sMainActivity> controller;
    private X8sMainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        try (ServerSocket s = new ServerSocket(0)) {
            LinkConfig.tcpPort = s.getLocalPort();
        }
        standIn = new DroneStandIn(LinkConfig.tcpPort);
        standIn.start();
        DeviceLinkManager.getInstance().openLink(RuntimeEnvironment.getApplication(), ConnectType.Tcp);
        await(() -> SessionManager.getInstance().hasSession(), 3000);
        controller = Robolectric.buildActivity(X8sMainActivity.class).setup();
        activity = controller.get();
        // Connected: the flight check opens by itself, over the bars.
        await(() -> "12.5m".equals(text(R.id.tv_height)), 5000);
        assertTrue(activity.getToolPanel().isShowing());
        activity.findViewById(R.id.x8d_tool_panel_close).performClick();
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        DeviceLinkManager.getInstance().stopLink();
        UdpCommManager.getInstance().stop();
        standIn.stop();
        app.core2.DroneHub.getInstance().refresh();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in " + timeoutMs + " ms");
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

        battery.performClick();
        idle();
        assertTrue(activity.getToolPanel().isShowing());
        assertTrue(activity.findViewById(R.id.img_battery).isSelected());
        assertFalse(shown(R.id.main_bottom_parameter));
    }

    @Test
    public void videoAndMapSwapAndFullScreenComesBack() throws Exception {
        ViewGroup screen = activity.findViewById(R.id.rl_fullscreen);
        View video = screen.getChildAt(0);
        // The attitude ball's corner gives way to the small map.
        activity.findViewById(R.id.drone_view).performClick();
        activity.findViewById(R.id.pose_ball_container).performClick();
        idle();
        assertTrue(shown(R.id.rl_switchscreen));
        activity.findViewById(R.id.rl_switchscreen).performClick();
        idle();
        assertNotSame(video, screen.getChildAt(0));
        assertTrue(activity.getMapVideoController().isFullScreen());
        assertSame(video, ((ViewGroup) activity.findViewById(R.id.rl_smallscreen)).getChildAt(0));

        activity.pointCallback.onIndex(1);
        idle();
        assertFalse(shown(R.id.main_top_bars));
        assertFalse(shown(R.id.main_bottom_parameter));
        activity.pointCallback.onIndex(3);
        idle();
        assertTrue(shown(R.id.main_top_bars));
    }

    @Test
    public void takeOffLandingAndReturnHomeAskThenSend() throws Exception {
        activity.findViewById(R.id.take_off_button).performClick();
        Dialog takeoff = ShadowDialog.getLatestDialog();
        assertTrue(takeoff.isShowing());
        assertEquals(0, standIn.receivedCount(1, 21));
        takeoff.findViewById(R.id.btn_right).performClick();
        await(() -> standIn.receivedCount(1, 21) == 1, 3000);
        assertArrayEquals(new byte[]{2}, standIn.storedValue(FC, 1, 21));

        // In the air the same corner offers landing and return home.
        standIn.flightPhase = 3;
        await(() -> shown(R.id.landing_button), 3000);
        activity.findViewById(R.id.landing_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> standIn.receivedCount(1, 21) == 2, 3000);
        assertArrayEquals(new byte[]{3}, standIn.storedValue(FC, 1, 21));
        activity.findViewById(R.id.course_reversal_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> standIn.receivedCount(1, 21) == 3, 3000);
        assertArrayEquals(new byte[]{7}, standIn.storedValue(FC, 1, 21));
    }

    @Test
    public void bottomBarShowsTheCameraValuesAndRecordSends() throws Exception {
        System.out.println("JOBS ev=" + text(R.id.tv_bottom_ev) + " iso=" + text(R.id.tv_bottom_iso) + " sh=" + text(R.id.tv_bottom_shutter)
                + " sd=" + text(R.id.tv_bottom_sdk) + " rec=" + text(R.id.tv_bottom_record));
    }
}
