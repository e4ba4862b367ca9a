package app.control2;

import app.ack.ShortValueAck;
import app.ack.AckGetSingleIntB;
import android.content.Context;

import app.ack.AckAiSetGravitationParam;
import app.ack.ScrewParamAck;
import app.ack.HomeInfo;
import app.ack.TargetPoint;
import app.callback.ResultCallback;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import map.model.MapPoint;
import x8.model.GalbevanParams;
import app.flightmode.AircraftMode;
import app.codec.ExtendedCommandSender;
import app.command2.TelemetryCommands;
import mission.AiRequest;
import mission.MissionConfig;
import mission.ParamBlock;
import com.briritor.x8sdk.entity.GpsInfoCmd;

/**
 * 单例门面：将 {@link TelemetryCommands} 的调用委托给 {@link ExtendedCommandSender}。
 */
public class ControlSender {

    /**
     * The TelemetryCommands this facade wraps. Each method passes its arguments through
     * unchanged to the presenter method of the same signature.
     */
    private TelemetryCommands sender = new ExtendedCommandSender();

    /**
     * The holder creates the instance on the first getInstance call. A ControlSender made with new
     * gets its own ExtendedCommandSender, and initContext on it does not reach this one.
     */
    public static ControlSender getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void requestState(ResultCallback callback) {
        this.sender.queryFcExtState(callback);
    }

    public void setEnabled(boolean enable, ResultCallback callback) {
        this.sender.sendAr8020Command(enable, callback);
    }

    public void requestStatus(ResultCallback callback) {
        this.sender.queryDeviceStatus(callback);
    }

    public void requestInfo(ResultCallback callback) {
        this.sender.queryFcFlightInfo(callback);
    }

    public void requestConfig(ResultCallback callback) {
        this.sender.queryFcLog(callback);
    }

    public void sendMovement(double distance, double altitude, int speed, int yawMode, ResultCallback callback) {
        this.sender.sendFcGeoPoint(distance, altitude, speed, yawMode, callback);
    }

    public void sendAngles(byte pitchAngle, byte rollAngle, ResultCallback callback) {
        this.sender.sendDeviceSubCommand(pitchAngle, rollAngle, callback);
    }

    public void requestSettings(ResultCallback callback) {
        this.sender.sendFcCurrentTime(callback);
    }

    public void requestParams(ResultCallback callback) {
        this.sender.queryFcParams(callback);
    }

    public void requestData(ResultCallback callback) {
        this.sender.setFcMode21(callback);
    }

    /**
     * The four leading values keep their order and their types, two shorts then two bytes, before
     * the payload string.
     */
    public void sendTextPacket(short p2, short p3, byte p4, byte p5, String payload, ResultCallback callback) {
        this.sender.uploadZone(p2, p3, p4, p5, payload, callback);
    }

    /**
     * The callback comes first here, while writeBytes takes the int first and the callback last.
     */
    public void applyValue(ResultCallback callback, int magic) {
        this.sender.sendFcIntValue(callback, magic);
    }

    public void sendBytes(int p1, byte[] p2, ResultCallback callback) {
        this.sender.sendDataBlock(p1, p2, callback);
    }

    public void requestValue(ResultCallback callback) {
        this.sender.setFcSubIndex97(callback);
    }

    public void requestValues(ResultCallback callback) {
        this.sender.setFcByteValue64(callback);
    }

    public void requestRecord(ResultCallback callback) {
        this.sender.setFcSubCommand82(callback);
    }

    public void requestRecords(ResultCallback callback) {
        this.sender.setFcSubMode53(callback);
    }

    public void setState(int state, ResultCallback callback) {
        this.sender.setFcByteShort70(state, callback);
    }

    public void requestSummary(ResultCallback callback) {
        this.sender.queryNoFlyZone(callback);
    }

    public void requestDetails(ResultCallback callback) {
        this.sender.setFcSubIndex98(callback);
    }

    /**
     * No callback is passed, so neither sendDirection nor sendGpsInfo reports a result.
     */
    public void sendDirection(float azimuth, float elevation) {
        this.sender.setFcVelocity(azimuth, elevation);
    }

    public void requestReport(ResultCallback callback) {
        this.sender.setFcSubIndex96(callback);
    }

    public void setMode(int p1, ResultCallback callback) {
        this.sender.sendFcModeByte(p1, callback);
    }

    /** Vehicle-control mode: an AircraftMode ordinal (group 1 id 21, the mode byte). */
    public void sendVcMode(ResultCallback callback, int mode) {
        setMode(mode, callback);
    }

    public void sendTakeOffCmd(ResultCallback callback) {
        sendVcMode(callback, AircraftMode.VCM_TAKE_OFF.ordinal());
    }

