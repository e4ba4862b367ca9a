/*
 * Declares camera, capture, recording, image, voice init and device power or reset commands. Every
 * method but sendEmpty takes a ResultCallback, the only path for a result; most take it last, but
 * sendMetering puts it before its x and y. sendSetting matches the general signature in
 * SettingCommands and TelemetryCommands.
 */
package app.command2;

import app.callback.ResultCallback;
import com.briritor.x8sdk.entity.VoiceInitParam;

public interface VoiceCommands {
    void sendPairCommand(byte b, byte b2, ResultCallback callback);

    void sendQueryStatus(ResultCallback callback);

    void sendStopCapture(ResultCallback callback);

    void sendShutter(byte b, byte b2, ResultCallback callback);

    void sendHangerLock(byte lockState, ResultCallback callback);

    /**
     * The callback sits between the mode byte and the x and y ints.
     */
    void sendMetering(byte mode, ResultCallback callback, int x, int y);

    void sendNightScene(boolean on, ResultCallback callback);

    /**
     * Three ints in fixed positions; swapping width and height still compiles.
     */
    void sendPictureQuality(int quality, int width, int height, ResultCallback callback);

    /**
     * No arguments and no callback, so nothing reports back to the caller.
     */
    void sendEmpty();

    void sendCameraMode(ResultCallback callback);

    void sendDeviceReset(byte b, ResultCallback callback);

    void sendVoiceInit(VoiceInitParam voiceInitParam, ResultCallback callback);

    void sendCameraKey(byte key, byte value, ResultCallback callback);

    void sendStatusReportRequest(ResultCallback callback);

    void sendSnapshotRequest(ResultCallback callback);

    void sendStartVideo(ResultCallback callback);

    void sendMode(byte b, ResultCallback callback);

    void sendSettingsRequest(ResultCallback callback);

    void sendLanguage(byte b, ResultCallback callback);

    void sendPreviewRequest(ResultCallback callback);

    void sendBrightness(int i, ResultCallback callback);

    void sendTakePhoto(ResultCallback callback);

    void sendStopVideo(ResultCallback callback);

    void sendPowerOff(ResultCallback callback);

    /**
     * Two bytes, two shorts, then an int; byte arguments above 127 and shorts beyond 32767 need
     * casts.
     */
    void sendStabilisation(byte enable, byte cropRate, short level, short strength, int focalLength, ResultCallback callback);

    void sendInfoRequest(ResultCallback callback);

    void sendVersionRequest(ResultCallback callback);

    void sendModeCode(byte b, ResultCallback callback);

    void sendStartRecord(ResultCallback callback);

    void sendStopRecord(ResultCallback callback);

    void sendStartCapture(ResultCallback callback);

    void sendIso(int i, ResultCallback callback);

    /**
     * Three signed bytes; (byte) 200 gives -56.
     */
    void sendOsdParams(byte b, byte b2, byte b3, ResultCallback callback);

    void sendVideoResolution(byte b, ResultCallback callback);

    void sendImageFormat(byte b, ResultCallback callback);

    void sendLedEnabled(boolean enabled, ResultCallback callback);

    void sendSetting(app.command.CommandBase.ModuleId module, int group, int id, byte[] body, ResultCallback resultCallback);
}
