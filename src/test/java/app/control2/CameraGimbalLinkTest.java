/*
 * Drives camera and gimbal commands through SdkCommandSender, CameraSender, CommandSender and the
 * hanger lock dialog, then checks what the DroneStandIn stored or answers back. Each test starts
 * from setUp, which begins DroneHub status polling and waits for the aircraft to show as
 * connected, so every send goes out over a live link. The reply helper turns a callback-style call
 * into a blocking one. It hands in a callback, waits for the result, asserts success and returns
 * the reply data, which the test casts to the ack type it expects.
 */
package app.control2;

import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import app.ack.AckCloudCaliState;
import app.ack.AckGetPitchSpeed;
import app.ack.AckGetSingleInt;
import app.ack.AckGimbalGain;
import app.ack.AckLevel;
import app.ack.CameraStateAdvAck;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.command.CommandBase.ModuleId;
import app.core2.DroneHub;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;
import hanger.ui.HangerLockDialog;

/**
 * The camera and gimbal commands the camera menus, the gimbal pages and the hanger dialog send,
 * through the app's link to the drone stand-in and back into the replies the screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraGimbalLinkTest {
    /**
     * The rule supplies the standIn that setUp reads; as a JUnit rule it is applied around each
     * test.
     */
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = link.standIn;
        // Polling starts first, then the await gives the aircraft up to 4000 ms to show as
        // connected before any test sends.
        DroneHub.getInstance().startStatusPolling();
        await(() -> DroneHub.getInstance().getAircraft().isConnected(), 4000);
    }

    private static Object reply(Consumer<ResultCallback> call) throws InterruptedException {
        AtomicReference<CmdResult> result = new AtomicReference<>();
        AtomicReference<Object> data = new AtomicReference<>();
        // The callback stores the data before the result, so once await sees a non-null result the
        // data returned below is already in place.
        call.accept((CmdResult r, Object d) -> {
            data.set(d);
            result.set(r);
        });
        await(() -> result.get() != null, 3000);
        // A failed result fails the test here, before the caller casts the data.
        assertTrue(result.get().isSuccess());
        return data.get();
    }

    @Test
    public void hangerLockConfirmedInTheDialogComesBackInTheCameraStatus() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HangerLockDialog dialog = new HangerLockDialog(activity, 0);
        dialog.show();
        // The click on the confirm button is what sends the command; the test then waits for the
        // DroneStandIn to count a receipt under 2/0x6D before reading the stored byte.
        dialog.findViewById(com.briritor.app.x8d.R.id.btn_ensure).performClick();
        await(() -> standIn.receivedCount(2, 0x6D) > 0, 3000);
        assertArrayEquals(new byte[]{1}, standIn.storedValue(ModuleId.MODULE_CAMERA.ordinal(), 2, 0x6D));
        // The stored byte alone is not enough: the camera status the hub polls must also come back
        // with hanger state 1.
        await(() -> {
            CameraStateAdvAck state = DroneHub.getInstance().getLinkManager().getCameraStateAdv();
            return state != null && state.getHangerState() == 1;
        }, 3000);
    }

    @Test
    public void cameraSubMenuSetIsReadBackAtItsReadId() throws Exception {
        SdkCommandSender camera = SdkCommandSender.getInstance();
        // The value is written with one id (77) and read with another (78); the level 2 written
        // must come back in the AckLevel.
        reply(cb -> camera.sendTwoByteCommand((byte) 77, (byte) 2, cb));
        AckLevel level = (AckLevel) reply(cb -> camera.sendMode((byte) 78, cb));
        assertEquals(2, level.getLevel());
    }

    @Test
    public void zoomSetFromTheZoomBarIsWhatItsSyncReads() throws Exception {
        SdkCommandSender camera = SdkCommandSender.getInstance();
        reply(cb -> camera.sendVoiceCode(25, cb));
        assertEquals(25, ((app.ack.ParamValue) reply(camera::requestMode)).getValue());
    }

    @Test
    public void sdFormatOpticalZoomMegaphoneStateAndStabilisationGoWhereTheirScreensReadThem() throws Exception {
        SdkCommandSender camera = SdkCommandSender.getInstance();
        // For this call only the receipt is checked: the DroneStandIn must have counted at least
        // one message under 2/0x38.
        reply(camera::requestCalibration);
        assertTrue(standIn.receivedCount(2, 0x38) >= 1);
        // A preset value is what the next read returns, so bytes {41, 0} come back as optical zoom
        // 41.
        standIn.preset(ModuleId.MODULE_CAMERA.ordinal(), 2, 134, new byte[]{41, 0});
        assertEquals(41, ((app.ack.AckGetOpticalZoom) reply(camera::requestSensors)).getOpticalZoom());
        // requestLog's AckVoiceState is read from this preset record, and its status must read 1.
        standIn.preset(ModuleId.MODULE_CAMERA.ordinal(), 20, 0x35, new byte[]{3, 0, 50, 1, 0, 0, 0});
        assertEquals(1, ((app.ack.AckVoiceState) reply(camera::requestLog)).getStatus());
        // The second and fifth arguments, 90 and 2800, must come back as the crop rate and focal
        // length of the DisConfigAck.
        reply(cb -> camera.sendCompoundCommand((byte) 1, (byte) 90, (short) 3, (short) 40, 2800, cb));
        app.ack.DisConfigAck dis = (app.ack.DisConfigAck) reply(camera::requestLimits);
        assertEquals(90, dis.getCropRate());
        assertEquals(2800, dis.getFocalLen());
    }

    @Test
    public void spotMeteringSwitchAndPointAreReadBack() throws Exception {
        SdkCommandSender camera = SdkCommandSender.getInstance();
        reply(cb -> camera.sendShortCommand(1, cb));
        AckGetSingleInt state = (AckGetSingleInt) reply(camera::getMeteringState);
        assertEquals(1, state.getValue());
        // Mode 2 with point 200, 64 must be read back as the same three values.
        reply(cb -> camera.sendTimedCommand((byte) 2, cb, 200, 64));
        app.ack.PointResponse point = (app.ack.PointResponse) reply(camera::getMeteringPoint);
        assertEquals(2, point.getMode());
        assertEquals(200, point.getX());
        assertEquals(64, point.getY());
    }

    @Test
    public void gimbalPitchSpeedAndGainAreReadBackAsSet() throws Exception {
        // CameraSender is built fresh, unlike the singletons the other tests use.
        CameraSender gimbal = new CameraSender();
        reply(cb -> gimbal.setPitchSpeedLimit(45, cb));
        AckGetPitchSpeed speed = (AckGetPitchSpeed) reply(gimbal::requestPitchSpeedLimit);
        assertEquals(45, speed.getSpeed());
        reply(cb -> gimbal.setGimbalGain(200, cb));
        AckGimbalGain gain = (AckGimbalGain) reply(gimbal::requestGimbalGain);
        assertEquals(200, gain.getGain());
    }

    @Test
    public void gimbalCloudCalibrationRunsFromStartToDone() throws Exception {
        CommandSender calibration = CommandSender.getInstance();
        reply(cb -> calibration.sendGimbalCalibration(0, cb));
        AckCloudCaliState state;
        int polls = 0;
        do {
            // Calibration is followed over several replies. polls rises before each comparison, so
            // the loop stops at status 8 or after ten replies, whichever comes first. The last
            // state read must show progress 100.
            state = (AckCloudCaliState) reply(calibration::requestAlpha);
        } while (state.getStatus() != 8 && ++polls < 10);
        assertEquals(100, state.getProgress());
    }
}