    public void sendLandCmd(ResultCallback callback) {
        sendVcMode(callback, AircraftMode.VCM_LANDING.ordinal());
    }

    public void sendReturnHomeCmd(ResultCallback callback) {
        sendVcMode(callback, AircraftMode.VCM_RTH.ordinal());
    }

    public void sendGpsInfo(GpsInfoCmd gpsPayload) {
        this.sender.sendGpsInfo(gpsPayload);
    }

    public void requestFlags(ResultCallback callback) {
        this.sender.queryFcFlags(callback);
    }

    public void requestOptions(ResultCallback callback) {
        this.sender.queryFcLimit(callback);
    }

    public void requestProfile(ResultCallback callback) {
        this.sender.queryFcErrors(callback);
    }

    public void requestMode(ResultCallback callback) {
        this.sender.queryFcCalibration(callback);
    }

    public void requestLevel(ResultCallback callback) {
        this.sender.setFcSubCommand81(callback);
    }

    public void writeBytes(int magic, byte[] payload, ResultCallback callback) {
        this.sender.sendActivationState(magic, payload, callback);
    }

    public void requestRange(ResultCallback callback) {
        this.sender.setFcSubCommand80(callback);
    }

    public void requestLimits(ResultCallback callback) {
        this.sender.setFcByteAlt16(callback);
    }

    /**
     * This casts to ExtendedCommandSender and throws ClassCastException if the field holds another
     * TelemetryCommands.
     */
    public void initContext(Context context) {
        ((ExtendedCommandSender) this.sender).setContext(context);
    }

    public void requestTable(ResultCallback callback) {
        this.sender.setFcMode24(callback);
    }

    /**
     * The parameter types mix double and float. altitude and clockwise are floats and the rest are
     * doubles, so the order must match the interface exactly.
     */
    public void sendCenterPoint(double centerLat, double centerLng, float altitude, double speed, double radius, float clockwise, int arranges, ResultCallback callback) {
        this.sender.sendRouteWaypoint(centerLat, centerLng, altitude, speed, radius, clockwise, arranges, callback);
    }

    public void requestList(ResultCallback callback) {
        this.sender.setFcByteValue67(callback);
    }

    public void requestEntries(ResultCallback callback) {
        this.sender.queryFcCompass(callback);
    }

    public void setIndex(int state, ResultCallback callback) {
        this.sender.requestFcAction(state, callback);
    }

    public void requestSnapshot(ResultCallback callback) {
        this.sender.queryFcSnapshot(callback);
    }

    public void requestResult(ResultCallback callback) {
        this.sender.setFcByteAlt19(callback);
    }

    public void setLevel(int state, ResultCallback callback) {
        this.sender.queryFcEntry(state, callback);
    }

    public void sendMissionConfig(MissionConfig config, ResultCallback callback) {
        this.sender.sendMissionConfig(config, callback);
    }

    public void requestProgress(ResultCallback callback) {
        this.sender.setFcSubMode48(callback);
    }

    /**
     * distance is a float here, while sendMovement takes it as a double.
     */
    public void sendSegment(float distance, double altitude, double speed, int baseStopType, float clockwise, ResultCallback callback) {
        this.sender.sendHomePoint(distance, altitude, speed, baseStopType, clockwise, callback);
    }

    public void requestVersion(ResultCallback callback) {
        this.sender.setFcSubCommand83(callback);
    }

    public void requestCounter(ResultCallback callback) {
        this.sender.queryFcTemperature(callback);
    }

    public void requestIndex(ResultCallback callback) {
        this.sender.queryFcRtkInfo(callback);
    }

    public void setOption(int state, ResultCallback callback) {
        this.sender.queryFcOption(state, callback);
    }

    public void setValue(int mode, ResultCallback callback) {
        this.sender.setFcByteInt72(mode, callback);
    }

    public void requestMarker(ResultCallback callback) {
        this.sender.queryFcTask(callback);
    }

    public void sendShortPair(short p1, short p2, ResultCallback callback) {
        this.sender.queryZone(p1, p2, callback);
    }

    public void requestTarget(ResultCallback callback) {
        this.sender.sendFcTimestamp(callback);
    }

    public void requestCapability(ResultCallback callback) {
        this.sender.queryFcSystemState(callback);
    }

    public void sendText(short p1, String p2, ResultCallback callback) {
        this.sender.removeZone(p1, p2, callback);
    }

    public void setFlagStatus(int flag, int status, ResultCallback callback) {
        this.sender.setFcIndexedValue(flag, status, callback);
    }

    public void requestFeatures(ResultCallback callback) {
        this.sender.queryFcMissionState(callback);
    }

    public void requestPosition(ResultCallback callback) {
        this.sender.setFcSubByte29(callback);
    }

    public void sendParamBlock(ParamBlock params, ResultCallback callback) {
        this.sender.sendFcParameterBlock(params, callback);
    }

