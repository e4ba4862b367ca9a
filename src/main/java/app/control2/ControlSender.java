package app.control2;

import android.content.Context;

import app.ack.AckAiSetGravitationParam;
import app.ack.ScrewParamAck;
import app.callback.ResultCallback;
import app.codec.ExtendedCommandSender;
import app.command2.TelemetryCommands;
import mission.AiRequest;
import mission.MissionConfig;
import mission.ParamBlock;
import com.briritor.x8sdk.entity.GpsInfoCmd;

/**
 * 单例门面：将 {@link TelemetryCommands} 的调用委托给 {@link ExtendedCommandSender}。
 */
public class ControlSender implements TelemetryCommands {

    /**
     * ControlSender implements TelemetryCommands and also wraps one. Each override passes its
     * arguments through unchanged, so it can stand in wherever TelemetryCommands is expected.
     */
    private TelemetryCommands sender = new ExtendedCommandSender();

    /**
     * The holder creates the instance on the first getInstance call. A ControlSender made with new
     * gets its own ExtendedCommandSender, and initContext on it does not reach this one.
     */
    public static ControlSender getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void requestState(ResultCallback callback) {
        this.sender.requestState(callback);
    }

    @Override
    public void setEnabled(boolean enable, ResultCallback callback) {
        this.sender.setEnabled(enable, callback);
    }

    @Override
    public void requestStatus(ResultCallback callback) {
        this.sender.requestStatus(callback);
    }

    @Override
    public void requestInfo(ResultCallback callback) {
        this.sender.requestInfo(callback);
    }

    @Override
    public void requestConfig(ResultCallback callback) {
        this.sender.requestConfig(callback);
    }

    @Override
    public void sendMovement(double distance, double altitude, int speed, int yawMode, ResultCallback callback) {
        this.sender.sendMovement(distance, altitude, speed, yawMode, callback);
    }

    @Override
    public void sendAngles(byte pitchAngle, byte rollAngle, ResultCallback callback) {
        this.sender.sendAngles(pitchAngle, rollAngle, callback);
    }

    @Override
    public void requestSettings(ResultCallback callback) {
        this.sender.requestSettings(callback);
    }

    @Override
    public void requestParams(ResultCallback callback) {
        this.sender.requestParams(callback);
    }

    @Override
    public void requestData(ResultCallback callback) {
        this.sender.requestData(callback);
    }

    /**
     * The four leading values keep their order and their types, two shorts then two bytes, before
     * the payload string.
     */
    @Override
    public void sendTextPacket(short p2, short p3, byte p4, byte p5, String payload, ResultCallback callback) {
        this.sender.sendTextPacket(p2, p3, p4, p5, payload, callback);
    }

    /**
     * The callback comes first here, while writeBytes takes the int first and the callback last.
     */
    @Override
    public void applyValue(ResultCallback callback, int magic) {
        this.sender.applyValue(callback, magic);
    }

    @Override
    public void sendBytes(int p1, byte[] p2, ResultCallback callback) {
        this.sender.sendBytes(p1, p2, callback);
    }

    @Override
    public void requestValue(ResultCallback callback) {
        this.sender.requestValue(callback);
    }

    @Override
    public void requestValues(ResultCallback callback) {
        this.sender.requestValues(callback);
    }

    @Override
    public void requestRecord(ResultCallback callback) {
        this.sender.requestRecord(callback);
    }

    @Override
    public void requestRecords(ResultCallback callback) {
        this.sender.requestRecords(callback);
    }

    @Override
    public void setState(int state, ResultCallback callback) {
        this.sender.setState(state, callback);
    }

    @Override
    public void requestSummary(ResultCallback callback) {
        this.sender.requestSummary(callback);
    }

    @Override
    public void requestDetails(ResultCallback callback) {
        this.sender.requestDetails(callback);
    }

    /**
     * No callback is passed, so neither sendDirection nor sendGpsInfo reports a result.
     */
    @Override
    public void sendDirection(float azimuth, float elevation) {
        this.sender.sendDirection(azimuth, elevation);
    }

    @Override
    public void requestReport(ResultCallback callback) {
        this.sender.requestReport(callback);
    }

    @Override
    public void setMode(int p1, ResultCallback callback) {
        this.sender.setMode(p1, callback);
    }

    @Override
    public void sendGpsInfo(GpsInfoCmd gpsPayload) {
        this.sender.sendGpsInfo(gpsPayload);
    }

    @Override
    public void requestFlags(ResultCallback callback) {
        this.sender.requestFlags(callback);
    }

    @Override
    public void requestOptions(ResultCallback callback) {
        this.sender.requestOptions(callback);
    }

    @Override
    public void requestProfile(ResultCallback callback) {
        this.sender.requestProfile(callback);
    }

    @Override
    public void requestMode(ResultCallback callback) {
        this.sender.requestMode(callback);
    }

    @Override
    public void requestLevel(ResultCallback callback) {
        this.sender.requestLevel(callback);
    }

