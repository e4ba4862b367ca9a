/*
 * Runs the app's drone link end to end against DroneStandIn on loopback: connect state, version
 * reads, telemetry, FC commands with replies, resends and presets, heartbeat loss, the UDP path
 * and reconnects on activity resume. DroneHub is a singleton whose state and listeners outlive a
 * test. setUp therefore stops its polling, clears its listeners and starts polling again before
 * each test. Tests set what the device will answer, send through the app's senders, then wait with
 * StandInLink.await before asserting. Tests that switch the connect mode to Tcp set it back to Aoa
 * in a finally block.
 */
package app.connect;

import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.common.services.UsbHostService;
import com.briritor.x8sdk.entity.ConectState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.atomic.AtomicReference;

import app.ack.AckVersion;
import app.ack.AutoFcBattery;
import app.ack.FlightStatus;
import app.callback.CmdResult;
import app.codec.ExtendedCommandSender;
import app.command.CommandBase.ModuleId;
import app.comm.UdpCommManager;
import app.control.DeviceState;
import app.core.AppContextHolder;
import app.core2.DroneHub;
import app.device.DeviceCommand;
import app.listener2.AttachListener;
import app.listener2.StateListener;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;
import core.LinkConfig;
import net.garrobex.Request2;
import usb.link.CommandListener;
import usb.session.SessionManager;
import usb.session.UsbSessionManager;

/**
 * The link jobs against the drone stand-in on loopback, through the app's TCP link.
 */
