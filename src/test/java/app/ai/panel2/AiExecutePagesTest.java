package app.ai.panel2;

import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briritor.app.x8p.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import ai.mode.listener.LowBatteryAlert;
import ai.mode.panel.PointToPointExecutePanel;
import ai.mode.panel.ScrewNextPanel;
import app.ack.AutoFcBattery;
import app.callbacks.PairCallback;
import app.callbacks.StartStopCallback2;
import app.callbacks.StateCallback;
import app.callbacks.TripleActionCallback;
import app.command.CommandBase.ModuleId;
import app.control.DeviceState;
import app.control2.CommandSender;
import app.control2.ControlSender;
import app.core2.DroneHub;
import app.format.UnitFormatter;
import app.state.AiMissionType;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;
import map.model.MapPoint;

/**
 * The x8p AI execute pages against the drone stand-in: what each sends to leave (or start) its
 * mode and what it does on the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class AiExecutePagesTest {
    /**
     * Module index used to read values stored on the drone side for the flight controller.
     */
    private static final int FC = ModuleId.MODULE_FC.ordinal();
    /**
     * The rule supplies a fresh DroneStandIn link for each test, and setUp copies its handle.
     */
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() throws Exception {
        standIn = link.standIn;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    @Test
    public void landingPageCancelHandsBackToManual() throws Exception {
        // With 3 as its last argument, the page shows the land-off label checked below.
        AiFlightStatePanel page = new AiFlightStatePanel(activity, root, 3);
        AtomicInteger started = new AtomicInteger();
        page.setListener(new PairCallback() {
            @Override public void onPairResult(String result, boolean success) { }
            @Override public void onPairCancel() { }
            @Override public void onPairStart() { started.incrementAndGet(); }
        });
        page.setController(ControlSender.getInstance());
        // Showing the page reports onPairStart exactly once.
        page.onShow();
        assertEquals(1, started.get());
        assertEquals(activity.getString(R.string.x8_ai_fly_land_off),
                ((TextView) activity.findViewById(R.id.tv_take_land_return)).getText().toString());
        // The right button sends the command, and the test waits for it to arrive before comparing
        // its stored byte.
        page.onRightClick();
        await(() -> standIn.receivedCount(1, 21) >= 1, 4000);
        assertArrayEquals(new byte[]{1}, standIn.storedValue(FC, 1, 21));
    }

    @Test
    public void tripodExitAcceptedEndsThePage() throws Exception {
        TripodExecutePanel page = new TripodExecutePanel(activity, root);
        AtomicInteger stopped = new AtomicInteger();
        page.setExecuteCallback(new StartStopCallback2() {
            @Override public void onStart() { }
            @Override public void onEnable(boolean enabled) { }
            @Override public void onStop() { stopped.incrementAndGet(); }
        });
        // The exit is sent through CommandSender, and the tripod mission type is the single byte
        // the drone side stores.
        page.setTaskController(CommandSender.getInstance());
        page.onShow();
        // onStop fires only after the exit is accepted, which the await depends on.
        page.requestExit();
        await(() -> stopped.get() == 1, 4000);
        assertArrayEquals(new byte[]{(byte) AiMissionType.AI_TTIPOD.ordinal()}, standIn.storedValue(FC, 3, 29));
    }

    @Test
    public void unansweredFixedWingExitKeepsThePage() throws Exception {
        // The exit command gets no reply, so the page has nothing to end on.
        standIn.leaveUnanswered(3, 29);
        FixedWingExecutePanel page = new FixedWingExecutePanel(activity, root);
        AtomicInteger ended = new AtomicInteger();
        page.setExecuteCallback(new StateCallback() {
            @Override public void onStart() { }
            @Override public void onEnabled(boolean enabled) { }
            @Override public void onEnd() { ended.incrementAndGet(); }
        });
        page.setTaskController(CommandSender.getInstance());
        page.onShow();
        page.requestExit();
        await(() -> standIn.receivedCount(3, 29) >= 1, 4000);
        // Five seconds of clock time pass after the command arrives, and onEnd still has not
        // fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, ended.get());
    }

    @Test
    public void pointToPointSendsThePointThenEntersTheMode() throws Exception {
        PointToPointExecutePanel page = new PointToPointExecutePanel(activity, root);
        AtomicInteger running = new AtomicInteger();
        // onSecond is the event counted as the mode running.
        page.setControllers(new TripleActionCallback() {
            @Override public void onFirst() { }
            @Override public void onSecond() { running.incrementAndGet(); }
            @Override public void onThird() { }
        }, ControlSender.getInstance());
        MapPoint point = new MapPoint();
        point.latitude = 22.5;
        point.longitude = 113.9;
        point.altitude = 25.7f;
        point.distance = 30;
        page.setPointData(point);
        // Confirming sends the point first; the mode command follows, carrying the point-to-point
        // type and 0.
        page.confirmExecute();
        await(() -> running.get() == 1, 5000);
        assertArrayEquals(new byte[]{(byte) AiMissionType.AI_POINT2POINT_CONFIRM.ordinal(), 0},
                standIn.storedValue(FC, 3, 120));
    }

    @Test
    public void screwParametersSendDirectionParamsThenStart() throws Exception {
        // The MissionParams instance is shared with the page, so the values it sends can be read
        // from it.
        MissionParams screw = new MissionParams(activity, root);
        ScrewNextPanel page = new ScrewNextPanel(activity, root);
        AtomicInteger running = new AtomicInteger();
        page.setData(new TripleActionCallback() {
            @Override public void onFirst() { }
            @Override public void onSecond() { running.incrementAndGet(); }
            @Override public void onThird() { }
        }, ControlSender.getInstance(), screw, 20f, 10f);
        // The OK button sends the screw type with 30, then the direction parameters, then the
        // start command.
        activity.findViewById(R.id.btn_ai_ok).performClick();
        await(() -> running.get() == 1, 5000);
        assertArrayEquals(new byte[]{(byte) AiMissionType.AI_SCREW.ordinal(), 30}, standIn.storedValue(FC, 3, 120));
        // Radius 20 m: the bar starts at 30 m, sent in tenths; the period is raised to 50.
        byte[] params = standIn.storedValue(FC, 3, 103);
        // The 16-bit value is low byte first: bytes 0x2C and 0x01 give 44 + 256 = 300.
        assertEquals(300, (params[0] & 0xFF) | (params[1] & 0xFF) << 8);
        assertEquals(50, params[2]);
        // The start command carries only the screw mission type.
        assertArrayEquals(new byte[]{(byte) AiMissionType.AI_SCREW.ordinal()}, standIn.storedValue(FC, 3, 121));
    }

    @Test
    public void lowBatteryLandingClosesOnceTheDroneAcceptsLanding() throws Exception {
        LowBatteryAlert alert = new LowBatteryAlert(root);
        alert.showLandingDialog();
        Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog stays open until the drone accepts landing, so its closing is awaited.
        alert.dismissLandingDialog();
        await(() -> !dialog.isShowing(), 4000);
        assertArrayEquals(new byte[]{3}, standIn.storedValue(FC, 1, 21));
    }

    @Test
    public void pointToPointSendsTheDefaultSpeedItShowsAndTheAltitudeInTenths() throws Exception {
        PointToPointExecutePanel page = new PointToPointExecutePanel(activity, root);
        page.setControllers(new TripleActionCallback() {
            @Override public void onFirst() { }
            @Override public void onSecond() { }
            @Override public void onThird() { }
        }, ControlSender.getInstance());
        MapPoint point = new MapPoint();
        point.altitude = 25.7f;
        point.distance = 30;
        page.setPointData(point);
        // Before anything is sent, the speed label shows the default 2.0, formatted as the page
        // formats it.
        assertEquals(UnitFormatter.formatSpeed(2.0f, 1, true),
                ((TextView) activity.findViewById(R.id.tv_ai_follow_speed)).getText().toString());
        page.confirmExecute();
        await(() -> standIn.receivedCount(3, 52) >= 1, 4000);
        byte[] sent = standIn.storedValue(FC, 3, 52);
        // 25.7 m goes out as 257 tenths, low byte first, after the two coordinates; the default
        // speed 2.0 follows in tenths.
        assertEquals(257, (sent[16] & 0xFF) | (sent[17] & 0xFF) << 8);
        assertEquals(20, sent[20]);
    }

    @Test
    public void pointToPointTimesTheClimbFromTheAircraftsHeight() throws Exception {
        // The stand-in flies at 12.5 m: a point 10 m away at that height is a level leg.
        await(() -> DroneHub.getInstance().getAircraft().getHeight() == 12.5f, 4000);
        PointToPointExecutePanel page = new PointToPointExecutePanel(activity, root);
        MapPoint point = new MapPoint();
        point.altitude = 12.5f;
        point.distance = 10;
        page.setPointData(point);
        // 10 m at the default 2.0 m/s.
        assertEquals("5S", ((TextView) activity.findViewById(R.id.tv_ai_follow_time)).getText().toString());
    }

    @Test
    public void screwPageShowsTheRadiusAsTheDistance() throws Exception {
        ScrewNextPanel page = new ScrewNextPanel(activity, root);
        page.setData(new TripleActionCallback() {
            @Override public void onFirst() { }
            @Override public void onSecond() { }
            @Override public void onThird() { }
        }, ControlSender.getInstance(), new MissionParams(activity, root), 20f, 10f);
        // The distance label shows the 20 m radius, formatted as a height.
        assertEquals(UnitFormatter.formatHeight(20f, 1, false),
                ((TextView) activity.findViewById(R.id.tv_distance_value)).getText().toString());
    }

    @Test
    public void screwDistanceChangeKeepsTheBarAsTheMaxDistance() throws Exception {
        MissionParams screw = new MissionParams(activity, root);
        ScrewNextPanel page = new ScrewNextPanel(activity, root);
        page.setData(new TripleActionCallback() {
            @Override public void onFirst() { }
            @Override public void onSecond() { }
            @Override public void onThird() { }
        }, ControlSender.getInstance(), screw, 20f, 10f);
        // Radius 20 m puts the bar at 30 m; a new radius of 25 m leaves the bar, and so the limit, at 30.
        page.onDistanceChanged(25f);
        // maxDistance is private, so it is read by reflection; it stays 30 after the change.
        assertEquals(30f, (float) org.robolectric.util.ReflectionHelpers.getField(screw, "maxDistance"), 0f);
    }

    @Test
    public void aBatteryFrameBeforeTheTotalCapacityIsKnownOpensNoReturnDialog() throws Exception {
        // DeviceState is a shared instance, so its flag is saved here and restored at the end.
        boolean returnBefore = DeviceState.getInstance().isReturnEnabled();
        // In flight, with the low-battery return on and the battery nearly full.
        DeviceState.getInstance().setReturnEnabled(true);
        // Phase 3 puts the aircraft in flight, and the check waits until the hub reports that.
        standIn.flightPhase = 3;
        await(() -> DroneHub.getInstance().getAircraft().isInFlight(), 4000);
        // A frame whose total capacity is not known yet (0).
        AutoFcBattery battery = new AutoFcBattery();
        // Only the remaining percentage and auxValue are set, so the total capacity stays 0.
        org.robolectric.util.ReflectionHelpers.setField(battery, "remainPercentage", 87);
        org.robolectric.util.ReflectionHelpers.setField(battery, "auxValue", 500);
        new LowBatteryAlert(root).checkBattery(battery);
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog at all opens while the total capacity is unknown.
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        DeviceState.getInstance().setReturnEnabled(returnBefore);
        // Phase 1 returns the aircraft to the ground, so the next test starts out of flight.
        standIn.flightPhase = 1;
        await(() -> !DroneHub.getInstance().getAircraft().isInFlight(), 4000);
    }
}
