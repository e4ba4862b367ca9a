/*
 * Writes flight settings through CommandSender, ControlSender and ExtendedSender and checks both
 * the raw bytes the DroneStandIn stored and the typed acks read back. setUp starts DroneHub status
 * polling and waits for the aircraft to connect. reply makes each callback call blocking and fails
 * the test on an unsuccessful result. The byte checks pin the wire layout: multi-byte values go
 * low byte first, so 300 becomes 44, 1.
 */
package app.control2;

import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.ack.AckGetFcParam2;
import app.ack.AckGetSensitivity;
import app.ack.FlyModeStatus;
import app.callback.CmdResult;
import app.command.CommandBase.ModuleId;
import app.core2.DroneHub;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;

/**
 * The flight settings the settings screens write and read back by name, through the app's link to
 * the drone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightSettingsTest {
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;
    /**
     * One shared instance is taken when the test object is built.
     */
    private final CommandSender sender = CommandSender.getInstance();

    @Before
    public void setUp() throws Exception {
        standIn = link.standIn;
        DroneHub.getInstance().startStatusPolling();
        await(() -> DroneHub.getInstance().getAircraft().isConnected(), 4000);
    }

    /** Sends through the given call and waits for its reply's data; a failure fails the test. */
    private static Object reply(java.util.function.Consumer<app.callback.ResultCallback> call) throws InterruptedException {
        AtomicReference<CmdResult> result = new AtomicReference<>();
        AtomicReference<Object> data = new AtomicReference<>();
        // Data is stored before the result, so it is in place once await sees the result.
        call.accept((CmdResult r, Object d) -> {
            data.set(d);
            result.set(r);
        });
        await(() -> result.get() != null, 3000);
        assertTrue(result.get().isSuccess());
        return data.get();
    }

    @Test
    public void flyModeIsWrittenAsModeAndAutoReturnAndReadBack() throws Exception {
        reply(cb -> sender.setFlyMode(7, 1, cb));
        // Mode 7 and auto-return 1 are stored as two bytes in that order under FC 4/20. They are
        // read back as fly mode 7 with auto-return on.
        assertArrayEquals(new byte[]{7, 1}, standIn.storedValue(ModuleId.MODULE_FC.ordinal(), 4, 20));
        FlyModeStatus mode = (FlyModeStatus) reply(sender::getFlyMode);
        assertEquals(7, mode.getFlyMode());
        assertTrue(mode.isAutoReturn());
    }

    @Test
    public void expoSetsChangeOnlyTheirAxesOfTheSensitivityRecord() throws Exception {
        // Roll and pitch come from setGoBackExp and throttle from setUpDownExp. Yaw is never set
        // and must stay 0, so each set must leave the other axes of the record alone.
        reply(cb -> sender.setGoBackExp(cb, 30, 30));
        reply(cb -> sender.setUpDownExp(cb, 60));
        AckGetSensitivity s = (AckGetSensitivity) reply(sender::getSensitivity);
        assertEquals(30, s.getRollPercent());
        assertEquals(30, s.getPitchPercent());
        assertEquals(0, s.getYawPercent());
        assertEquals(60, s.getThroPercent());
    }

    @Test
    public void limitsAreReadBackByTheirIndex() throws Exception {
        reply(cb -> sender.setHeightLimit(cb, 120f));
        reply(cb -> sender.setSpeedLimit(cb, 8f));
        // Only the height limit is read. It comes back under parameter index 5 as 120, so the
        // speed limit set after it did not overwrite it.
        AckGetFcParam2 height = (AckGetFcParam2) reply(sender::getHeightLimit);
        assertEquals(5, height.getParamIndex());
        assertEquals(120f, height.getParamData(), 1e-6);
    }

    @Test
    public void agpsUploadSendsItsSizeThenChunksTheAircraftCountsBack() throws Exception {
        reply(cb -> ControlSender.getInstance().sendAgpsInfo(300, 3, cb));
        // 300 is 0x012C, sent low byte first as 44, 1, 0, 0, followed by the count 3 as 3, 0.
        assertArrayEquals(new byte[]{44, 1, 0, 0, 3, 0}, standIn.storedValue(ModuleId.MODULE_FC.ordinal(), 0x15, 0x81));
        app.ack.ResponseMessage taken = (app.ack.ResponseMessage) reply(
                cb -> ControlSender.getInstance().sendAgpsData(7, new byte[]{1, 2, 3}, cb));
        // The reply echoes the chunk index 7 that it took.
        assertEquals(7, taken.getIndex());
    }

    @Test
    public void missionConfigSendsAHalfMetreAltitudeInCentimetres() throws Exception {
        mission.MissionConfig config = new mission.MissionConfig();
        config.altitudeHeight = 0.5f;
        reply(cb -> ControlSender.getInstance().sendMissionConfig(config, cb));
        byte[] sent = standIn.storedValue(ModuleId.MODULE_FC.ordinal(), 3, 36);
        // 0.5 m times 100 is 50 cm, stored as a little-endian short at bytes 22 and 23: 50, then
        // 0.
        assertEquals(50, sent[22]);
        assertEquals(0, sent[23]);
    }

    @Test
    public void visionBoxGoesAsFourShortsAndTheTargetId() throws Exception {
        reply(cb -> ExtendedSender.getInstance().sendVcRect(cb, 0x1234, 2, 300, 4, 9));
        // 0x1234 goes as 0x34, 0x12. Then 2, 300 and 4 follow as little-endian shorts (300 as 44,
        // 1), and the target id 9 goes as a single byte.
        assertArrayEquals(new byte[]{0x34, 0x12, 2, 0, 44, 1, 4, 0, 9},
                standIn.storedValue(ModuleId.MODULE_CV.ordinal(), 0x0F, 0x03));
    }

    @Test
    public void fpvModeSetIsReadBack() throws Exception {
        reply(cb -> sender.setFpvMode((byte) 1, cb));
        // Mode byte 1 must come back as mode 1.
        assertEquals(1, ((app.ack.AckFpvMode) reply(sender::getFpvMode)).getMode());
    }

    @Test
    public void rcMatchCodeThatTimesOutWithoutCallbackIsDropped() {
        // sendRcMatchCode sends RC 0x0b/0x1C with no callback; the link reports a timeout as a result.
        app.codec.CommandSender presenter = new app.codec.CommandSender();
        // No reply is awaited. The command's result is fed straight into onCommandResult with a
        // null callback, and the test passes as long as handling it and unregistering throw
        // nothing.
        presenter.onCommandResult(0x0b, 0x1C, new app.command.DroneCommandFactory(presenter, null)
                .settingCommand(ModuleId.MODULE_RC, 0x0b, 0x1C, (byte) 1));
        presenter.unregister();
    }

    @Test
    public void visionStatusFlagsComeOnlyWhileAccurateLandingIsOn() throws Exception {
        reply(sender::openAccurateLanding);
        // The landing-finished flag must read false while accurate landing is open and true again
        // once it is closed. Each state gets up to 3000 ms.
        await(() -> !app.ack.StatusFlagsAck.isLandingFinished(), 3000);
        reply(sender::closeAccurateLanding);
        await(app.ack.StatusFlagsAck::isLandingFinished, 3000);
    }
}
