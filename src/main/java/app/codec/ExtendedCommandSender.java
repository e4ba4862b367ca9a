/*
 * Turns camera, voice, flight-controller, no-fly-zone and remote-device requests into command
 * objects and sends them through the inherited sendCommand. Each send method builds a fresh
 * builder (CameraModule, DroneCommandFactory, NoFlyZoneModule or DeviceCommands) bound to this
 * presenter and the caller's callback, so no callback is shared between calls. Replies enter
 * through onCommandReply and request results through onCommandResult; both funnel into onReplyHook
 * with a flag telling them apart. onReplyHook and onFcReplyHook then pick a base-class reply
 * helper by command and sub-command. The class holds no fields of its own, so every call is
 * independent of the ones before it.
 */
package app.codec;

import app.ack.ShortValueAck;
import com.briritor.x8sdk.entity.VoiceInitParam;

import app.callback.ResultCallback;
import app.command.CameraModule;
import app.command2.VoiceCommands;
import app.control.BaseCommandPresenter;
import app.core.AppConfig;
import net.garrobex.Request2;
import app.device.DeviceCommand;
import app.ack.AckAiSetGravitationParam;
import app.ack.ScrewParamAck;
import app.command.DeviceCommands;
import app.command.DroneCommandFactory;
import app.command.NoFlyZoneModule;
import app.command2.TelemetryCommands;
import mission.AiRequest;
import mission.MissionConfig;
import mission.ParamBlock;
import com.briritor.x8sdk.entity.GpsInfoCmd;

public class ExtendedCommandSender extends BaseCommandPresenter implements VoiceCommands, TelemetryCommands {
    public ExtendedCommandSender() {
        // Registers with the event bus when constructed.
        registerEventBus();
    }

