package app.codec;

import com.briritor.x8sdk.entity.VoiceInitParam;

import app.callback.ResultCallback;
import app.command.CameraModule;
import app.command2.VoiceCommands;
import app.control.BaseCommandPresenter;
import app.core.AppConfig;
import net.garrobex.Request2;
import app.device.DeviceCommand;

/**
 * Each send method builds a fresh CameraModule bound to this sender and the given callback, then
 * sends the command that method returns.
 */
public class ExtendedCommandSender extends BaseCommandPresenter implements VoiceCommands {
    public ExtendedCommandSender() {
        registerEventBus();
    }

    @Override
    public void sendPairCommand(byte b, byte b2, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.setStreamConfig(b, b2));
    }


    @Override
    public void onCommandReply(int tag, int status, DeviceCommand command) {
        // Replies carry a DeviceCommand and results carry a Request2. The hook receives one of
        // them and null for the other, and isReply says which.
        onReplyHook(true, tag, status, command, null);
    }

    @Override
    public void sendQueryStatus(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.queryStatus());
    }


    @Override
    public void sendStopCapture(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.stopCapture());
    }


    @Override
    public void sendShutter(byte b, byte b2, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.setShutter(b, b2));
    }


    @Override
    public void sendWhiteBalance(byte b, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.setWhiteBalance(b));
    }

    @Override
    public void onCommandResult(int tag, int status, Request2 result) {
        onReplyHook(false, tag, status, null, result);
    }


    @Override
    public void sendPhotoParams(byte b, ResultCallback callback, int i2, int i3) {
        CameraModule module = new CameraModule(this, callback);
        // b, i2 and i3 go to setPhotoParams in that order; only this signature puts the callback
        // between them.
        sendCommand(module.setPhotoParams(b, i2, i3));
    }


    @Override
    public void sendFlag(boolean z, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.setMute(z));
    }


    @Override
    public void sendTriple(int i, int i2, int i3, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // The arguments reach setFocusZoom in the same order.
        sendCommand(module.setFocusZoom(i, i2, i3));
    }


    @Override
    public void sendEmpty() {
        // Built with no callback, so nothing is reported back for the time sync.
        CameraModule module = new CameraModule(this, null);
        sendCommand(module.syncTime());
    }


    @Override
    public void sendCameraMode(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.setCameraMode());
    }

    @Override
    public void sendDeviceReset(byte b, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.requestDeviceReset(b));
    }

    @Override
    public void sendVoiceInit(VoiceInitParam voiceInitParam, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.initVoice(voiceInitParam));
    }

    @Override
    public void sendCameraKey(byte b, byte b2, ResultCallback callback) {
        // In simulate mode nothing is sent and the callback is never called.
        if(AppConfig.simulateMode) return;
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.setCameraKey(b, b2));
    }
    @Override
    protected void onReplyHook(boolean isReply, int tag, int status, DeviceCommand deviceCommand, Request2 result) {
        // Only tags 2 and 20 are passed on; every other reply or result is ignored here.
        if(tag == 2 || tag == 20){
            replyWithStringFallback(isReply, deviceCommand, result);
        }
    }

    /**
     * Left empty: this sender does not act on device replies.
     */
    @Override
    public void onDeviceReply(int command, int tag, DeviceCommand result) {
    }

    @Override
    public void sendStatusReportRequest(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.requestStatusReport());
    }
    /**
     * Left empty: this sender does not act on acks.
     */
    @Override
    public void onCommandAck(int i, int i2, Request2 request) {
    }


    @Override
    public void sendSnapshotRequest(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.requestSnapshot());
    }


    @Override
    public void sendStartVideo(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.startVideo());
    }


    @Override
    public void sendMode(byte b, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.setMode(b));
    }


    @Override
    public void sendSettingsRequest(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.requestSettings());
    }


    @Override
    public void sendLanguage(byte b, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.setLanguage(b));
    }


    @Override
    public void sendPreviewRequest(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.requestPreview());
    }


    @Override
    public void sendBrightness(int i, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.setBrightness(i));
    }


    @Override
    public void sendTakePhoto(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.takePhoto());
    }


    @Override
    public void sendStopVideo(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.stopVideo());
    }


    @Override
    public void sendPowerOff(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.powerOff());
    }


    @Override
    public void sendExposureParams(byte b, byte b2, short s, short s2, int i, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // All five values pass to setExposureParams in the same order.
        sendCommand(module.setExposureParams(b, b2, s, s2, i));
    }


    @Override
    public void sendInfoRequest(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.requestInfo());
    }

    @Override
    public void sendVersionRequest(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.requestVersion());
    }

    @Override
    public void sendModeCode(byte b, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.setModeCode(b));
    }

    @Override
    public void sendStartRecord(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.startRecord());
    }

    @Override
    public void sendStopRecord(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.stopRecord());
    }

    @Override
    public void sendStartCapture(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.startCapture());
    }


    @Override
    public void sendIso(int i, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.setIso(i));
    }

    @Override
    public void sendOsdParams(byte b, byte b2, byte b3, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.setOsdParams(b, b2, b3));
    }


    @Override
    public void sendVideoResolution(byte b, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.setVideoResolution(b));
    }


    @Override
    public void sendImageFormat(byte b, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.setImageFormat(b));
    }


    @Override
    public void sendLedEnabled(boolean z, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.setLedEnabled(z));
    }
}