@RunWith(RobolectricTestRunner.class)
public class DroneLinkTest {
    /**
     * Gives each test a running device as link.standIn; the reconnect helper replaces it with a
     * new instance on the same TCP port.
     */
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = link.standIn;
        // A check (and listeners) an earlier test's screen left behind are replaced by fresh ones.
        DroneHub.getInstance().stopPolling();
        DroneHub.getInstance().clearAllListeners();
        // Polling restarts only after the old listeners are gone, so every state the new poll
        // reports goes to this test's listeners.
        DroneHub.getInstance().startStatusPolling();
    }

    @Test
    public void linkConnectsAndMonitorReportsRelayAndDrone() throws Exception {
        AtomicReference<ConectState> seen = new AtomicReference<>();
        DroneHub.getInstance().addStateListener(seen::set);
        // Both flags must be true in the same ConectState; a state that has the relay but not the
        // drone keeps the wait going.
        await(() -> seen.get() != null && seen.get().isConnectRelay() && seen.get().isConnectDrone(), 6000);
    }

    @Test
    public void versionsAreRead() throws Exception {
        await(() -> DroneHub.getInstance().getStateCache().getFcVersion() != null
                && DroneHub.getInstance().getStateCache().getRelayVersion() != null, 4000);
        AckVersion fc = DroneHub.getInstance().getStateCache().getFcVersion();
        // The device answers a version query with soft version 100 plus the module's ordinal and a
        // model equal to that ordinal, so FC's reply is told apart from other modules' (the RC
        // check near the end uses the same rule).
        assertEquals(100 + ModuleId.MODULE_FC.ordinal(), fc.getSoftVersion());
        assertEquals(ModuleId.MODULE_FC.ordinal(), fc.getModel());
    }

    @Test
    public void telemetryReachesHubAndListeners() throws Exception {
        AtomicReference<FlightStatus> flight = new AtomicReference<>();
        AtomicReference<AutoFcBattery> battery = new AtomicReference<>();
        AtomicReference<app.core2.GimbalState> gimbal = new AtomicReference<>();
        // One listener takes both flight status and gimbal state through its two callbacks.
        DroneHub.getInstance().addFlightListener(new AttachListener() {
            @Override
            public void onAttach(app.core2.GimbalState s) {
                gimbal.set(s);
            }

            @Override
            public void onChange(FlightStatus s) {
                flight.set(s);
            }
        });
        DroneHub.getInstance().addBatteryListener((StateListener) battery::set);
        // Set after the listeners are added, so the wait only succeeds on a status sent after the
        // change.
        standIn.latitude = 22.75;
        standIn.satellites = 17;
        await(() -> flight.get() != null && flight.get().getLatitude() == 22.75 && battery.get() != null, 4000);
        // The hub's aircraft model must hold the values the listener saw; longitude, the 12.5
        // height and the 87 battery are values the device sends unchanged.
        assertEquals(22.75, DroneHub.getInstance().getAircraft().getLatitude(), 1e-9);
        assertEquals(standIn.longitude, DroneHub.getInstance().getAircraft().getLongitude(), 1e-9);
        assertEquals(12.5f, DroneHub.getInstance().getAircraft().getHeight(), 1e-6);
        // The satellite count is waited for on its own rather than asserted at once, so it may
        // arrive later than the latitude.
        await(() -> DroneHub.getInstance().getAircraft().getSatelliteNumber() == 17, 2000);
        assertEquals(87, DroneHub.getInstance().getAircraft().getBatteryState().getRemainPercentage());
        await(() -> gimbal.get() != null, 2000);
        // The device reports a gimbal pitch of -30.
        assertEquals(-30, gimbal.get().getPitchAngle());
    }

    @Test
    public void flightControllerSettingGetsReplyAndSuccess() throws Exception {
        await(() -> DroneHub.getInstance().getAircraft().isConnected(), 4000);
        AtomicReference<CmdResult> result = new AtomicReference<>();
        new ExtendedCommandSender().sendFcGeoPoint(113.5, 22.5, 7, 3, (r, d) -> result.set(r));
        await(() -> result.get() != null, 3000);
        assertTrue(result.get().isSuccess());
        // storedValue returns the payload the device kept for FC under the ids 3 and 52; byte 16
        // must hold the 7 passed to sendFcGeoPoint.
        byte[] stored = standIn.storedValue(ModuleId.MODULE_FC.ordinal(), 3, 52);
        assertNotNull(stored);
        assertEquals(7, stored[16]);
    }

    @Test
    public void avoidanceSwitchReplySetsTheModeTheScreensObserve() throws Exception {
        await(() -> DroneHub.getInstance().getAircraft().isConnected(), 4000);
        // Off first: the hub outlives a test class, and a repository only reports a change.
        AtomicReference<CmdResult> off = new AtomicReference<>();
        app.control2.CommandSender.getInstance().setObstacleAvoidance(0, (r, d) -> off.set(r));
        // The mode is set on the main thread after the reply.
        await(() -> off.get() != null && DroneHub.getInstance().getAircraft().avoidanceMode.getValue() == 0, 3000);
        assertEquals(0, DroneHub.getInstance().getAircraft().avoidanceMode.getValue());
        AtomicReference<Integer> observed = new AtomicReference<>();
        // The consumer is added only once the mode is 0, so the first value it gets comes from the
        // switch to 1 below.
        DroneHub.getInstance().getAircraft().avoidanceRepository.addConsumer(observed::set);
        AtomicReference<CmdResult> on = new AtomicReference<>();
        app.control2.CommandSender.getInstance().requestObstacleSet(1, (r, d) -> on.set(r));
        await(() -> on.get() != null && observed.get() != null, 3000);
        assertTrue(on.get().isSuccess());
        assertEquals(Integer.valueOf(1), observed.get());
        // The aircraft's avoidance state mirrors the same mode, and the device must have received
        // at least one message with ids 4 and 52.
        assertEquals(1, DroneHub.getInstance().getAircraft().getAvoidanceState());
        assertTrue(standIn.receivedCount(4, 52) >= 1);
    }

    @Test
    public void nightLampQueryReadsTheStateTheDeviceHolds() throws Exception {
        await(() -> DroneHub.getInstance().getAircraft().isConnected(), 4000);
        // preset makes the device answer FC's query with ids 4 and 58 with the payload {2}, which
        // must come back as lamp state 2.
        standIn.preset(ModuleId.MODULE_FC.ordinal(), 4, 58, new byte[]{2});
        AtomicReference<Object> reply = new AtomicReference<>();
        // The success payload or else the CmdResult is stored, so a failed reply ends the wait at
        // once and then fails with a ClassCastException at the cast.
        app.control2.CommandSender.getInstance().getNightLamp((r, d) -> reply.set(r.isSuccess() ? d : r));
        await(() -> reply.get() != null, 3000);
        assertEquals(2, ((app.ack.AckNightLampState) reply.get()).getLampState());
    }

    @Test
    public void activationStateQueryReportsNotActivated() throws Exception {
        await(() -> DroneHub.getInstance().getAircraft().isConnected(), 4000);
        AtomicReference<Object> reply = new AtomicReference<>();
        app.control2.ControlSender.getInstance().requestSnActivateState((r, d) -> reply.set(r.isSuccess() ? d : r));
        await(() -> reply.get() != null, 3000);
        // With nothing preset, the device's reply decodes as state 0.
        assertEquals(0, ((app.ack.AckSnActivateState) reply.get()).getState());
    }

    @Test
    public void unansweredCommandIsResentFiveTimesThenFails() throws Exception {
        await(() -> DroneHub.getInstance().getAircraft().isConnected(), 4000);
        // leaveUnanswered(3, 29) makes the device ignore messages with these ids, so the command
        // never gets a reply.
        standIn.leaveUnanswered(3, 29);
        AtomicReference<CmdResult> result = new AtomicReference<>();
        new ExtendedCommandSender().setFcSubByte29((r, d) -> result.set(r));
        await(() -> result.get() != null, 8000);
        assertFalse(result.get().isSuccess());
        // The last resend may still be on its way to the stand-in when the failure is reported.
        await(() -> standIn.receivedCount(3, 29) >= 6, 2000);
        // 6 is the first send plus five resends; the count must stop there.
        assertEquals(6, standIn.receivedCount(3, 29));
    }

    @Test
    public void heartbeatStoppingIsSeenAsDisconnect() throws Exception {
        AtomicReference<ConectState> seen = new AtomicReference<>();
        DroneHub.getInstance().addStateListener(seen::set);
        // The generous timeout allows for the first connect on a slow machine before the heartbeat
        // is cut.
        await(() -> seen.get() != null && seen.get().isConnectDrone(), 15000);
        // Heartbeats stop while the device keeps running; both the drone and relay flags must then
        // go false.
        standIn.heartbeat = false;
        // The relay times out 3 s after its last heartbeat (real time), seen at the monitor's next 1 s poll:
        // a loaded machine needs more than twice that.
        await(() -> !seen.get().isConnectDrone() && !seen.get().isConnectRelay(), 15000);
        assertFalse(DroneHub.getInstance().getAircraft().isConnected());
    }

    @Test
    public void rcUpgradeUdpPathReachesItsHandler() throws Exception {
        AtomicReference<DeviceCommand> rcReply = new AtomicReference<>();
        UsbSessionManager.getInstance().addListener(new CommandListener() {
            @Override
            public void onDeviceReply(int groupId, int msgId, DeviceCommand reply) {
                // Keeps only the version reply (group 0x10, id 0xB1) whose source is the RC
                // module.
                if (groupId == 0x10 && msgId == 0xB1 && reply.getSrcId() == ModuleId.MODULE_RC.ordinal()) {
                    rcReply.set(reply);
                }
            }

            @Override
            public void onCommandAck(int groupId, int msgId, Request2 request) {
            }
        });
        // The TCP link is stopped before UDP starts, so the RC reply can only come over UDP.
        DeviceLinkManager.getInstance().stopLink();
        standIn.startUdp();
        UdpCommManager.getInstance().start();
        await(() -> rcReply.get() != null, 5000);
        // 100 plus RC's ordinal, by the same version rule as FC.
        assertEquals(100 + ModuleId.MODULE_RC.ordinal(), ((AckVersion) rcReply.get()).getSoftVersion());
    }

    /** An aircraft that went away while a flight screen was open is connected again when the screen resumes. */
    @Test
    public void aFlightScreenConnectsAgainOnResumeToAnAircraftThatCameBack() throws Exception {
        // The mode is set before the activity is built, so its setup connects over TCP.
        DeviceState.getInstance().setModeType(ConnectType.Tcp);
        resumeConnectsToTheAircraftComingBack(Robolectric.buildActivity(X8sMainActivity.class).setup());
    }

    /** An aircraft switched on after the flight screen opened (its connect refused) is connected when the screen resumes. */
    @Test
    public void aFlightScreenOpenedBeforeTheAircraftConnectsToItOnResume() throws Exception {
        // The device is stopped before the screen is built, so the screen's first connect finds
        // nothing listening and is refused.
        standIn.stop();
        await(() -> !SessionManager.getInstance().hasSession(), 3000);
        DeviceState.getInstance().setModeType(ConnectType.Tcp);
        // The second main activity class, from another package, goes through the same helper.
        resumeConnectsToTheAircraftComingBack(Robolectric.buildActivity(com.briritor.app.x8p.ui.activity.X8sMainActivity.class).setup());
    }

    /**
     * The aircraft is gone (the screen's link ends, or its connect is refused at once as nothing
     * listens), then comes back on its port; the screen's resume connects to it.
     */
    private void resumeConnectsToTheAircraftComingBack(ActivityController<?> screen) throws Exception {
        try {
            standIn.stop();
            await(() -> !SessionManager.getInstance().hasSession(), 3000);
            // Gives the old socket time to close before a new device binds the same port.
            Thread.sleep(500);
            // The new device replaces the stopped one in the rule, so link.standIn points at it
            // from here on.
            link.standIn = new DroneStandIn(LinkConfig.tcpPort);
            link.standIn.start();
            // Pause then resume makes the screen connect again; hasSession turning true shows that
            // it did.
            screen.pause().resume();
            await(() -> SessionManager.getInstance().hasSession(), 3000);
        } finally {
            // The screen is torn down and the mode reset to Aoa even when the wait fails, so later
            // tests do not start in Tcp mode.
            screen.pause().stop().destroy();
            DeviceState.getInstance().setModeType(ConnectType.Aoa);
        }
    }

    /** On the screen remote controller the X8D screen's USB service opens the link the Tcp setting picks. */
    @Test
    public void theScreenControllersUsbServiceOpensTheTcpLink() throws Exception {
        DeviceLinkManager.getInstance().stopLink();
        DeviceState.getInstance().setModeType(ConnectType.Tcp);
        // Build.MODEL now reports rk3568_s, the screen remote controller's model.
        ShadowBuild.setModel("rk3568_s");
        // The context holder is set up before the activity is built.
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityController<X8sMainActivity> screen = Robolectric.buildActivity(X8sMainActivity.class).setup();
        // The system's sticky USB state, which the service gets when it registers for it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        // The service is built from the intent the activity started, so it gets the extras the
        // screen gave it; only create() runs.
        ServiceController<UsbHostService> service = Robolectric.buildService(UsbHostService.class,
                shadowOf(screen.get()).getNextStartedService()).create();
        try {
            await(() -> SessionManager.getInstance().hasSession(), 3000);
        } finally {
            // The service is destroyed before the screen, and the mode is reset to Aoa even if the
            // session never opened.
            service.destroy();
            screen.pause().stop().destroy();
            DeviceState.getInstance().setModeType(ConnectType.Aoa);
        }
    }
}