    @Override
    public void sendPairCommand(byte b, byte b2, ResultCallback callback) {
        // Both bytes go to setStreamConfig in the order given, with a module built just for this
        // call.
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.setStreamConfig(b, b2));
    }


    @Override
    public void onCommandReply(int cmd, int subcmd, DeviceCommand command) {
        // Replies enter here with the flag true and share onReplyHook with request results.
        onReplyHook(true, cmd, subcmd, command, null);
    }

    @Override
    public void sendQueryStatus(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // The status query takes no arguments; its outcome reaches the callback held by the
        // module.
        sendCommand(module.queryStatus());
    }


    @Override
    public void sendStopCapture(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // Stop-capture needs no parameters beyond the callback.
        sendCommand(module.stopCapture());
    }


    @Override
    public void sendShutter(byte b, byte b2, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // Both bytes go to setShutter unchanged and in the same order.
        sendCommand(module.setShutter(b, b2));
    }


    @Override
    public void sendHangerLock(byte lockState, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // The lock-state byte is passed through with no range check here.
        sendCommand(module.setHangerLock(lockState));
    }

    @Override
    public void onCommandResult(int cmd, int subcmd, Request2 result) {
        // Request results arrive here and go to onReplyHook with the flag false, so one routing
        // serves both kinds.
        onReplyHook(false, cmd, subcmd, null, result);
    }


    @Override
    public void sendMetering(byte mode, ResultCallback callback, int x, int y) {
        CameraModule module = new CameraModule(this, callback);
        // mode, x and y go to setMetering in that order; only this signature puts the callback
        // between them.
        sendCommand(module.setMetering(mode, x, y));
    }


    @Override
    public void sendNightScene(boolean on, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // The boolean is handed to setNightScene as is.
        sendCommand(module.setNightScene(on));
    }


    @Override
    public void sendPictureQuality(int quality, int width, int height, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // The arguments reach setPictureQuality in the same order.
        sendCommand(module.setPictureQuality(quality, width, height));
    }


    @Override
    public void sendEmpty() {
        // Time sync is built with a null callback, so no caller hears about its outcome.
        CameraModule module = new CameraModule(this, null);
        sendCommand(module.syncTime());
    }


    @Override
    public void sendCameraMode(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // setCameraMode takes no argument, so this method sends no caller-chosen value.
        sendCommand(module.setCameraMode());
    }

    @Override
    public void sendDeviceReset(byte b, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // The byte passes to requestDeviceReset without checks.
        sendCommand(module.requestDeviceReset(b));
    }

    @Override
    public void sendVoiceInit(VoiceInitParam voiceInitParam, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // The VoiceInitParam object goes to initVoice as is; this method does not check it for
        // null.
        sendCommand(module.initVoice(voiceInitParam));
    }

    @Override
    public void sendCameraKey(byte key, byte value, ResultCallback callback) {
        // In simulate mode the key is dropped before any module is built, so this call never sends
        // and never uses the callback.
        if(AppConfig.simulateMode) return;
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.setCameraKey(key, value));
    }
    @Override
    protected void onReplyHook(boolean isReply, int cmd, int subcmd, DeviceCommand deviceCommand, Request2 result) {
        // Commands 2 and 20 are the camera and voice replies; the flight-controller replies follow.
        if(cmd == 2 || cmd == 20){
            replyWithStringFallback(isReply, deviceCommand, result);
        } else {
            // Every other command goes to onFcReplyHook, which ignores commands it does not list.
            onFcReplyHook(isReply, cmd, subcmd, deviceCommand, result);
        }
    }

    @Override
    public void onDeviceReply(int cmd, int subcmd, DeviceCommand deviceCommand) {
    }

    @Override
    public void sendStatusReportRequest(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // Status-report request with no parameters of its own.
        sendCommand(module.requestStatusReport());
    }
    @Override
    public void onCommandAck(int cmd, int subcmd, Request2 request) {
    }


    @Override
    public void sendSnapshotRequest(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // Snapshot request with no parameters of its own.
        sendCommand(module.requestSnapshot());
    }


    @Override
    public void sendStartVideo(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // Starts video with no parameters beyond the callback.
        sendCommand(module.startVideo());
    }


    @Override
    public void sendMode(byte b, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // The mode byte goes to setMode unchanged.
        sendCommand(module.setMode(b));
    }


    @Override
    public void sendSettingsRequest(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // Settings request with no parameters of its own.
        sendCommand(module.requestSettings());
    }


    @Override
    public void sendLanguage(byte b, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // The language byte goes to setLanguage unchanged.
        sendCommand(module.setLanguage(b));
    }


    @Override
    public void sendPreviewRequest(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // Preview request with no parameters of its own.
        sendCommand(module.requestPreview());
    }


    @Override
    public void sendBrightness(int i, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // The int goes to setBrightness with no range check here.
        sendCommand(module.setBrightness(i));
    }


    @Override
    public void sendTakePhoto(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // Photo trigger with no parameters beyond the callback.
        sendCommand(module.takePhoto());
    }


    @Override
    public void sendStopVideo(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // Stops video with no parameters beyond the callback.
        sendCommand(module.stopVideo());
    }


    @Override
    public void sendPowerOff(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // Power-off request with no parameters beyond the callback.
        sendCommand(module.powerOff());
    }


    @Override
    public void sendStabilisation(byte enable, byte cropRate, short level, short strength, int focalLength, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // All five values pass to setStabilisation in the same order.
        sendCommand(module.setStabilisation(enable, cropRate, level, strength, focalLength));
    }


    @Override
    public void sendInfoRequest(ResultCallback callback) {
        // Info request with no parameters of its own.
        CameraModule module = new CameraModule(this, callback);
        sendCommand(module.requestInfo());
    }

    @Override
    public void sendVersionRequest(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // Version request with no parameters of its own.
        sendCommand(module.requestVersion());
    }

    @Override
    public void sendModeCode(byte b, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // The byte goes to setModeCode unchanged.
        sendCommand(module.setModeCode(b));
    }

    @Override
    public void sendStartRecord(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // Starts recording with no parameters beyond the callback.
        sendCommand(module.startRecord());
    }

    @Override
    public void sendStopRecord(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // Stops recording with no parameters beyond the callback.
        sendCommand(module.stopRecord());
    }

    @Override
    public void sendStartCapture(ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // Starts capture with no parameters beyond the callback.
        sendCommand(module.startCapture());
    }


    @Override
    public void sendIso(int i, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // The int goes to setIso with no range check here.
        sendCommand(module.setIso(i));
    }

    @Override
    public void sendOsdParams(byte b, byte b2, byte b3, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // The three bytes go to setOsdParams in the order given.
        sendCommand(module.setOsdParams(b, b2, b3));
    }


    @Override
    public void sendVideoResolution(byte b, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // The byte goes to setVideoResolution unchanged.
        sendCommand(module.setVideoResolution(b));
    }


    @Override
    public void sendImageFormat(byte b, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // The byte goes to setImageFormat unchanged.
        sendCommand(module.setImageFormat(b));
    }


    @Override
    public void sendLedEnabled(boolean enabled, ResultCallback callback) {
        CameraModule module = new CameraModule(this, callback);
        // The boolean goes to setLedEnabled as is.
        sendCommand(module.setLedEnabled(enabled));
    }

    @Override
    public void queryFcLog(ResultCallback resultCallback) {
        // Flight-controller requests follow the camera pattern: a fresh DroneCommandFactory
        // holding this presenter and the callback, whose product goes to sendCommand.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcLog());
    }

    @Override
    public void sendRouteWaypoint(double d, double d2, float f, double d3, double d4, float f2, int i, ResultCallback resultCallback) {
        // The fixed 68 is always passed ahead of the caller's seven values, which follow in the
        // order received.
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcRouteWaypoint(68, d, d2, f, d3, d4, f2, i));
    }

    @Override
    public void sendFcModeByte(int mode, ResultCallback resultCallback) {
        // mode is passed to sendFcModeByte unchanged.
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcModeByte(mode));
    }

    @Override
    public void sendFcCurrentTime(ResultCallback resultCallback) {
        // Takes no value from the caller; the factory supplies what it sends.
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcCurrentTime());
    }

    @Override
    public void sendFcIntValue(ResultCallback resultCallback, int i) {
        // Built by setFcToggleA, with i unchanged.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcToggleA(i));
    }

    @Override
    public void queryFcOption(int i, ResultCallback resultCallback) {
        // i goes to queryFcOption unchanged.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcOption(i));
    }

    @Override
    public void setFcByteShort70(int b, ResultCallback resultCallback) {
        // The fixed byte 70 goes first, then b.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcByteShort((byte) 70, b));
    }

    @Override
    public void setFcMode21(ResultCallback resultCallback) {
        // Sets mode 21; the caller supplies no value.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcMode((byte) 21));
    }

    @Override
    public void queryFcParams(ResultCallback resultCallback) {
        // Built by queryFcAttitude.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcAttitude());
    }

    @Override
    public void setFcSubIndex97(ResultCallback resultCallback) {
        // Fixed sub-index 97; 96 and 98 have their own methods below.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubIndex(97));
    }

    @Override
    public void requestFcAction(int b, ResultCallback resultCallback) {
        // b goes to requestFcAction38 unchanged.
        sendCommand(new DroneCommandFactory(this, resultCallback).requestFcAction38(b));
    }

    @Override
    public void setFcByteValue64(ResultCallback resultCallback) {
        // Fixed byte 64; setFcByteValue67 sends 67 the same way.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcByteValue((byte) 64));
    }

    @Override
    public void setFcSubCommand82(ResultCallback resultCallback) {
        // Sub-command 82; 80, 81 and 83 each have their own method.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubCommand(82));
    }

    @Override
    public void setFcSubMode53(ResultCallback resultCallback) {
        // Sub-mode 53; 48 and 51 use the same builder.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubMode((byte) 53));
    }

    @Override
    public void queryNoFlyZone(ResultCallback resultCallback) {
        // Built by queryNoFlyZone of DroneCommandFactory, not by NoFlyZoneModule.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryNoFlyZone());
    }

    @Override
    public void sendHomePoint(float f, double d, double d2, int i, float f2, ResultCallback resultCallback) {
        // The argument order is kept: f, d, d2, i, f2.
        sendCommand(new DroneCommandFactory(this, resultCallback).sendHomePoint(f, d, d2, i, f2));
    }

    @Override
    public void queryFcFlags(ResultCallback resultCallback) {
        // Built by queryFcFence.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcFence());
    }

    @Override
    public void setFcSubIndex98(ResultCallback resultCallback) {
        // Fixed sub-index 98.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubIndex(98));
    }

    @Override
    public void setFcSubIndex96(ResultCallback resultCallback) {
        // Fixed sub-index 96.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubIndex(96));
    }

    @Override
    public void queryFcLimit(ResultCallback resultCallback) {
        // Built by queryFcLimit with no caller value.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcLimit());
    }

    @Override
    public void queryFcErrors(ResultCallback resultCallback) {
        // Built by requestFcAction56.
        sendCommand(new DroneCommandFactory(this, resultCallback).requestFcAction56());
    }

    @Override
    public void queryFcCalibration(ResultCallback resultCallback) {
        // Built by queryFcCalibration with no caller value.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcCalibration());
    }

    @Override
    public void setFcSubCommand81(ResultCallback resultCallback) {
        // Fixed sub-command 81.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubCommand(81));
    }

    @Override
    public void setFcSubCommand80(ResultCallback resultCallback) {
        // Fixed sub-command 80.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubCommand(80));
    }

    @Override
    public void setFcByteAlt16(ResultCallback resultCallback) {
        // Byte 16 for setFcByteAlt; setFcByteAlt19 sends 19.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcByteAlt((byte) 16));
    }

    @Override
    public void queryFcFlightInfo(ResultCallback resultCallback) {
        // Built by requestFcAction59.
        sendCommand(new DroneCommandFactory(this, resultCallback).requestFcAction59());
    }

    @Override
    public void setFcMode24(ResultCallback resultCallback) {
        // Mode 24, with the same builder as setFcMode21.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcMode((byte) 24));
    }

    @Override
    public void sendFcTargetPoint(AiRequest aiRequest, ResultCallback resultCallback) {
        // The AiRequest goes to the factory without a null check here.
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcTargetPoint(aiRequest));
    }

    @Override
    public void queryZone(short s, short s2, ResultCallback resultCallback) {
        // No-fly-zone calls use NoFlyZoneModule instead of DroneCommandFactory; both shorts pass
        // in order.
        sendCommand(new NoFlyZoneModule(this, resultCallback).queryZone(s, s2));
    }

    @Override
    public void removeZone(short s, String str, ResultCallback resultCallback) {
        // The zone short and string go to removeZone unchanged.
        sendCommand(new NoFlyZoneModule(this, resultCallback).removeZone(s, str));
    }

    @Override
    public void queryFcExtState(ResultCallback resultCallback) {
        // Built by setFcModeEleven.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcModeEleven());
    }

    @Override
    public void setFcByteValue67(ResultCallback resultCallback) {
        // Fixed byte 67.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcByteValue((byte) 67));
    }

    @Override
    public void queryFcCompass(ResultCallback resultCallback) {
        // Built by queryFcCompass with no caller value.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcCompass());
    }

    @Override
    public void setFcByteAlt19(ResultCallback resultCallback) {
        // Byte 19 for setFcByteAlt.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcByteAlt((byte) 19));
    }

    @Override
    public void setFcSubMode48(ResultCallback resultCallback) {
        // Fixed sub-mode 48.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubMode((byte) 48));
    }

    @Override
    public void sendFcLimits(AckAiSetGravitationParam ackAiSetGravitationParam, ResultCallback resultCallback) {
        // The AckAiSetGravitationParam object is passed to sendFcLimits unchanged.
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcLimits(ackAiSetGravitationParam));
    }

    @Override
    public void setFcSubCommand83(ResultCallback resultCallback) {
        // Fixed sub-command 83.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubCommand(83));
    }

    @Override
    public void setFcIndexedValue(int b, int b2, ResultCallback resultCallback) {
        // b2 is narrowed to short, so values outside −32768..32767 wrap: 70000 becomes 4464 (70000
        // − 65536).
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcWithShort(b, (short) b2));
    }

    @Override
    public void queryFcTemperature(ResultCallback resultCallback) {
        // Built by queryFcTemperature with no caller value.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcTemperature());
    }

    @Override
    public void queryFcRtkInfo(ResultCallback resultCallback) {
        // Built by requestFcAction32.
        sendCommand(new DroneCommandFactory(this, resultCallback).requestFcAction32());
    }

    @Override
    public void queryFcEntry(int b, ResultCallback resultCallback) {
        // Built by queryFcSlot with b.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcSlot(b));
    }

    @Override
    public void queryFcSnapshot(ResultCallback resultCallback) {
        // Built by queryFcSnapshot with no caller value.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcSnapshot());
    }

    @Override
    public void queryFcTask(ResultCallback resultCallback) {
        // Built by queryFcState2.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcState2());
    }

    @Override
    public void sendFcTimestamp(ResultCallback resultCallback) {
        // Takes no value from the caller; the factory supplies what it sends.
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcTimestamp());
    }

    @Override
    public void setFcByteInt72(int b, ResultCallback resultCallback) {
        // The fixed byte 72 goes first, then b.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcByteInt((byte) 72, b));
    }

    @Override
    public void sendDataBlock(int b, byte[] bArr, ResultCallback resultCallback) {
        // A null block returns without sending or calling the callback. Otherwise b is narrowed to
        // short before use.
        if (bArr == null) {
            return;
        }
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcDataBlock((short) b, bArr));
    }

    @Override
    public void uploadZone(short s, short s2, byte b, byte b2, String str, ResultCallback resultCallback) {
        // All five values reach uploadZone in the order given.
        sendCommand(new NoFlyZoneModule(this, resultCallback).uploadZone(s, s2, b, b2, str));
    }

    @Override
    public void sendMissionConfig(MissionConfig missionConfig, ResultCallback resultCallback) {
        // Built by sendFcLargeConfig.
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcLargeConfig(missionConfig));
    }

    @Override
    public void sendGpsInfo(GpsInfoCmd gpsInfoCmd) {
        // GPS info goes out with no callback, so nothing reports its outcome.
        sendCommand(new DroneCommandFactory(this, null).sendGpsInfo(gpsInfoCmd));
    }

    @Override
    public void setFcVelocity(float f, float f2) {
        // Velocity is sent without a callback, like sendGpsInfo.
        sendCommand(new DroneCommandFactory(this, null).setFcVelocity(f, f2));
    }

    @Override
    public void sendFcGeoPoint(double d, double d2, int i, int i2, ResultCallback resultCallback) {
        // The coordinates and both ints pass in order to sendFcGeoPoint.
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcGeoPoint(d, d2, i, i2));
    }

    @Override
    public void queryFcSystemState(ResultCallback resultCallback) {
        // Built by requestFcAction35.
        sendCommand(new DroneCommandFactory(this, resultCallback).requestFcAction35());
    }

    @Override
    public void queryFcMissionState(ResultCallback resultCallback) {
        // Built by requestFcAction69.
        sendCommand(new DroneCommandFactory(this, resultCallback).requestFcAction69());
    }

    @Override
    public void setFcSubByte29(ResultCallback resultCallback) {
        // Fixed sub-byte 29.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubByte(29));
    }

    @Override
    public void setFcSubByte26(ResultCallback resultCallback) {
        // Fixed sub-byte 26.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubByte(26));
    }

    @Override
    public void sendDeviceSubCommand(byte b, byte b2, ResultCallback resultCallback) {
        // Remote-device commands use DeviceCommands; the two bytes pass in order.
        sendCommand(new DeviceCommands(this, resultCallback).sendSubCommand(b, b2));
    }

    @Override
    public void queryDeviceStatus(ResultCallback resultCallback) {
        // Built by queryRcStatus.
        sendCommand(new DeviceCommands(this, resultCallback).queryRcStatus());
    }

    @Override
    public void setFcSubMode51(ResultCallback resultCallback) {
        // Fixed sub-mode 51.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubMode((byte) 51));
    }

    @Override
    public void sendActivationState(int i, byte[] bArr, ResultCallback resultCallback) {
        // i and the byte array pass unchanged; unlike sendDataBlock, this method does not check
        // the array for null.
        sendCommand(new DroneCommandFactory(this, resultCallback).sendActivationState(i, bArr));
    }

    @Override
    public void sendFcParameterBlock(ParamBlock paramBlock, ResultCallback resultCallback) {
        // The ParamBlock goes to sendFcParameterBlock unchanged.
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcParameterBlock(paramBlock));
    }

    @Override
    public void sendAr8020Command(boolean z, ResultCallback resultCallback) {
        // Built by buildAr8020Command with the flag z.
        sendCommand(new DroneCommandFactory(this, resultCallback).buildAr8020Command(z));
    }

    @Override
    public void sendFcRouteItem(ScrewParamAck configBlock, ResultCallback resultCallback) {
        // The ScrewParamAck block goes to sendFcRouteItem unchanged.
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcRouteItem(configBlock));
    }


    // Hands a reply (replied == true) or a request result (replied == false) to the handler for its command.
    private void onFcReplyHook(boolean replied, int cmd, int subcmd, DeviceCommand deviceCommand, Request2 request2) {
        // Within command 3, sub-command 103 gets replyWithErrorMessage. Every other sub-command,
        // 36 included, gets replyWithErrorToast.
        if (cmd == 3) {
            if (subcmd == 103) {
                replyWithErrorMessage(replied, deviceCommand, request2);
            } else if (subcmd == 36) {
                replyWithErrorToast(replied, deviceCommand, request2);
            } else {
                replyWithErrorToast(replied, deviceCommand, request2);
            }
        } else if (cmd == 16) {
            // Command 16 handles only sub-commands 177 and 178; any other sub-command gets no
            // handler call.
            if (177 == subcmd) {
                replyWithStringFallback(replied, deviceCommand, request2);
            } else if (178 == subcmd) {
                replyWithStringFallback(replied, deviceCommand, request2);
            }
        } else if (cmd == 17) {
            // Commands 17 and 1 use replyWithStringFallback, the same helper onReplyHook gives to
            // 2 and 20.
            replyWithStringFallback(replied, deviceCommand, request2);
        } else if (cmd == 21) {
            // Command 21 uses replyWithSource, as do 4 and 15 below; any command not listed gets
            // no handler call.
            replyWithSource(replied, deviceCommand, request2);
        } else if (cmd == 1) {
            replyWithStringFallback(replied, deviceCommand, request2);
        } else if (cmd == 4 || cmd == 0x0f) {
            // The flight settings read here (queryFcSetting) and the vision-tracking group.
            replyWithSource(replied, deviceCommand, request2);
        }
    }

    @Override
    public void queryFcSetting(int id, ResultCallback resultCallback) {
        // id is passed to queryFcSetting unchanged.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcSetting(id));
    }

    @Override
    public void queryFollowSpeed(ResultCallback<ShortValueAck> resultCallback) {
        // This callback is typed for ShortValueAck; it is the only parameterised callback in this
        // class.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFollowSpeed());
    }

    @Override
    public void queryActivationState(ResultCallback resultCallback) {
        // Built by queryActivationState with no caller value.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryActivationState());
    }

    @Override
    public void sendSetting(app.command.CommandBase.ModuleId module, int group, int id, byte[] body, ResultCallback resultCallback) {
        // module, group, id and body pass to settingCommand in order; this method does not check
        // body for null.
        sendCommand(new DroneCommandFactory(this, resultCallback).settingCommand(module, group, id, body));
    }
}
