/*
 * Each test builds a bare Activity with a FrameLayout root, puts one AI execute panel into it,
 * wires the panel to the ControlSender or CommandSender singleton and triggers one action. It then
 * polls the DroneStandIn from the StandInLink rule with await until the expected command or
 * callback arrives. Only then does it compare the stored body byte for byte, because the panels
 * send asynchronously. Commands are addressed by group and id, and bodies are read per module,
 * here the flight controller's. One test leaves the exit unanswered and advances the main looper's
 * clock to show the page does not complete without the reply.
 */
package ai.follow;

import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import app.ai.panel.ScrewNextPanel;
import app.command.CommandBase.ModuleId;
import app.control2.CommandSender;
import app.control2.ControlSender;
import app.ui.panel.LifecycleCallback;
import app.ui.panel.VisibilityToggle;
import app.state.AiMissionType;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;

/**
 * The x8d AI execute pages against the drone stand-in: what each sends to enter, confirm or leave
 * its task and what it does on the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class AiExecuteCommandsTest {
    /**
     * Module index for storedValue; it is the enum's ordinal, so it follows the order of ModuleId.
     */
    private static final int FC = ModuleId.MODULE_FC.ordinal();
    @Rule
    // No GPS fix, so the aircraft state these pushes leave behind does not read as located.
    public final StandInLink link = new StandInLink(s -> s.satellites = 0);
    private DroneStandIn standIn;
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() throws Exception {
        standIn = link.standIn;
        // setup() drives the activity through create, start and resume, so the panels' views can
        // be inflated and clicked.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    @Test
    public void takeoffPageStopReturnsToManualMode() throws Exception {
        AiTakeoffPanel panel = new AiTakeoffPanel(activity, root, 2);
        panel.setFlightController(ControlSender.getInstance());
        panel.requestStop();
        // Reading the stored body before the first 1/21 arrives would see nothing, hence the wait.
        await(() -> standIn.receivedCount(1, 21) >= 1, 4000);
        assertArrayEquals(new byte[]{1}, standIn.storedValue(FC, 1, 21));
    }

    @Test
    public void screwSendsDirectionThenParamsThenConfirms() throws Exception {
        ScrewNextPanel panel = new ScrewNextPanel(activity, root);
        // Counts onStop calls; adjustAndSend's sequence ends in one, which the test waits for
        // before checking all three commands.
        AtomicInteger stops = new AtomicInteger();
        panel.bindData(new LifecycleCallback() {
            @Override public void onStart() { }
            @Override public void onPause() { }
            @Override public void onStop() { stops.incrementAndGet(); }
        }, ControlSender.getInstance(), null, 20f, 10f);
        // The turn tabs: counter-clockwise (tab 1) turns the other way (-30 degrees).
        com.briritor.app.x8d.widget.X8TabHost turn = root.findViewById(com.briritor.app.x8d.R.id.x8_ai_screw_rorate);
        assertEquals(activity.getString(com.briritor.app.x8d.R.string.x8_ai_surround_anticlockwise),
                ((android.widget.TextView) turn.getChildAt(1)).getText().toString());
        turn.setSelectIndex(1, false);
        // Sends direction (3/120), parameters (3/103) and confirm (3/121); the stored bodies below
        // are read only after onStop.
        panel.adjustAndSend();
        await(() -> stops.get() == 1, 5000);
        // Enter the screw task with its direction (id 120), then its parameters, then confirm (121).
        assertArrayEquals(new byte[]{(byte) AiMissionType.AI_SCREW.ordinal(), -30}, standIn.storedValue(FC, 3, 120));
        // Radius 20 m: the bar starts at 30 m, sent in tenths; the period is raised to 50.
        byte[] params = standIn.storedValue(FC, 3, 103);
        // Little-endian 16-bit read: 300 arrives as 0x2C, 0x01, giving 44 | 1 << 8 = 300; the 0xFF
        // masks stop a byte of 0x80 or more from sign-extending to a negative int.
        assertEquals(300, (params[0] & 0xFF) | (params[1] & 0xFF) << 8);
        assertEquals(50, params[2]);
        // At least one, since a resend may raise the count above one.
        assertTrue(standIn.receivedCount(3, 121) >= 1);
    }

    @Test
    public void tripodExitAskedUnderTheAiExitTitleAndAcceptedCompletesThePage() throws Exception {
        TripodExecuteView view = new TripodExecuteView(activity, root);
        // Completion is counted through setSelected, the toggle's only call the test expects here.
        AtomicInteger completed = new AtomicInteger();
        view.setTripodListener(new VisibilityToggle() {
            @Override public void onStart() { }
            @Override public void setSelected(boolean visible) { completed.incrementAndGet(); }
            @Override public void onStop() { }
        });
        view.setCommandSender(CommandSender.getInstance());
        view.open();
        root.findViewById(com.briritor.app.x8d.R.id.img_ai_follow_back).performClick();
        // The latest dialog is the exit question the back click opened.
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The exit title the search-and-rescue, heading-lock and fixed-wing pages share.
        assertEquals("Exit AI flight", ((android.widget.TextView) ask.findViewById(com.briritor.app.x8d.R.id.tv_title)).getText().toString());
        ask.findViewById(com.briritor.app.x8d.R.id.btn_right).performClick();
        await(() -> completed.get() == 1, 4000);
        assertArrayEquals(new byte[]{0, 0}, standIn.storedValue(FC, 3, 24));
    }

    @Test
    public void unansweredExitKeepsTheFixedWingPage() throws Exception {
        standIn.leaveUnanswered(3, 29);
        FixedWingPanel panel = new FixedWingPanel(activity, root);
        AtomicInteger toggled = new AtomicInteger();
        panel.setListener(new app.ui.panel.StateListener() {
            @Override public void onToggle(boolean active) { toggled.incrementAndGet(); }
            @Override public void onOn() { }
            @Override public void onOff() { }
        });
        panel.setCommandSender(CommandSender.getInstance());
        panel.open();
        panel.listenTaskEnd();
        await(() -> standIn.receivedCount(3, 29) >= 1, 4000);
        // Advancing the looper 5 s lets any delayed handlers run; toggled must still be 0
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, toggled.get());
    }

    @Test
    public void screwPageShowsTheRadiusAsDistanceAndTheHeightAsHeight() throws Exception {
        ScrewNextPanel panel = new ScrewNextPanel(activity, root);
        // A null lifecycle callback is enough here, since only the shown texts are checked.
        panel.bindData(null, ControlSender.getInstance(), null, 20f, 10f);
        // The expected text comes from the same formatter, so the check holds for any unit
        // setting; both values use formatHeight.
        assertEquals(app.format.UnitFormatter.formatHeight(20f, 1, false),
                ((android.widget.TextView) root.findViewById(com.briritor.app.x8d.R.id.tv_distance_value)).getText().toString());
        assertEquals(app.format.UnitFormatter.formatHeight(10f, 1, false),
                ((android.widget.TextView) root.findViewById(com.briritor.app.x8d.R.id.tv_height_value)).getText().toString());
    }
}
