package app.command;

import app.callback.ResultCallback;
import app.connection.Connection;
import protocol.frame.ExtraData;
import app.util2.AppLog;
import app.util2.ByteConverter;
import com.briritor.x8sdk.entity.VoiceInitParam;

import java.util.Calendar;
import java.util.TimeZone;

public class CameraModule extends CommandBase {
    private Connection link;
    private ResultCallback callback;

    public CameraModule(Connection link, ResultCallback callback) {
        this.link = link;
        this.callback = callback;
    }

    // Request sent from the ground station to the camera module.
    private CommandRequest newCameraRequest() {
        ExtraData data = new ExtraData();
        data.getHeader().setVersion((byte) 1);
        data.getHeader().setFlags((byte) 0);
        data.getHeader().setSourceModule((byte) ModuleId.MODULE_GCS.ordinal());
        data.getHeader().setTargetModule((byte) ModuleId.MODULE_CAMERA.ordinal());
        data.getHeader().setSequence(sequence);
        CommandRequest req = new CommandRequest(data);
        req.setConnection(this.link);
        req.setCallback(this.callback);
        return req;
    }

    public CommandRequest setModeCode(byte mode_code) {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, mode_code, 0, 0});
        req.pack();
        return req;
    }

    public CommandRequest startVideo() {
        CommandRequest req = newCameraRequest();
        byte[] bytes = new byte[4];
        bytes[0] = 2;
        bytes[1] = 2;
        req.setPayload(bytes);
        req.pack();
        return req;
    }

    public CommandRequest stopVideo() {
        CommandRequest req = newCameraRequest();
        byte[] bytes = new byte[4];
        bytes[0] = 2;
        bytes[1] = 3;
        req.setPayload(bytes);
        req.pack();
        return req;
    }

    public CommandRequest takePhoto() {
        CommandRequest req = newCameraRequest();
        byte[] bytes = new byte[4];
        bytes[0] = 2;
        bytes[1] = 5;
        req.setPayload(bytes);
        req.pack();
        return req;
    }

    public CommandRequest startRecord() {
        CommandRequest req = newCameraRequest();
        byte[] bytes = new byte[4];
        bytes[0] = 2;
        bytes[1] = 10;
        req.setPayload(bytes);
        req.pack();
        return req;
    }

    public CommandRequest stopRecord() {
        CommandRequest req = newCameraRequest();
        byte[] bytes = new byte[4];
        bytes[0] = 2;
        bytes[1] = 11;
        req.setPayload(bytes);
        req.pack();
        return req;
    }

    public CommandRequest setCameraMode() {
        CommandRequest req = newCameraRequest();
        byte[] bytes = new byte[4];
        bytes[0] = 2;
        bytes[1] = 4;
        req.setPayload(bytes);
        req.pack();
        return req;
    }

    /** Sets the ISO index (camera group 2 id 29; id 30 reads it back). */
    public CommandRequest setIso(int isoIndex) {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, 29, 0, 0, (byte) isoIndex});
        req.pack();
        return req;
    }

    public CommandRequest setShutter(byte shutterType, byte shutterValue) {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, 6, 0, 0, shutterType, -1, shutterValue});
        req.pack();
        return req;
    }

    /** Locks (1) or unlocks (2) the hanger (camera group 2 id 0x6D); the state comes back in the camera status flags. */
    public CommandRequest setHangerLock(byte lockState) {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, 0x6D, 0, 0, lockState});
        req.pack();
        return req;
    }

    /** The camera frame rate of the debug page (camera group 2 id 0x33). */
    public CommandRequest setBrightness(int brightness) {
        CommandRequest req = newCameraRequest();
        byte[] rate = ByteConverter.intToBytes(brightness);
        req.setPayload(new byte[]{2, 0x33, 0, 0, rate[0], rate[1], rate[2], rate[3]});
        req.pack();
        return req;
    }

    /** The picture quality with its width and height (camera group 2 id 0x83). */
    public CommandRequest setPictureQuality(int quality, int width, int height) {
        CommandRequest req = newCameraRequest();
        byte[] w = ByteConverter.shortToBytes(width);
        byte[] h = ByteConverter.shortToBytes(height);
        req.setPayload(new byte[]{2, (byte) 0x83, 0, 0, (byte) quality, w[0], w[1], h[0], h[1]});
        req.pack();
        req.setRetryCount(3);
        return req;
    }

    /** Sets the video resolution (camera group 2 id 23). */
    public CommandRequest setVideoResolution(byte index) {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, 23, 0, 0, index});
        req.pack();
        return req;
    }

    /** Answers the camera's time request (camera group 2 id 0x87): date, time and the zone offset in seconds. */
    public CommandRequest syncTime() {
        Calendar cal = Calendar.getInstance();
        short year = (short) cal.get(Calendar.YEAR);
        byte month = (byte) (cal.get(Calendar.MONTH) + 1);
        byte day = (byte) cal.get(Calendar.DAY_OF_MONTH);
        byte hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) cal.get(Calendar.MINUTE);
        byte second = (byte) cal.get(Calendar.SECOND);
        int seconds = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        CommandRequest req = newCameraRequest();
        byte[] y = ByteConverter.shortToBytes(year);
        byte[] tz = ByteConverter.intToBytes(seconds);
        req.setPayload(new byte[]{2, (byte) 0x87, 0, 0, y[0], y[1], month, day, hour, minute, second, tz[0], tz[1], tz[2], tz[3]});
        req.setTimeout(0);
        req.setRetryCount(0);
        req.pack();
        return req;
    }

    public CommandRequest setOsdParams(byte osdIndex, byte enable, byte format) {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, 112, 0, 0, osdIndex, enable, format});
        req.pack();
        return req;
    }

    /** The stabilisation settings (camera group 2 id 0xE2): enable, crop rate, level, strength, focal length; 0xE3 reads them. */
    public CommandRequest setStabilisation(byte enable, byte cropRate, short level, short strength, int focalLength) {
        CommandRequest req = newCameraRequest();
        byte[] lv = ByteConverter.shortToBytes(level);
        byte[] sg = ByteConverter.shortToBytes(strength);
        byte[] fl = ByteConverter.intToBytes(focalLength);
        req.setPayload(new byte[]{2, (byte) 0xE2, 0, 0, enable, cropRate, lv[0], lv[1], sg[0], sg[1], fl[0], fl[1], fl[2], fl[3]});
        req.pack();
        return req;
    }

    /** Reads one camera parameter by its read id (camera group 2), the set id + 1: e.g. 78 the record mode set at 77. */
    public CommandRequest setMode(byte systemMode) {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, systemMode, 0, 0});
        req.pack();
        return req;
    }

    public CommandRequest setStreamConfig(byte streamFormat, byte streamResolution) {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{20, 34, 0, 0, streamFormat, streamResolution});
        req.pack();
        return req;
    }

    public CommandRequest queryStatus() {
        CommandRequest req = newCameraRequest();
        byte[] bytes = new byte[4];
        bytes[0] = 2;
        bytes[1] = 9;
        req.setPayload(bytes);
        req.pack();
        return req;
    }

    public static final String[] evSteps = {"-3.0", "-2.7", "-2.3", "-2.0", "-1.7", "-1.3", "-1.0", "-0.7", "-0.3", "0.0", "+0.3", "+0.7", "+1.0", "+1.3", "+1.7", "+2.0", "+2.3", "+2.7", "+3.0"};
    public static final String[] evStepsAlternate = {"0.0", "+0.3", "-0.3", "+0.7", "-0.7", "+1.0", "-1.0", "+1.3", "-1.3", "+1.7", "-1.7", "+2.0", "-2.0", "+2.3", "-2.3", "+2.7", "-2.7", "+3.0", "-3.0"};

    public static String mapIndexToText(String[] texts, int index) {
        return index == 0 ? texts[1] : index == 1 ? texts[2] : index == 2 ? texts[0] : "";
    }

    public static int indexOfIgnoreCase(String[] list, String target) {
        String t = target.trim();
        for (int i = 0; i < list.length; i++) {
            if (list[i].equalsIgnoreCase(t)) return i;
        }
        return 0;
    }

    public static String itemAt(String[] list, int index) {
        for (int i = 0; i < list.length; i++) {
            if (i == index) return list[i];
        }
        return "";
    }

    public static String firstCharacter(String value) {
        String[] parts = value.split("");
        return parts[0];
    }

    public static String selectLabel(String[] texts, int mode) {
        return mode == 29 ? texts[0] : texts[1];
    }

    public CommandRequest initVoice(VoiceInitParam param) {
        CommandRequest req = newCameraRequest();
        byte[] sampleRateBytes = ByteConverter.shortToBytes(param.sampleRate);
        byte[] frameSizeBytes = ByteConverter.shortToBytes(param.frameSize);
        byte[] frameCountBytes = ByteConverter.shortToBytes(param.frameCount);
        req.setPayload(new byte[]{20, 32, 0, 0, sampleRateBytes[0], sampleRateBytes[1], frameSizeBytes[0], frameSizeBytes[1],
                frameCountBytes[0], frameCountBytes[1], param.playType, param.channel, param.encodeType,
                param.volume, param.sound_type, param.streamId});
        req.pack();
        return req;
    }

    /** Reads the megaphone (voice group 20) play state: id 0x35, an AckVoiceState. */
    public CommandRequest startCapture() {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{20, 0x35, 0, 0});
        req.pack();
        return req;
    }

    /** Stops the megaphone (voice group 20 id 0x24). */
    public CommandRequest stopCapture() {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{20, 0x24, 0, 0});
        req.pack();
        req.setRetryCount(0);
        return req;
    }

    /** Reads the camera information (camera group 2 id 0x0A). */
    public CommandRequest requestSnapshot() {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, 0x0A, 0, 0});
        req.pack();
        return req;
    }

    /** Reads the spot-metering point (camera group 2 id 0x48, a PointResponse). */
    public CommandRequest requestPreview() {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, 0x48, 0, 0});
        req.pack();
        return req;
    }

    /** Reads the current camera parameters (camera group 2 id 0x08, an AckCameraCurrentParameters). */
    public CommandRequest requestSettings() {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, 0x08, 0, 0});
        req.pack();
        return req;
    }

    /** Sets the ISO by its 1-based code (camera group 2 id 29). */
    public CommandRequest setLanguage(byte language) {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, 29, 0, 0, language});
        req.pack();
        return req;
    }

    /** Night scene on/off (camera group 2 id 0x31). */
    public CommandRequest setNightScene(boolean on) {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, 0x31, 0, 0, (byte) (on ? 1 : 0)});
        req.pack();
        return req;
    }

    /** Spot metering off (0) or on (1) (camera group 2 id 0x69; 0x6A reads it). */
    public CommandRequest setImageFormat(byte format) {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, 0x69, 0, 0, format});
        req.pack();
        return req;
    }

    public CommandRequest setLedEnabled(boolean enabled) {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, 60, 0, 0, (byte) (enabled ? 0 : 1)});
        req.pack();
        return req;
    }

    public CommandRequest setCameraKey(byte key, byte value) {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, key, 0, 0, value});
        req.pack();
        AppLog.info("cameracollection", "setCameraKeyParam key=" + key + ",index=" + value);
        return req;
    }

    public CommandRequest setMetering(byte mode, int x, int y) {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, 71, 0, 0, mode, (byte) x, (byte) y});
        req.pack();
        return req;
    }

    /** The camera's version (group 0x10 id 0xB1). */
    public CommandRequest requestVersion() {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{0x10, (byte) 0xB1, 0, 0});
        req.pack();
        return req;
    }

    /** Reads the current camera parameters back after a change (camera group 2 id 0x08). */
    public CommandRequest requestInfo() {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, 0x08, 0, 0});
        req.pack();
        return req;
    }

    /** Asks for the camera status (camera group 2 id 0x15, the status the camera also pushes). */
    public CommandRequest requestStatusReport() {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, 0x15, 0, 0});
        req.pack();
        return req;
    }

    /** The megaphone setting sent when an update starts (voice group 20 id 0x30). */
    public CommandRequest requestDeviceReset(byte resetType) {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{20, 0x30, 0, 0, resetType});
        req.pack();
        req.setRetryCount(5);
        req.setTimeout(1000);
        AppLog.info("", ByteConverter.bytesToHex(req.getData()));
        return req;
    }

    /** Reads whether spot metering is on (camera group 2 id 0x6A, an AckGetSingleInt). */
    public CommandRequest powerOff() {
        CommandRequest req = newCameraRequest();
        req.setPayload(new byte[]{2, 0x6A, 0, 0});
        req.pack();
        return req;
    }
}
