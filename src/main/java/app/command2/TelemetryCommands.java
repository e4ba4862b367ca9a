/*
 * Declares commands that send or query flight controller data, zones, waypoints, home and geo
 * points, GPS info and mission or parameter blocks. Each is void; all but sendGpsInfo and
 * setFcVelocity take a ResultCallback, the only channel for a reply. Several parameters named b
 * are ints, not bytes. queryFcSetting and sendSetting repeat the SettingCommands signatures
 * exactly.
 */
package app.command2;

import app.ack.ShortValueAck;
import app.ack.AckAiSetGravitationParam;
import app.ack.ScrewParamAck;
import app.callback.ResultCallback;
import mission.AiRequest;
import mission.MissionConfig;
import mission.ParamBlock;
import com.briritor.x8sdk.entity.GpsInfoCmd;

public interface TelemetryCommands {
    void queryFcLog(ResultCallback resultCallback);

    /**
     * Seven positional numbers, with doubles, floats and an int interleaved; swapping two doubles
     * still compiles, so check the order at each caller.
     */
    void sendRouteWaypoint(double d, double d2, float f, double d3, double d4, float f2, int i, ResultCallback resultCallback);

    void sendFcModeByte(int mode, ResultCallback resultCallback);

    void sendFcCurrentTime(ResultCallback resultCallback);

    /**
     * Callback first, then the int, the reverse of sendFcModeByte above.
     */
    void sendFcIntValue(ResultCallback resultCallback, int i);

    void queryFcOption(int i, ResultCallback resultCallback);

    /**
     * Named b but typed int, so a caller need not cast; the same holds for requestFcAction,
     * setFcIndexedValue, queryFcEntry and setFcByteInt72.
     */
    void setFcByteShort70(int b, ResultCallback resultCallback);

    void setFcMode21(ResultCallback resultCallback);

    void queryFcParams(ResultCallback resultCallback);

    void setFcSubIndex97(ResultCallback resultCallback);

    void requestFcAction(int b, ResultCallback resultCallback);

    void setFcByteValue64(ResultCallback resultCallback);

    void setFcSubCommand82(ResultCallback resultCallback);

    void setFcSubMode53(ResultCallback resultCallback);

    void queryNoFlyZone(ResultCallback resultCallback);

    /**
     * Float, two doubles, int, float; the two adjacent doubles can be swapped without a compile
     * error.
     */
    void sendHomePoint(float f, double d, double d2, int i, float f2, ResultCallback resultCallback);

    void queryFcFlags(ResultCallback resultCallback);

    void setFcSubIndex98(ResultCallback resultCallback);

    void setFcSubIndex96(ResultCallback resultCallback);

    void queryFcLimit(ResultCallback resultCallback);

    void queryFcErrors(ResultCallback resultCallback);

    void queryFcCalibration(ResultCallback resultCallback);

    void setFcSubCommand81(ResultCallback resultCallback);

    void setFcSubCommand80(ResultCallback resultCallback);

    void setFcByteAlt16(ResultCallback resultCallback);

    void queryFcFlightInfo(ResultCallback resultCallback);

    void setFcMode24(ResultCallback resultCallback);

    void sendFcTargetPoint(AiRequest aiRequest, ResultCallback resultCallback);

    /**
     * Shorts span -32768 to 32767, so an int of 40000 needs a cast and becomes -25536.
     */
    void queryZone(short s, short s2, ResultCallback resultCallback);

    void removeZone(short s, String str, ResultCallback resultCallback);

    void queryFcExtState(ResultCallback resultCallback);

    void setFcByteValue67(ResultCallback resultCallback);

    void queryFcCompass(ResultCallback resultCallback);

    void setFcByteAlt19(ResultCallback resultCallback);

    void setFcSubMode48(ResultCallback resultCallback);

    void sendFcLimits(AckAiSetGravitationParam ackAiSetGravitationParam, ResultCallback resultCallback);

    void setFcSubCommand83(ResultCallback resultCallback);

    void setFcIndexedValue(int b, int b2, ResultCallback resultCallback);

    void queryFcTemperature(ResultCallback resultCallback);

    void queryFcRtkInfo(ResultCallback resultCallback);

    void queryFcEntry(int b, ResultCallback resultCallback);

    void queryFcSnapshot(ResultCallback resultCallback);

    void queryFcTask(ResultCallback resultCallback);

    void sendFcTimestamp(ResultCallback resultCallback);

    void setFcByteInt72(int b, ResultCallback resultCallback);

    /**
     * An int plus a raw byte array; sendActivationState has the same shape.
     */
    void sendDataBlock(int b, byte[] bArr, ResultCallback resultCallback);

    /**
     * Two shorts, two bytes and a String in fixed order; byte arguments above 127 need a cast.
     */
    void uploadZone(short s, short s2, byte b, byte b2, String str, ResultCallback resultCallback);

    void sendMissionConfig(MissionConfig missionConfig, ResultCallback resultCallback);

    /**
     * No callback here or in setFcVelocity, so callers learn nothing of success or failure.
     */
    void sendGpsInfo(GpsInfoCmd gpsInfoCmd);

    void setFcVelocity(float f, float f2);

    void sendFcGeoPoint(double d, double d2, int i, int i2, ResultCallback resultCallback);

    void queryFcSystemState(ResultCallback resultCallback);

    void queryFcMissionState(ResultCallback resultCallback);

    void setFcSubByte29(ResultCallback resultCallback);

    void setFcSubByte26(ResultCallback resultCallback);

    void sendDeviceSubCommand(byte b, byte b2, ResultCallback resultCallback);

    void queryDeviceStatus(ResultCallback resultCallback);

    void setFcSubMode51(ResultCallback resultCallback);

    void sendActivationState(int i, byte[] bArr, ResultCallback resultCallback);

    void sendFcParameterBlock(ParamBlock paramBlock, ResultCallback resultCallback);

    void sendAr8020Command(boolean z, ResultCallback resultCallback);

    void sendFcRouteItem(ScrewParamAck configBlock, ResultCallback resultCallback);

    /**
     * Identical to SettingCommands.queryFcSetting, so one method body can satisfy both interfaces.
     */
    void queryFcSetting(int id, ResultCallback resultCallback);

    /**
     * The callback is typed to ShortValueAck; the other callbacks here are raw.
     */
    void queryFollowSpeed(ResultCallback<ShortValueAck> resultCallback);

    void queryActivationState(ResultCallback resultCallback);

    /**
     * Same signature as in SettingCommands and VoiceCommands.
     */
    void sendSetting(app.command.CommandBase.ModuleId module, int group, int id, byte[] body, ResultCallback resultCallback);
}
