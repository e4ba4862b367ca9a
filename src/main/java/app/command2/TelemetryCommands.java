package app.command2;

import app.ack.AckAiSetGravitationParam;
import app.ack.ScrewParamAck;
import app.callback.ResultCallback;
import app.request.AiRequest;
import app.request.CommandRequest;
import app.request.ParamBlock;
import com.briritor.x8sdk.entity.GpsInfoCmd;

public interface TelemetryCommands {

    void requestFlightState(ResultCallback callback);

    void requestFlightRecord(int param, ResultCallback callback);

    void requestHomePoint(ResultCallback callback);

    void setReturnHeight(int param, ResultCallback callback);

    void requestReturnHeight(ResultCallback callback);

    void requestFlightVersion(ResultCallback callback);

    void sendFlightText(short param, String text, ResultCallback callback);

    void requestGpsState(ResultCallback callback);

    void requestCompassState(ResultCallback callback);

    void requestImuState(ResultCallback callback);

    void requestBatteryState(ResultCallback callback);

    void requestSignalState(ResultCallback callback);

    void requestFlightTime(ResultCallback callback);

    void requestFlightDistance(ResultCallback callback);

    /**
     * Two doubles come before two ints; ints passed in the double slots still compile, so check
     * the order.
     */
    void setPointOfInterest(double param1, double param2, int param3, int param4, ResultCallback callback);

    void requestPointOfInterest(ResultCallback callback);

    /**
     * sendWaypointInfo takes the text last, after two shorts and two bytes.
     */
    void sendWaypointInfo(short param1, short param2, byte param3, byte param4, String text, ResultCallback callback);

    void requestWaypointInfo(ResultCallback callback);

    void setFlightSpeed(byte param1, byte param2, ResultCallback callback);


    void requestFlightSpeed(ResultCallback callback);

    /**
     * Here the callback comes first and the int after it, which is the reverse of
     * requestFlightRecord.
     */
    void requestFlightParam(ResultCallback callback, int param);

    /**
     * Screw and gravitation parameters are passed as whole ack objects rather than loose values.
     */
    void setScrewParam(ScrewParamAck screwParamAck, ResultCallback callback);

    void requestScrewParam(ResultCallback callback);

    void setOrbitParams(float param1, double param2, double param3, int param4, float param5, ResultCallback callback);

    void requestOrbitParams(ResultCallback callback);


    void requestOrbitState(ResultCallback callback);

    void requestOrbitProgress(ResultCallback callback);

    void requestMissionInfo(ResultCallback callback);

    void requestMissionPause(ResultCallback callback);

    void requestMissionResult(ResultCallback callback);

    void setParamBlock(ParamBlock paramBlock, ResultCallback callback);

    /**
     * These are seven values of mixed type, and a float passed where a double is expected compiles
     * silently.
     */
    void setLineMission(double param1, double param2, float param3, double param4, double param5, float param6, int param7,
                        ResultCallback callback);

    void setMissionMode(int param, ResultCallback callback);

    /**
     * sendGpsInfo has no callback, so the signature gives no result back to the caller.
     */
    void sendGpsInfo(GpsInfoCmd gpsInfo);

    void setMissionRange(int param1, int param2, ResultCallback callback);

    void requestMissionState(ResultCallback callback);

    /**
     * Stick input is sent as two floats with no callback, so no outcome is reported through this
     * call.
     */
    void sendStickInput(float param1, float param2);

    void requestFlightMode(ResultCallback callback);

    void requestLandingInfo(ResultCallback callback);

    void sendAiRequest(AiRequest aiRequest, ResultCallback callback);

    void requestReturnState(ResultCallback callback);

    void requestReturnSpeed(ResultCallback callback);

    void requestLandingProtection(ResultCallback callback);

    void requestTakeoffInfo(ResultCallback callback);

    void setMissionAngles(short param1, short param2, ResultCallback callback);

    void requestMissionProgress(ResultCallback callback);

    void requestAiMode(ResultCallback callback);

    void setAiMode(int param, ResultCallback callback);

    void setFollowMode(int param, ResultCallback callback);

    void requestFollowMode(ResultCallback callback);

    void setFollowDistance(int param, ResultCallback callback);

    void setGravitationParam(AckAiSetGravitationParam ackAiSetGravitationParam, ResultCallback callback);

    void requestGravitationParam(ResultCallback callback);

    /**
     * sendMissionData and sendRouteData share one signature, so a call to the wrong one still
     * compiles.
     */
    void sendMissionData(int param, byte[] data, ResultCallback callback);

    void sendRouteData(int param, byte[] data, ResultCallback callback);

    void setHoverEnabled(boolean flag, ResultCallback callback);

    void requestHoverState(ResultCallback callback);

    void requestLandingState(ResultCallback callback);

    void requestTakeoffState(ResultCallback callback);

    void requestAttitude(ResultCallback callback);

    void sendCommandRequest(CommandRequest commandRequest, ResultCallback callback);

    void requestPosition(ResultCallback callback);
}