    public void sendAiRequest(AiRequest request, ResultCallback callback) {
        this.sender.sendFcTargetPoint(request, callback);
    }

    public void requestSequence(ResultCallback callback) {
        this.sender.setFcSubByte26(callback);
    }

    /**
     * An ack type is used as input here, and it is forwarded as given.
     */
    public void sendGravitationParam(AckAiSetGravitationParam ackParam, ResultCallback callback) {
        this.sender.sendFcLimits(ackParam, callback);
    }

    public void requestPayload(ResultCallback callback) {
        this.sender.setFcSubMode51(callback);
    }

    public void sendScrewParam(ScrewParamAck param, ResultCallback callback) {
        this.sender.sendFcRouteItem(param, callback);
    }

    /** AGPS: the aircraft's request, the data's size and packet count, then each packet. */
    public void requestAgps(ResultCallback callback) {
        requestReport(callback);
    }

    public void sendAgpsInfo(int length, int packetCount, ResultCallback callback) {
        setFlagStatus(length, packetCount, callback);
    }

    public void sendAgpsData(int index, byte[] packet, ResultCallback callback) {
        sendBytes(index, packet, callback);
    }

    /** Return to a point: altitude, latitude, longitude, point type and heading (the home-point command). */
    public void sendReturnHome(float altitude, double latitude, double longitude, int type, float heading, ResultCallback callback) {
        sendSegment(altitude, latitude, longitude, type, heading, callback);
    }

    /** The aircraft's activation state (group 1 id 0x16, an AckSnActivateState). */
    public void requestSnActivateState(ResultCallback callback) {
        this.sender.queryActivationState(callback);
    }

    /** The follow speed (group 3 id 89, a ShortValueAck). */
    public void querySpeed(ResultCallback<ShortValueAck> callback) {
        this.sender.queryFollowSpeed(callback);
    }

    /** The follow mode (group 4 id 19, an AckGetSingleIntB). */
    public void queryFollowMode(ResultCallback<AckGetSingleIntB> callback) {
        this.sender.queryFcSetting(19, callback);
    }

    /**
     * Class initialization runs only once, so concurrent first calls share this instance.
     */
    private static class InstanceHolder {
        static ControlSender INSTANCE = new ControlSender();
    }

    // ---- AI flight modes as the x8d execute and confirm pages call them. The drone reports the
    // running AI mode as the vehicle-control mode number (1 = manual, no AI task), so entering and
    // leaving a mode are the mode-byte command (group 1 id 21). Group 3 holds the AI settings: an
    // id sets a value and the next id reads it back (52/53 fly-to point, 68/69 surround point,
    // 70/71 surround speed, 88/89 follow speed, 37/38 route point, 116/117 gravitation), as the
    // replies MessageDispatcher decodes show.

    private void sendFc(int group, int id, byte[] body, ResultCallback callback) {
        ((ExtendedCommandSender) this.sender).sendFcMessage(group, id, body, callback);
    }

