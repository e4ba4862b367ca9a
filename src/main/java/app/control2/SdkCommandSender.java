package app.control2;

import app.command.CommandBase.ModuleId;
import android.content.Context;

import com.briritor.x8sdk.entity.VoiceInitParam;

import app.callback.ActionCallback;
import app.callback.ResultCallback;
import app.codec.ExtendedCommandSender;
import app.command2.VoiceCommands;

/**
 * Lazily created singleton. Every command method forwards unchanged to the VoiceCommandsImpl built
 * in the constructor.
 */
public class SdkCommandSender {
    /**
     * volatile is required for the double-checked lock, so no thread can see a partly constructed
     * instance.
     */
    private static volatile SdkCommandSender instance;
    private VoiceCommands protocol;

    private SdkCommandSender() {
        this.protocol = new ExtendedCommandSender();
    }

    public static SdkCommandSender getInstance() {
        // The outer check avoids locking once the instance exists. The inner check stops two
        // threads that both passed the outer one from each creating an instance.
        if (instance == null) {
            synchronized (SdkCommandSender.class) {
                if (instance == null) {
                    instance = new SdkCommandSender();
                }
            }
        }
        return instance;
    }

    public void sendThreeIntCommand(int quality, int width, int height, ResultCallback resultCallback) {
        protocol.sendPictureQuality(quality,width,height,resultCallback);
    }

    public void sendIntCommand(int number, ResultCallback resultCallback) {
        protocol.sendBrightness(number,resultCallback);
    }

    public void sendByteCommand(byte lockState, ResultCallback resultCallback) {
        protocol.sendHangerLock(lockState,resultCallback);
    }

    /** A camera setting (camera group 2, the setting's id) to a value, as the camera sub-menus send it. */
    public void sendTwoByteCommand(byte key, byte value, ResultCallback resultCallback) {
        protocol.sendCameraKey(key,value,resultCallback);
    }

    public void sendIntRequest(int param, ResultCallback resultCallback) {
        protocol.sendIso(param,resultCallback);
    }

    public void sendByteRequest(byte key, byte value, ResultCallback resultCallback) {
        protocol.sendCameraKey(key,value,resultCallback);
    }

    public void requestStatus(ResultCallback resultCallback) {
        protocol.sendQueryStatus(resultCallback);
    }

    public void requestConfig(ResultCallback resultCallback) {
        protocol.sendStopCapture(resultCallback);
    }

    public void requestInfo(ResultCallback resultCallback) {
        protocol.sendInfoRequest(resultCallback);
    }

    public void requestParams(ResultCallback resultCallback) {

        protocol.sendStatusReportRequest(resultCallback);
    }

    public void requestState(ResultCallback resultCallback) {
        protocol.sendSnapshotRequest(resultCallback);
    }

    public void requestVersion(ResultCallback resultCallback) {
        protocol.sendVersionRequest(resultCallback);
    }

    public void sendThreeByteCommand(byte param, byte param1, byte param2, ResultCallback resultCallback) {
        protocol.sendOsdParams(param,param1,param2,resultCallback);
    }



    /**
     * Only the protocol is stopped. The singleton stays, and later calls still go to the same
     * protocol object.
     */
    public void stop() {
        protocol.sendEmpty();

    }

    public void sendCompoundCommand(byte enable, byte cropRate, short level, short strength, int focalLength, ResultCallback resultCallback) {
        protocol.sendStabilisation(enable,cropRate,level,strength,focalLength,resultCallback);
    }

    /** Formats the SD card, as the format dialogs ask (camera group 2 id 0x38). */
    public void requestCalibration(ResultCallback resultCallback) {
        formatSdcard(resultCallback);
    }
    public void requestSettings(ResultCallback resultCallback) {

        protocol.sendSettingsRequest(resultCallback);
    }

    /** Reads the zoom (camera group 2 id 0x6C, a ParamValue), as the zoom bars sync to it. */
    public void requestMode(ResultCallback resultCallback) {

        protocol.sendMode((byte) 0x6C, resultCallback);
    }

    public void sendMode(byte param, ResultCallback resultCallback) {

        protocol.sendMode(param,resultCallback);
    }

    public void requestTiming(ResultCallback resultCallback) {

        protocol.sendPreviewRequest(resultCallback);
    }

    /** Reads the stabilisation settings (camera group 2 id 0xE3, a DisConfigAck; 0xE2 sets them), as the debug page does. */
    public void requestLimits(ResultCallback resultCallback) {

        protocol.sendMode((byte) 0xE3, resultCallback);
    }


    public void requestFirmware(ResultCallback resultCallback) {
        protocol.sendStopVideo(resultCallback);
    }

    public void requestBattery(ResultCallback resultCallback) {

        protocol.sendPowerOff(resultCallback);
    }

    /** Reads the optical zoom (camera group 2 id 134, an AckGetOpticalZoom), as the focus page does. */
    public void requestSensors(ResultCallback resultCallback) {
        protocol.sendMode((byte) 134, resultCallback);
    }

    /** The megaphone's play state (voice group 20 id 0x35, an AckVoiceState), as the megaphone listener reads it. */
    public void requestLog(ResultCallback resultCallback) {
        protocol.sendStartCapture(resultCallback);
    }

    public void sendVoiceInit(VoiceInitParam param, ResultCallback resultCallback) {
        protocol.sendVoiceInit(param,resultCallback);
    }

    public void sendVoiceConfig(byte value, ResultCallback resultCallback) {

        protocol.sendDeviceReset(value,resultCallback);

    }

    public void requestVoiceState( ResultCallback resultCallback) {

        protocol.sendStartCapture(resultCallback);
    }

    public void sendVoiceMode(byte b, ResultCallback resultCallback) {

        protocol.sendModeCode(b,resultCallback);
    }

