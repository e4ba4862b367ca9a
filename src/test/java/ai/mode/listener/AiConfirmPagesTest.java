/*
 * Each test drives an AiPanelListener placed in a bare Activity, whose screen callback is a
 * java.lang.reflect.Proxy that records every call as a string. Tests attach a confirm page or pick
 * a menu item, press its confirm, then wait for a recorded screen event or a command body stored
 * by the DroneStandIn. click idles the main looper after each click, so work the click posts has
 * run before the next assertion. tearDown resets the return height on the shared DroneHub
 * aircraft.
 */
package ai.mode.listener;

import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.briritor.app.x8p.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callbacks.CameraEventCallback;
import app.command.CommandBase.ModuleId;
import app.control2.CommandSender;
import app.control2.ControlSender;
import app.core2.DroneHub;
import app.overlay.EmptyFlagOverlay;
import app.overlay.FlagOverlayB;
import app.settings.SettingsManager;
import app.state.AiMissionType;
import app.util2.ByteConverter;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;

/**
 * The x8p AI confirm pages against the drone stand-in: settings taken, checks, enter commands.
 */
@RunWith(RobolectricTestRunner.class)
public class AiConfirmPagesTest {
    /**
     * Module index for storedValue, taken from the ModuleId enum's order.
     */
    private static final int FC = ModuleId.MODULE_FC.ordinal();
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;
    private Activity activity;
    private AiPanelListener panel;
    /**
     * A copy-on-write list: await reads it while callbacks add to it, and a read during an add
     * sees a snapshot instead of failing.
     */
    private final List<String> screenEvents = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        standIn = link.standIn;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        panel = new AiPanelListener(root);
        // Each call becomes its method name plus Arrays.toString of its arguments:
        // onModeChanged(18) is stored as "onModeChanged[18]", a call without arguments as just
        // "onDisconnect".
        CameraEventCallback screen = (CameraEventCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{CameraEventCallback.class},
                (proxy, method, args) -> {
                    screenEvents.add(method.getName() + (args == null ? "" : java.util.Arrays.toString(args)));
                    return null;
                });
        panel.init(activity, screen);
        panel.setManagers(ControlSender.getInstance(), CommandSender.getInstance());
    }

    @After
    public void tearDown() {
        // The return height the return-home page set stays on the shared aircraft state otherwise (later settings pages show it).
        DroneHub.getInstance().getAircraft().setReturnHeight(0);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // performClick runs the listener at once; idle then runs what it posted to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void takeOffConfirmSendsTakeOffModeAndStartsTakeOffView() throws Exception {
        FlagOverlayB page = new FlagOverlayB();
        page.attach(activity, activity.findViewById(R.id.x8_main_ai_confirm_content));
        page.bindListener(panel);
        // With the second flag false OK stays disabled; both true enables it.
        page.setFlags(true, false);
        assertFalse(activity.findViewById(R.id.btn_ai_follow_confirm_ok).isEnabled());
        page.setFlags(true, true);
        click(R.id.btn_ai_follow_confirm_ok);
        // The body {2} is read only once onDisconnect shows the confirm's reply has been handled.
        await(() -> screenEvents.contains("onDisconnect"), 4000);
        assertArrayEquals(new byte[]{2}, standIn.storedValue(FC, 1, 21));
    }

    @Test
    public void landingConfirmSendsLandingMode() throws Exception {
        EmptyFlagOverlay page = new EmptyFlagOverlay();
        page.attach(activity, activity.findViewById(R.id.x8_main_ai_confirm_content));
        page.bindListener(panel);
        click(R.id.btn_ai_follow_confirm_ok);
        // The recorded argument 3 matches the mode byte the drone received.
        await(() -> screenEvents.contains("onExposureChanged[3]"), 4000);
        assertArrayEquals(new byte[]{3}, standIn.storedValue(FC, 1, 21));
    }

    @Test
    public void returnHomePageSetsHeightWithinLimitsAndSendsReturn() throws Exception {
        panel.closeAiPanel();
        click(R.id.tv_ai_return_home);
        assertEquals(AiMissionType.AI_RETURN, panel.getCurrentMode());
        // The height steps are taken only after the page's 4/9 command has reached the drone.
        await(() -> standIn.receivedCount(4, 9) >= 1, 4000);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_value);
        bar.setProgress(0);
        click(R.id.rl_minus);
        click(R.id.rl_plus);
        // Progress 10 above the 30 m floor: 31 m; the lower limit sent nothing.
        await(() -> standIn.receivedCount(4, 8) >= 1, 4000);
        // Expected bytes come from the same ByteConverter, so the check does not depend on its
        // byte order.
        assertArrayEquals(ByteConverter.floatToBytes(31.0f), standIn.storedValue(FC, 4, 8));
        // The page also writes the height to the shared aircraft state, which tearDown puts back
        // to 0.
        await(() -> DroneHub.getInstance().getAircraft().getReturnHeight() == 31.0f, 4000);
        click(R.id.btn_ai_follow_confirm_ok);
        await(() -> screenEvents.contains("onExposureChanged[7]"), 4000);
        assertArrayEquals(new byte[]{7}, standIn.storedValue(FC, 1, 21));
    }

    @Test
    public void gravitationPageKeepsTipChoiceAndStartsMode() {
        // The tip must be enabled for the page to show the checkbox this test ticks.
        SettingsManager.getInstance().setGravitationTipEnabled(true);
        panel.closeAiPanel();
        click(R.id.tv_ai_fly_gravitation);
        assertEquals(AiMissionType.AI_FLY_GRAVITATION, panel.getCurrentMode());
        ((CheckBox) activity.findViewById(R.id.cb_ai_gravitation_confirm_ok)).setChecked(true);
        click(R.id.btn_ai_gravitation_confirm_ok);
        // The ticked box on confirm turns the stored tip setting off.
        assertFalse(SettingsManager.getInstance().isGravitationTipEnabled());
        assertTrue(screenEvents.contains("onModeChanged[18]"));
        // Once the mode starts the panel's current mode returns to ALL_ITEMS.
        assertEquals(AiMissionType.ALL_ITEMS, panel.getCurrentMode());
    }
}