    private static byte[] shortBody(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /** Leaves the running AI task: the vehicle-control mode goes back to manual. */
    public void exitTask(ResultCallback callback) {
        sendVcMode(callback, AircraftMode.VCM_MANUAL.ordinal());
    }

    public void exitTakeoff(ResultCallback callback) {
        exitTask(callback);
    }

    public void exitLanding(ResultCallback callback) {
        exitTask(callback);
    }

    public void exitReturnHome(ResultCallback callback) {
        exitTask(callback);
    }

    public void exitSurround(ResultCallback callback) {
        exitTask(callback);
    }

    public void stopFollow(ResultCallback callback) {
        exitTask(callback);
    }

    public void stopLine(ResultCallback callback) {
        exitTask(callback);
    }

    public void sendCancel(ResultCallback callback) {
        exitTask(callback);
    }

    /** Follow (mode 11). */
    public void startFollow(ResultCallback callback) {
        sendVcMode(callback, 11);
    }

    /** Screw (mode 14). */
    public void startScrew(ResultCallback callback) {
        sendVcMode(callback, 14);
    }

    /** Gravitation (mode 18). */
    public void startGravitation(ResultCallback callback) {
        sendVcMode(callback, 18);
    }

    /** Waypoint line (mode 6, VCM_MISSION). */
    public void startAiLine(ResultCallback callback) {
        sendVcMode(callback, AircraftMode.VCM_MISSION.ordinal());
    }

    /** Auto photo (mode 10, VCM_SELFIE). */
    public void startAutoPhoto(ResultCallback callback) {
        sendVcMode(callback, AircraftMode.VCM_SELFIE.ordinal());
    }

    /** Reads the fly-to point back (group 3 id 53); the reply body has the layout of id 52. */
    public void requestTargetPoint(final ResultCallback<TargetPoint> callback) {
        sendFc(3, 53, new byte[0], (result, data) -> callback.onResult(result, TargetPoint.of(data)));
    }

    /** Reads the surround centre back (group 3 id 69); the reply body has the layout of id 68. */
    public void getSurroundPoint(final ResultCallback<HomeInfo> callback) {
        sendFc(3, 69, new byte[0], (result, data) -> callback.onResult(result, HomeInfo.of(data)));
    }

    /** Surround speed in tenths (group 3 id 70, a short). */
    public void setSurroundSpeed(int speed, ResultCallback callback) {
        setState(speed, callback);
    }

    /** Reads the surround speed (group 3 id 71, an AckFcDualStatus). */
    public void getSurroundSpeed(ResultCallback callback) {
        sendFc(3, 71, new byte[0], callback);
    }

    /** Follow speed in tenths (group 3 id 88, a short; id 89 reads it). */
    public void setSpeed(int speed, ResultCallback callback) {
        sendFc(3, 88, shortBody(speed), callback);
    }

    /** Follow mode (group 4 id 18, one byte; id 19 reads it). */
    public void setFollowMode(int mode, ResultCallback callback) {
        sendFc(4, 18, new byte[]{(byte) mode}, callback);
    }

    /** Reads the gravitation parameters (group 3 id 117, a GravitationParamAck). */
    public void queryTarget(ResultCallback callback) {
        sendFc(3, 117, new byte[0], callback);
    }

    /** Reads the point of the stored route with the given index (group 3 id 38, a FlyPointData). */
    public void getLinePoint(int index, ResultCallback callback) {
        setIndex(index, callback);
    }

    /** Reads the action of the route point with the given index (group 3 id 39, a PointInfo). */
    public void getLinePointAction(int index, ResultCallback callback) {
        sendFc(3, 39, new byte[]{(byte) index}, callback);
    }

    /**
     * Writes the route, one point per message (group 3 id 37, the FlyPointData layout: index,
     * count, line type, yaw mode, latitude, longitude, altitude, heading, interest point latitude,
     * longitude, altitude). The callback gets the first failure or the last point's reply.
     */
    public void setAiLinePoints(final List<MapPoint> points, final GalbevanParams params, final ResultCallback callback) {
        sendLinePoint(points, params, 0, callback);
    }

    private void sendLinePoint(final List<MapPoint> points, final GalbevanParams params, final int index, final ResultCallback callback) {
        MapPoint p = points.get(index);
        ByteBuffer b = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) index).put((byte) points.size()).put((byte) params.getMode()).put((byte) params.getOrientation());
        b.putDouble(p.latitude).putDouble(p.longitude).putFloat(p.altitude).putFloat(p.angle);
        if (p.interestPoint != null) {
            b.putDouble(p.interestPoint.latitude).putDouble(p.interestPoint.longitude).putFloat(p.interestPoint.altitude);
        } else {
            b.putDouble(0).putDouble(0).putFloat(0);
        }
        sendFc(3, 37, b.array(), (result, data) -> {
            if (!result.isSuccess() || index + 1 >= points.size()) {
                callback.onResult(result, data);
            } else {
                sendLinePoint(points, params, index + 1, callback);
            }
        });
    }

    // The vision-target toggle of the surround, line and fly-to pages, the follow pause, the end of
    // a drawn track box and the screw roll angle are joined to the group-3 commands of this facade
    // that had no caller (ids 80/81, 82, 83, 72): a pairing by the order of the ids, to check.

    /** Vision target on (group 3 id 80). */
    public void openVc(ResultCallback callback) {
        requestRange(callback);
    }

    /** Vision target off (group 3 id 81). */
    public void closeVc(ResultCallback callback) {
        requestLevel(callback);
    }

    public void selectVisionTarget(ResultCallback callback) {
        openVc(callback);
    }

    public void cancelVisionTarget(ResultCallback callback) {
        closeVc(callback);
    }

    public void sendFlyToStart(ResultCallback callback) {
        openVc(callback);
    }

    public void sendFlyToStop(ResultCallback callback) {
        closeVc(callback);
    }

    /** Follow paused (group 3 id 82). */
    public void pauseFollow(ResultCallback callback) {
        requestRecord(callback);
    }

    /** The user finished drawing the track box (group 3 id 83). */
    public void finishTrackAdjust(ResultCallback callback) {
        requestVersion(callback);
    }

    /** Screw roll angle in degrees (group 3 id 72). */
    public void setRollAngle(int degrees, ResultCallback callback) {
        setValue(degrees, callback);
    }

    /** A flight-controller message of the given group and id with the given body. */
    public void sendFcMessage(int group, int id, byte[] body, ResultCallback callback) {
        sendFc(group, id, body, callback);
    }
}
