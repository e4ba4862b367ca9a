package app.midaro.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.comm.UdpCommManager;
import app.command.CommandBase.ModuleId;
import app.connect.ConnectType;
import app.connect.DeviceLinkManager;
import app.core2.DroneHub;
import core.LinkConfig;
import dronestandin.DroneStandIn;
import usb.session.SessionManager;

/**
 * The X8D flight screen with the drone stand-in: its AI-fly button opens the AI menu, each item its
 * confirm page, and the confirms send their enter commands or open their execute pages.
 */
@RunWith(RobolectricTestRunner.class)
public class AiFlyMenuTest {
    private static final int FC = ModuleId.MODULE_FC.ordinal();
    private DroneStandIn standIn;
    private ActivityController<X8sMainActivity> controller;
    private X8sMainActivity activity;

    @Before
    public void setUp() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            LinkConfig.tcpPort = s.getLocalPort();
        }
        standIn = new DroneStandIn(LinkConfig.tcpPort);
        standIn.start();
        DeviceLinkManager.getInstance().openLink(RuntimeEnvironment.getApplication(), ConnectType.Tcp);
        await(() -> SessionManager.getInstance().hasSession(), 3000);
        // Nothing on the link reports the home point yet; the screen's home-track view needs one.
        DroneHub.getInstance().getAircraft().setRemoteInfo(new app.ack.HomeLocation());
        controller = Robolectric.buildActivity(X8sMainActivity.class).setup();
        activity = controller.get();
        await(() -> DroneHub.getInstance().getAircraft().isGpsEnabled(), 4000);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        DeviceLinkManager.getInstance().stopLink();
        UdpCommManager.getInstance().stop();
        standIn.stop();
        DroneHub.getInstance().refresh();
    }

    private static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in " + timeoutMs + " ms");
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
    public void landingAndTripodSendTheirEnterCommands() throws Exception {
        // The aircraft flies (flight phase 3), so the take-off/landing item is landing.
        standIn.flightPhase = 3;
        await(() -> DroneHub.getInstance().getAircraft().isGyroNormal(), 3000);
        openPage(R.id.img_ai_take_land_off).findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        await(() -> standIn.receivedCount(1, 21) == 1, 4000);
        assertArrayEquals(new byte[]{3}, standIn.storedValue(FC, 1, 21));
        openPage(R.id.img_ai_tripod).findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        await(() -> standIn.receivedCount(3, 24) == 1, 4000);
        assertArrayEquals(new byte[]{(byte) app.state.AiMissionType.AI_TTIPOD.ordinal(), 1}, standIn.storedValue(FC, 3, 24));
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
}
