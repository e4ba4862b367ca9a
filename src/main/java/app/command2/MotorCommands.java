/*
 * Declares gimbal and motor queries and setters; each is void, takes the ResultCallback as its
 * last argument and answers only through it.
 */
package app.command2;

import app.callback.ResultCallback;

/**
 * 角色接口：定义动力相关的飞行控制指令
 */
public interface MotorCommands {

    void requestGimbalGain(ResultCallback callback);

    void requestMotorSpeed(ResultCallback callback);

    void requestMotorInfo(ResultCallback callback);

    void requestMotorError(ResultCallback callback);

    void requestMotorTest(ResultCallback callback);

    void requestEscState(ResultCallback callback);

    /**
     * One int then three floats in fixed positions; swapping two floats still compiles, so check
     * the order at each caller.
     */
    void setMotorParams(int param1, float param2, float param3, float param4, ResultCallback callback);

    void requestPitchSpeedLimit(ResultCallback callback);

    /**
     * Pitch is a whole int here, while setHorizontalTrim takes float degrees.
     */
    void setGimbalPitch(int degrees, ResultCallback callback);

    void setGimbalGain(int gain, ResultCallback callback);

    void resetGimbalParams(ResultCallback callback);

    void setMotorValue(int param1, float param2, ResultCallback callback);

    void setHorizontalTrim(float degrees, ResultCallback callback);

    /**
     * Takes an int and reports through the callback.
     */
    void startMotorTest(int param, ResultCallback callback);

    void setPitchSpeedLimit(int limit, ResultCallback callback);

    void requestGimbalSensorInfo(ResultCallback callback);

    void requestHorizontalTrim(ResultCallback callback);
}
