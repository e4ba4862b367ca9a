package app.codec;

import app.ack.AckAiSetGravitationParam;
import app.ack.ScrewParamAck;
import app.callback.ResultCallback;
import app.command.DeviceCommands;
import app.command.DroneCommandFactory;
import app.command.NoFlyZoneModule;
import app.command2.TelemetryCommands;
import app.control.BaseCommandPresenter;
import app.device.DeviceCommand;
import app.mission.AiRequest;
import app.mission.MissionConfig;
import app.mission.ParamBlock;
import com.briritor.x8sdk.entity.GpsInfoCmd;
import net.garrobex.Request2;

/**
 * This class uses the same build-then-sendCommand pattern, one new builder per call. Most commands
 * come from DroneCommandFactory, the zone commands from NoFlyZoneModule and the device commands
 * from DeviceCommands. All of them are bound to this presenter and the caller's callback.
 */
public class ExtendedCommandSender extends BaseCommandPresenter implements TelemetryCommands {
    @Override
    public void queryFcLog(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcLog());
    }

    @Override
    public void sendRouteWaypoint(double d, double d2, float f, double d3, double d4, float f2, int i, ResultCallback resultCallback) {
        // The leading 68 is fixed by this method, and callers cannot choose it. The remaining
        // arguments are forwarded in the order they were received.
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcRouteWaypoint(68, d, d2, f, d3, d4, f2, i));
    }

    @Override
    public void sendFcModeByte(int i, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcModeByte(i));
    }

    @Override
    public void sendFcCurrentTime(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcCurrentTime());
    }

    @Override
    public void sendFcIntValue(ResultCallback resultCallback, int i) {
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcIntValue(i));
    }

    @Override
    public void queryFcOption(int i, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcOption(i));
    }

    @Override
    public void setFcByteShort70(int b, ResultCallback resultCallback) {
        // Methods with a number in their name pass that number as a fixed argument. Here
        // setFcByteShort always gets 70, and the caller supplies only the second value.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcByteShort((byte) 70, b));
    }

    /**
     * setFcMode21 and setFcMode24 call the same setFcMode and differ only in the byte passed.
     */
    @Override
    public void setFcMode21(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcMode((byte) 21));
    }

    @Override
    public void queryFcParams(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcParams());
    }

    @Override
    public void setFcSubIndex97(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubIndex(97));
    }

    @Override
    public void requestFcAction(int b, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).requestFcAction(b));
    }

    @Override
    public void setFcByteValue64(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcByteValue((byte) 64));
    }

    @Override
    public void setFcSubCommand82(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubCommand(82));
    }

    @Override
    public void setFcSubMode53(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubMode((byte) 53));
    }

    @Override
    public void queryNoFlyZone(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryNoFlyZone());
    }

    @Override
    public void sendHomePoint(float f, double d, double d2, int i, float f2, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).sendHomePoint(f, d, d2, i, f2));
    }

    @Override
    public void queryFcFlags(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcFlags());
    }

    @Override
    public void setFcSubIndex98(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubIndex(98));
    }

    @Override
    public void setFcSubIndex96(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubIndex(96));
    }

    @Override
    public void queryFcLimit(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcLimit());
    }

    @Override
    public void queryFcErrors(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcErrors());
    }

    @Override
    public void queryFcCalibration(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcCalibration());
    }

    @Override
    public void setFcSubCommand81(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubCommand(81));
    }

    @Override
    public void setFcSubCommand80(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubCommand(80));
    }

    @Override
    public void setFcByteAlt16(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcByteAlt((byte) 16));
    }

    @Override
    public void queryFcFlightInfo(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcFlightInfo());
    }

    @Override
    public void setFcMode24(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcMode((byte) 24));
    }

    @Override
    public void sendFcTargetPoint(AiRequest aiRequest, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcTargetPoint(aiRequest));
    }

    @Override
    public void queryZone(short s, short s2, ResultCallback resultCallback) {
        sendCommand(new NoFlyZoneModule(this, resultCallback).queryZone(s, s2));
    }

    @Override
    public void removeZone(short s, String str, ResultCallback resultCallback) {
        sendCommand(new NoFlyZoneModule(this, resultCallback).removeZone(s, str));
    }

    @Override
    public void queryFcExtState(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcExtState());
    }

    @Override
    public void setFcByteValue67(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcByteValue((byte) 67));
    }

    @Override
    public void queryFcCompass(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcCompass());
    }

    @Override
    public void setFcByteAlt19(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcByteAlt((byte) 19));
    }

    @Override
    public void setFcSubMode48(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubMode((byte) 48));
    }

    @Override
    public void sendFcLimits(AckAiSetGravitationParam ackAiSetGravitationParam, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcLimits(ackAiSetGravitationParam));
    }

    @Override
    public void setFcSubCommand83(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubCommand(83));
    }

    @Override
    public void setFcIndexedValue(int b, int b2, ResultCallback resultCallback) {
        // b2 is narrowed to a short, so values outside -32768..32767 wrap. For example, 40000 is
        // sent as -25536.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcIndexedValue(b, (short) b2));
    }

    @Override
    public void queryFcTemperature(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcTemperature());
    }

    @Override
    public void queryFcRtkInfo(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcRtkInfo());
    }

    @Override
    public void queryFcEntry(int b, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcEntry(b));
    }

    @Override
    public void queryFcSnapshot(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcSnapshot());
    }

    @Override
    public void queryFcTask(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcTask());
    }

    @Override
    public void sendFcTimestamp(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcTimestamp());
    }

    @Override
    public void setFcByteInt72(int b, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcByteInt((byte) 72, b));
    }

    @Override
    public void sendDataBlock(int b, byte[] bArr, ResultCallback resultCallback) {
        // A null array returns before any command is built. The callback is never handed on, so
        // nothing reports back to the caller on this path.
        if (bArr == null) {
            return;
        }
        // The length-like int b is narrowed to a short. For example, 70000 is sent as 4464, so
        // values above 32767 do not arrive intact.
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcDataBlock((short) b, bArr));
    }

    @Override
    public void uploadZone(short s, short s2, byte b, byte b2, String str, ResultCallback resultCallback) {
        sendCommand(new NoFlyZoneModule(this, resultCallback).uploadZone(s, s2, b, b2, str));
    }

    @Override
    public void sendMissionConfig(MissionConfig missionConfig, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcLargeConfig(missionConfig));
    }

    @Override
    public void onCommandAck(int cmd, int subcmd, Request2 request2) {
    }

    @Override
    public void sendGpsInfo(GpsInfoCmd gpsInfoCmd) {
        // No callback is given, so GPS info is sent with no result delivered to the caller.
        sendCommand(new DroneCommandFactory(this, null).sendGpsInfo(gpsInfoCmd));
    }

    @Override
    public void setFcVelocity(float f, float f2) {
        // Velocity is also sent without a callback, so the caller gets no result for it.
        sendCommand(new DroneCommandFactory(this, null).setFcVelocity(f, f2));
    }

    @Override
    public void sendFcGeoPoint(double d, double d2, int i, int i2, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcGeoPoint(d, d2, i, i2));
    }

    @Override
    public void queryFcSystemState(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcSystemState());
    }

    @Override
    public void queryFcMissionState(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcMissionState());
    }

    @Override
    public void setFcSubByte29(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubByte(29));
    }

    @Override
    public void setFcSubByte26(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubByte(26));
    }

    @Override
    public void onCommandResult(int cmd, int subcmd, Request2 request2) {
        onReplyHook(false, cmd, subcmd, null, request2);
    }

    @Override
    public void onCommandReply(int cmd, int subcmd, DeviceCommand deviceCommand) {
        onReplyHook(true, cmd, subcmd, deviceCommand, null);
    }

    @Override
    public void onDeviceReply(int cmd, int subcmd, DeviceCommand deviceCommand) {
    }

    @Override
    public void sendDeviceSubCommand(byte b, byte b2, ResultCallback resultCallback) {
        sendCommand(new DeviceCommands(this, resultCallback).sendSubCommand(b, b2));
    }

    @Override
    public void queryDeviceStatus(ResultCallback resultCallback) {
        sendCommand(new DeviceCommands(this, resultCallback).queryDeviceStatus());
    }

    @Override
    public void setFcSubMode51(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcSubMode((byte) 51));
    }

    @Override
    public void sendActivationState(int i, byte[] bArr, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).sendActivationState(i, bArr));
    }

    // Hands a reply (z == true) or a request result (z == false) to the handler for its command.
    @Override
    protected void onReplyHook(boolean z, int cmd, int subcmd, DeviceCommand deviceCommand, Request2 request2) {
        // Command 3 sends subcmd 103 to replyWithErrorMessage. Subcmd 36 and every other subcmd go
        // to replyWithErrorToast.
        if (cmd == 3) {
            if (subcmd == 103) {
                replyWithErrorMessage(z, deviceCommand, request2);
            } else if (subcmd == 36) {
                replyWithErrorToast(z, deviceCommand, request2);
            } else {
                replyWithErrorToast(z, deviceCommand, request2);
            }
        } else if (cmd == 16) {
            if (177 == subcmd) {
                replyWithStringFallback(z, deviceCommand, request2);
            } else if (178 == subcmd) {
                replyWithStringFallback(z, deviceCommand, request2);
            }
        } else if (cmd == 17) {
            // Commands 17 and 1 use the string fallback for every subcmd. A cmd not listed in this
            // chain is dropped with no handler called.
            replyWithStringFallback(z, deviceCommand, request2);
        } else if (cmd == 21) {
            replyWithAck(z, deviceCommand, request2);
        } else if (cmd == 1) {
            replyWithStringFallback(z, deviceCommand, request2);
        }
    }

    @Override
    public void sendFcParameterBlock(ParamBlock paramBlock, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcParameterBlock(paramBlock));
    }

    @Override
    public void sendAr8020Command(boolean z, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).buildAr8020Command(z));
    }

    @Override
    public void sendFcRouteItem(ScrewParamAck configBlock, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcRouteItem(configBlock));
    }

    /**
     * Registering in the constructor puts each instance on the event bus before it sends anything.
     */
    public ExtendedCommandSender() {
        registerEventBus();
    }
}