    @Override
    public void writeBytes(int magic, byte[] payload, ResultCallback callback) {
        this.sender.writeBytes(magic, payload, callback);
    }

    @Override
    public void requestRange(ResultCallback callback) {
        this.sender.requestRange(callback);
    }

    @Override
    public void requestLimits(ResultCallback callback) {
        this.sender.requestLimits(callback);
    }

    /**
     * This casts to ExtendedCommandSender and throws ClassCastException if the field holds another
     * TelemetryCommands.
     */
    public void initContext(Context context) {
        ((ExtendedCommandSender) this.sender).setContext(context);
    }

    @Override
    public void requestTable(ResultCallback callback) {
        this.sender.requestTable(callback);
    }

    /**
     * The parameter types mix double and float. altitude and clockwise are floats and the rest are
     * doubles, so the order must match the interface exactly.
     */
    @Override
    public void sendCenterPoint(double centerLat, double centerLng, float altitude, double speed, double radius, float clockwise, int arranges, ResultCallback callback) {
        this.sender.sendCenterPoint(centerLat, centerLng, altitude, speed, radius, clockwise, arranges, callback);
    }

    @Override
    public void requestList(ResultCallback callback) {
        this.sender.requestList(callback);
    }

    @Override
    public void requestEntries(ResultCallback callback) {
        this.sender.requestEntries(callback);
    }

    @Override
    public void setIndex(int state, ResultCallback callback) {
        this.sender.setIndex(state, callback);
    }

    @Override
    public void requestSnapshot(ResultCallback callback) {
        this.sender.requestSnapshot(callback);
    }

    @Override
    public void requestResult(ResultCallback callback) {
        this.sender.requestResult(callback);
    }

    @Override
    public void setLevel(int state, ResultCallback callback) {
        this.sender.setLevel(state, callback);
    }

    @Override
    public void sendMissionConfig(MissionConfig config, ResultCallback callback) {
        this.sender.sendMissionConfig(config, callback);
    }

    @Override
    public void requestProgress(ResultCallback callback) {
        this.sender.requestProgress(callback);
    }

    /**
     * distance is a float here, while sendMovement takes it as a double.
     */
    @Override
    public void sendSegment(float distance, double altitude, double speed, int baseStopType, float clockwise, ResultCallback callback) {
        this.sender.sendSegment(distance, altitude, speed, baseStopType, clockwise, callback);
    }

    @Override
    public void requestVersion(ResultCallback callback) {
        this.sender.requestVersion(callback);
    }

    @Override
    public void requestCounter(ResultCallback callback) {
        this.sender.requestCounter(callback);
    }

    @Override
    public void requestIndex(ResultCallback callback) {
        this.sender.requestIndex(callback);
    }

    @Override
    public void setOption(int state, ResultCallback callback) {
        this.sender.setOption(state, callback);
    }

    @Override
    public void setValue(int mode, ResultCallback callback) {
        this.sender.setValue(mode, callback);
    }

    @Override
    public void requestMarker(ResultCallback callback) {
        this.sender.requestMarker(callback);
    }

    @Override
    public void sendShortPair(short p1, short p2, ResultCallback callback) {
        this.sender.sendShortPair(p1, p2, callback);
    }

    @Override
    public void requestTarget(ResultCallback callback) {
        this.sender.requestTarget(callback);
    }

    @Override
    public void requestCapability(ResultCallback callback) {
        this.sender.requestCapability(callback);
    }

    @Override
    public void sendText(short p1, String p2, ResultCallback callback) {
        this.sender.sendText(p1, p2, callback);
    }

    @Override
    public void setFlagStatus(int flag, int status, ResultCallback callback) {
        this.sender.setFlagStatus(flag, status, callback);
    }

    @Override
    public void requestFeatures(ResultCallback callback) {
        this.sender.requestFeatures(callback);
    }

    @Override
    public void requestPosition(ResultCallback callback) {
        this.sender.requestPosition(callback);
    }

    @Override
    public void sendParamBlock(ParamBlock params, ResultCallback callback) {
        this.sender.sendParamBlock(params, callback);
    }

    @Override
    public void sendAiRequest(AiRequest request, ResultCallback callback) {
        this.sender.sendAiRequest(request, callback);
    }

    @Override
    public void requestSequence(ResultCallback callback) {
        this.sender.requestSequence(callback);
    }

    /**
     * An ack type is used as input here, and it is forwarded as given.
     */
    @Override
    public void sendGravitationParam(AckAiSetGravitationParam ackParam, ResultCallback callback) {
        this.sender.sendGravitationParam(ackParam, callback);
    }

    @Override
    public void requestPayload(ResultCallback callback) {
        this.sender.requestPayload(callback);
    }

    @Override
    public void sendScrewParam(ScrewParamAck param, ResultCallback callback) {
        this.sender.sendScrewParam(param, callback);
    }

    /**
     * Class initialization runs only once, so concurrent first calls share this instance.
     */
    private static class InstanceHolder {
        static ControlSender INSTANCE = new ControlSender();
    }
}
