package app.control2;

import app.ack.TargetPoint;

import app.ack.ShortValueAck;
import app.ack.AckGetSingleIntB;
import android.content.Context;

import app.ack.AckAiSetGravitationParam;
import app.ack.ScrewParamAck;
import app.callback.ResultCallback;
import app.flightmode.AircraftMode;
import app.codec.ExtendedCommandSender;
import app.command2.TelemetryCommands;
import app.command.CommandBase.ModuleId;
import app.ack.AckFcDualStatus;
import app.ack.HomeInfo;
import app.ack.FlyPointData;
import app.ack.PointInfo;
import app.state.AiMissionType;
import java.util.List;
import map.model.MapPoint;
import x8.model.GalbevanParams;
import mission.AiRequest;
import mission.MissionConfig;
import mission.ParamBlock;
import com.briritor.x8sdk.entity.GpsInfoCmd;
import com.briritor.x8sdk.entity.FLatLng;
import geo.CoordinateConverter;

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

    public void setMode(int mode, ResultCallback callback) {
        this.sender.sendFcModeByte(mode, callback);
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

        // ---- Flight actions and AI tasks by name. Take-off, landing and return go as vehicle-control
    // modes (group 1 id 21); leaving one hands the aircraft back to the pilot (VCM_MANUAL). AI tasks
    // (FC group 3): enter [task, value] id 120, confirm [task] 121, exit [task] 122, pause [task]
    // 123, a line's points 126; the task numbers are AiMissionType ordinals.

    private void send(ModuleId module, int group, int id, ResultCallback callback, byte... body) {
        this.sender.sendSetting(module, group, id, body, callback);
    }

    private void ai(int id, AiMissionType task, ResultCallback callback, int... values) {
        byte[] body = new byte[1 + values.length];
        body[0] = (byte) task.ordinal();
        for (int k = 0; k < values.length; k++) {
            body[1 + k] = (byte) values[k];
        }
        send(ModuleId.MODULE_FC, 3, id, callback, body);
    }

    public void sendTakeOff(ResultCallback callback) {
        sendTakeOffCmd(callback);
    }

    public void sendLand(ResultCallback callback) {
        sendLandCmd(callback);
    }

    public void confirmLanding(ResultCallback callback) {
        sendLandCmd(callback);
    }

    public void confirmReturn(ResultCallback callback) {
        sendReturnHomeCmd(callback);
    }

    /** Hands control back to the pilot, ending take-off, landing or return home. */
    private void exitFlightAction(ResultCallback callback) {
        sendVcMode(callback, AircraftMode.VCM_MANUAL.ordinal());
    }

    public void exitTakeoff(ResultCallback callback) {
        exitFlightAction(callback);
    }

    public void cancelTakeoff(ResultCallback callback) {
        exitFlightAction(callback);
    }

    public void sendExitTakeOff(ResultCallback callback) {
        exitFlightAction(callback);
    }

    public void exitLanding(ResultCallback callback) {
        exitFlightAction(callback);
    }

    public void cancelLanding(ResultCallback callback) {
        exitFlightAction(callback);
    }

    public void sendExitLanding(ResultCallback callback) {
        exitFlightAction(callback);
    }

    /** The low-battery landing prompt closes when the pilot takes over (landing left). */
    public void setLandingCallback(ResultCallback callback) {
        exitFlightAction(callback);
    }

    public void exitReturnHome(ResultCallback callback) {
        exitFlightAction(callback);
    }

    public void cancelReturnHome(ResultCallback callback) {
        exitFlightAction(callback);
    }

    public void sendExitReturnHome(ResultCallback callback) {
        exitFlightAction(callback);
    }

    public void setReturnHomeCallback(ResultCallback callback) {
        exitFlightAction(callback);
    }

    /** Ends whichever AI task runs. */
    public void exitTask(ResultCallback callback) {
        ai(122, AiMissionType.ALL_ITEMS, callback);
    }

    public void requestAiEnter(ResultCallback callback) {
        ai(120, AiMissionType.ALL_ITEMS, callback, 0);
    }

    public void sendFixedWing(ResultCallback callback) {
        ai(120, AiMissionType.AI_FIXEDWING, callback, 0);
    }

    // Follow: the task is entered, paused and left; its mode and speed are set values.

    public void startFollow(ResultCallback callback) {
        ai(120, AiMissionType.AI_FOLLOW_CONFIRM, callback, 0);
    }

    public void pauseFollow(ResultCallback callback) {
        ai(123, AiMissionType.AI_FOLLOW_CONFIRM, callback);
    }

    public void stopFollow(ResultCallback callback) {
        ai(122, AiMissionType.AI_FOLLOW_CONFIRM, callback);
    }

    /** Enters the follow task in the given mode (follow, parallel, orbit). */
    public void setFollowMode(int mode, ResultCallback callback) {
        ai(120, AiMissionType.AI_FOLLOW_CONFIRM, callback, mode);
    }

    /** The follow speed: set FC group 3 id 88 (a short), read id 89 (querySpeed). */
    public void setSpeed(int speed, ResultCallback callback) {
        send(ModuleId.MODULE_FC, 3, 88, callback, (byte) speed, (byte) (speed >> 8));
    }

    // Orbit (surround): the centre goes as a route waypoint; its speed is set at group 3 id 70 and
    // read at 71; the centre the aircraft holds is read at 86.

    public void setSurroundPoint(double centerLng, double centerLat, float altitude, double droneLng, double droneLat, float droneAltitude, int arranges, ResultCallback callback) {
        sendCenterPoint(centerLng, centerLat, altitude, droneLng, droneLat, droneAltitude, arranges, callback);
    }

    public void getSurroundPoint(ResultCallback<HomeInfo> callback) {
        send(ModuleId.MODULE_FC, 3, 86, callback);
    }

    public void setSurroundSpeed(int speed, ResultCallback callback) {
        setState(speed, callback);
    }

    public void getSurroundSpeed(ResultCallback<AckFcDualStatus> callback) {
        send(ModuleId.MODULE_FC, 3, 71, callback);
    }

    public void exitSurround(ResultCallback callback) {
        ai(122, AiMissionType.AI_SURROUNDPOINT_CONFIRM, callback);
    }

    /** Vision target of the orbit: selected (1) or dropped (0), CV module group 0x0F id 0x20. */
    public void selectVisionTarget(ResultCallback callback) {
        send(ModuleId.MODULE_CV, 0x0F, 0x20, callback, (byte) 1);
    }

    public void cancelVisionTarget(ResultCallback callback) {
        send(ModuleId.MODULE_CV, 0x0F, 0x20, callback, (byte) 0);
    }

    /** Vision tracking of the line task on (1) or off (0), CV module group 0x0F id 0x21. */
    public void openVc(ResultCallback callback) {
        send(ModuleId.MODULE_CV, 0x0F, 0x21, callback, (byte) 1);
    }

    public void closeVc(ResultCallback callback) {
        send(ModuleId.MODULE_CV, 0x0F, 0x21, callback, (byte) 0);
    }

    // Gravitation: parameters set at group 3 id 116 (sendGravitationParam), read at 118.

    public void getAiGravitationParams(ResultCallback callback) {
        send(ModuleId.MODULE_FC, 3, 118, callback);
    }

    public void queryTarget(ResultCallback callback) {
        getAiGravitationParams(callback);
    }

    public void startGravitation(ResultCallback callback) {
        ai(120, AiMissionType.AI_FLY_GRAVITATION, callback, 0);
    }

    public void startAiGravitation(ResultCallback callback) {
        startGravitation(callback);
    }

    public void sendCancel(ResultCallback callback) {
        ai(122, AiMissionType.AI_FLY_GRAVITATION, callback);
    }

    // Line: a point (group 3 id 38) and its action (39) are read by index.

    public void getLinePoint(int index, ResultCallback<FlyPointData> callback) {
        setIndex(index, callback);
    }

    public void getLinePointAction(int index, ResultCallback<PointInfo> callback) {
        send(ModuleId.MODULE_FC, 3, 39, callback, (byte) index);
    }

    /**
     * The line's points: [count, mode, speed x10 (2), orientation, lost-link action, end action,
     * auto record], then per point latitude and longitude (doubles, the map's frame handed back to
     * the drone's WGS-84), altitude x10 (2) and action.
     */
    public void setAiLinePoints(List<MapPoint> points, GalbevanParams params, ResultCallback callback) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(8 + points.size() * 19).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put((byte) points.size()).put((byte) params.getMode()).putShort((short) (params.getSpeed() * 10))
                .put((byte) params.getOrientation()).put((byte) params.getDisconnectAction())
                .put((byte) params.getEndAction()).put((byte) params.getAutoRecord());
        for (MapPoint p : points) {
            FLatLng wgs = CoordinateConverter.toFLatLng(p.latitude, p.longitude);
            b.putDouble(wgs.latitude).putDouble(wgs.longitude).putShort((short) (p.altitude * 10)).put((byte) p.action);
        }
        send(ModuleId.MODULE_FC, 3, 126, callback, b.array());
    }

    public void startAiLine(ResultCallback callback) {
        ai(120, AiMissionType.AI_LINE_CONFIRM, callback, 0);
    }

    public void stopLine(ResultCallback callback) {
        ai(122, AiMissionType.AI_LINE_CONFIRM, callback);
    }

    /** The line's end action once the last point is reached. */
    public void sendLineCompleteAction(ResultCallback callback) {
        ai(121, AiMissionType.AI_LINE_CONFIRM, callback);
    }

    // Point to point.

    public void sendFlyToStart(ResultCallback callback) {
        ai(120, AiMissionType.AI_POINT2POINT_CONFIRM, callback, 0);
    }

    public void sendFlyToStop(ResultCallback callback) {
        ai(122, AiMissionType.AI_POINT2POINT_CONFIRM, callback);
    }

    // Auto photo: its values go as an AI request (sendAiRequest).

    public void setAutoPhotoValue(AiRequest request, ResultCallback callback) {
        sendAiRequest(request, callback);
    }

    public void startAutoPhoto(ResultCallback callback) {
        ai(120, AiMissionType.AI_AUTO_PHOTO_CONFIRM, callback, 0);
    }

    // Screw (spiral).

    public void setRollAngle(int degrees, ResultCallback callback) {
        ai(120, AiMissionType.AI_SCREW, callback, degrees);
    }

    public void startScrew(ResultCallback callback) {
        ai(121, AiMissionType.AI_SCREW, callback);
    }

    // Versions and serial numbers (group 0x10: 0xB1 version, 0xB2 serial number).

    public void requestFcVersion(ResultCallback callback) {
        send(ModuleId.MODULE_FC, 0x10, 0xB1, callback);
    }

    public void requestDeviceSn(ResultCallback callback) {
        send(ModuleId.MODULE_FC, 0x10, 0xB2, callback);
    }

    public void requestSerialNumber(ResultCallback callback) {
        requestDeviceSn(callback);
    }

    /** A module's version reply (group, id 0xB1), asked of the given module. */
    public void requestVersion(byte module, byte group, ResultCallback callback) {
        send(ModuleId.values()[module], group & 0xFF, 0xB1, callback);
    }

    /** The aircraft-side relay's firmware version. */
    public void requestRelayVersion(ResultCallback callback) {
        send(ModuleId.MODULE_REPEATER_VEHICLE, 0x10, 0xB1, callback);
    }

    public void requestCameraInfo(ResultCallback callback) {
        send(ModuleId.MODULE_CAMERA, 0x10, 0xB1, callback);
    }

    /** Sets the aircraft's clock to the phone's (sendFcCurrentTime). */
    public void requestSync(ResultCallback callback) {
        requestSettings(callback);
    }

    /** The x8d screen's name for initContext: the context the replies' messages are read with. */
    public void setListener(Context context) {
        initContext(context);
    }

    /**
     * Class initialization runs only once, so concurrent first calls share this instance.
     */
    private static class InstanceHolder {
        static ControlSender INSTANCE = new ControlSender();
    }

    /** Reads the fly-to point back (group 3 id 53); the reply body has the layout of id 52. */
    public void requestTargetPoint(final ResultCallback<TargetPoint> callback) {
        send(ModuleId.MODULE_FC, 3, 53, (result, data) -> callback.onResult(result, TargetPoint.of(data)));
    }

    /** The target box the pilot drew for auto photo is confirmed (task confirm, id 121). */
    public void finishTrackAdjust(ResultCallback callback) {
        ai(121, AiMissionType.AI_AUTO_PHOTO_CONFIRM, callback);
    }

    private ResultCallback resultListener;

    /** Replaces any previous result listener; nothing is sent. */
    public void setResultListener(ResultCallback callback) {
        resultListener = callback;
    }
}