    /**
     * The int is narrowed to a byte, keeping only the low 8 bits. For example, 200 becomes -56 and
     * 300 becomes 44.
     */
    public void sendVoiceCode(int value, ResultCallback resultCallback) {

        // The zoom (camera group 2 id 0x6B; 0x6C reads it), as the zoom bars and the focus page set it.
        protocol.sendCameraKey((byte) 0x6B, (byte) value,resultCallback);
    }

    public void sendVoiceEnable(boolean enable, ResultCallback resultCallback) {
        protocol.sendLedEnabled(enable,resultCallback);

    }

    public void sendVoiceValue(byte value, ResultCallback resultCallback) {
        protocol.sendLanguage(value,resultCallback);

    }

    /** A camera setting (camera group 2, the setting's id) to a value: video resolution 23, ISO 29, record mode 77, ... */
    public void sendVoicePair(byte code, byte value, ResultCallback resultCallback) {

        protocol.sendCameraKey(code,value,resultCallback);
    }

    /**
     * The gravitation page's video choice, sent as the camera panel's Record mode sends it: normal
     * (id 101 = 0), or timelapse (101 = 3) at its second interval, 5 s (id 77 = 1).
     */
    public void onVoiceResult(String rawAsr, String iat, ActionCallback actionCallback) {
        if ("record_mode".equals(iat) && "normal_record".equals(rawAsr)) {
            sendVoicePair((byte) 101, (byte) 0, null);
        } else if ("video_timelapse".equals(iat) && "5s".equals(rawAsr)) {
            sendVoicePair((byte) 101, (byte) 3, null);
            sendVoicePair((byte) 77, (byte) 1, null);
        }
    }

    public void sendTimedCommand(byte mode, ResultCallback resultCallback, int        x, int y) {
        protocol.sendMetering(mode,resultCallback,x,y);

    }

    public void sendFlag(boolean on, ResultCallback resultCallback) {
        protocol.sendNightScene(on,resultCallback);
    }

    /**
     * The cast holds only because the constructor always assigns an ExtendedCommandSender.
     */
    public void initialize(Context context) {
        ((ExtendedCommandSender) protocol).setContext(context);


    }

    /**
     * Same narrowing as sendVoiceCode. For example, 256 is sent as 0.
     */
    public void sendShortCommand(int x, ResultCallback resultCallback) {
        protocol.sendImageFormat((byte) x,resultCallback);
    }

    // ---- Names the camera, metering and relay screens use.

    /** Spot metering on (camera group 2 id 0x6A) and its point (id 0x48). */
    public void getMeteringState(ResultCallback resultCallback) {
        requestBattery(resultCallback);
    }

    public void getMeteringPoint(ResultCallback resultCallback) {
        requestTiming(resultCallback);
    }

    public void setIso(byte isoIndex, ResultCallback resultCallback) {
        sendIntRequest(isoIndex, resultCallback);
    }

    /** A camera setting (camera group 2, the setting's id) to a value. */
    public void setCameraParam(byte id, byte value, ResultCallback resultCallback) {
        sendVoicePair(id, value, resultCallback);
    }

    /** The megaphone's play state (an AckVoiceState). */
    public void requestMegaphoneState(ResultCallback resultCallback) {
        requestVoiceState(resultCallback);
    }

    /** Formats the SD card (camera group 2 id 0x38). */
    public void formatSdcard(ResultCallback resultCallback) {
        protocol.sendSetting(ModuleId.MODULE_CAMERA, 2, 0x38, new byte[0], resultCallback);
    }

    /** Resets the camera settings to their defaults (camera group 2 id 0x3A). */
    public void resetCamera(ResultCallback resultCallback) {
        protocol.sendSetting(ModuleId.MODULE_CAMERA, 2, 0x3A, new byte[0], resultCallback);
    }

    /** Asks the relay to open (1) the video link (relay group 14 id 0x28, the link state). */
    public void openVideoLink(byte open, ResultCallback resultCallback) {
        protocol.sendSetting(ModuleId.MODULE_REPEATER_VEHICLE, 14, 0x28, new byte[]{open}, resultCallback);
    }

    /** The video resolution code (camera group 2 id 23). */
    public void setVideoResolution(int resolution, ResultCallback resultCallback) {
        protocol.sendVideoResolution((byte) resolution, resultCallback);
    }

    /** The image sensor's heating: on/off and the low and high temperatures (camera 2 id 0x72). */
    public void setSensorHeating(byte on, byte lowTemperature, byte highTemperature, ResultCallback resultCallback) {
        protocol.sendSetting(ModuleId.MODULE_CAMERA, 2, 0x72, new byte[]{on, lowTemperature, highTemperature}, resultCallback);
    }

    /** Reads one camera parameter by its id (camera group 2), e.g. 24 the video format (AckValue). */
    public void requestByteParam(byte id, ResultCallback resultCallback) {
        protocol.sendModeCode(id, resultCallback);
    }
    /** The x8d screen's name for initialize: the context the replies' messages are read with. */
    public void setListener(Context context) {
        initialize(context);
    }

    // ---- Names the x8p waypoint-line page uses for the camera during a line.

    /** One photo (camera group 2 id 5), as the line page takes at its timed-photo points. */
    public void startPhoto(ResultCallback resultCallback) {
        protocol.sendTakePhoto(resultCallback);
    }

    /** Ends the timed photos (camera group 2 id 3) when the line ends. */
    public void stopPhoto(ResultCallback resultCallback) {
        protocol.sendStopVideo(resultCallback);
    }

    /** Ends the recording (camera group 2 id 11) when the line ends. */
    public void stopRecord(ResultCallback resultCallback) {
        protocol.sendStopRecord(resultCallback);
    }
}
