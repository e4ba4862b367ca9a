package app.command2;

import app.ack.AckGetFcParam2;
import app.ack.AckGetFloatValue;
import app.callback.ResultCallback;

/**
 * 角色接口：定义设置相关的飞行控制指令
 */
public interface SettingCommands {

    /**
     * Only getFcParam, getFcParamSecondary and getFloatValue type their callback; the rest use the
     * raw ResultCallback.
     */
    void getFcParam(ResultCallback<AckGetFcParam2> callback);

    void getFcParamSecondary(ResultCallback<AckGetFcParam2> callback);

    void getLedState(ResultCallback callback);

    void getSensitivity(ResultCallback callback);

    void getExpSetting(ResultCallback callback);

    void setExpSetting(int param1, int param2, ResultCallback callback);

    void getGimbalMode(ResultCallback callback);

    void setLedState(byte param, ResultCallback callback);

    /**
     * Argument order varies in this interface: here the callback comes before the byte, unlike
     * setLedState.
     */
    void setHeadingLock(ResultCallback callback, byte param);

    void setGimbalMode(byte param, ResultCallback callback);

    void getHeadingLock(ResultCallback callback);

    /**
     * The callback comes first, then two ints; setExpSetting takes the same ints before its
     * callback.
     */
    void setSensitivity(ResultCallback callback, int param1, int param2);

    /**
     * setBeginnerMode is the only setter here that takes a boolean.
     */
    void setBeginnerMode(boolean flag, ResultCallback callback);

    void setDistanceLimit(int param, ResultCallback callback);

    void getBeginnerMode(ResultCallback callback);

    /**
     * Yaw, pitch and throttle sensitivities and the wind warning take a float; roll and brake
     * sensitivities take an int.
     */
    void setYawSensitivity(ResultCallback callback, float param);

    void setLostAction(ResultCallback callback, byte param);

    void setHeightLimit(ResultCallback callback, int param);

    void getDistanceLimit(ResultCallback callback);

    void setRcMode(ResultCallback callback, byte param);

    void setBrakeSensitivity(int param, ResultCallback callback);

    void setRollSensitivity(int param, ResultCallback callback);

    void getHeightLimit(ResultCallback callback);

    void getLostAction(ResultCallback callback);

    void setUnitSetting(ResultCallback callback, byte param);

    void setLandingSpeed(ResultCallback callback, int param);

    void getBrakeSensitivity(ResultCallback callback);

    void setPitchSensitivity(ResultCallback callback, float param);

    void setThrottleSensitivity(ResultCallback callback, float param);

    void getYawSensitivity(ResultCallback callback);

    void setAscentSpeed(int param, ResultCallback callback);

    void getRollSensitivity(ResultCallback callback);

    void setFanState(byte param, ResultCallback callback);

    void setTiltAngle(int param1, int param2, ResultCallback callback);

    void getPitchSensitivity(ResultCallback callback);

    void getThrottleSensitivity(ResultCallback callback);

    void getRcMode(ResultCallback callback);

    void getRcCalibration(ResultCallback callback);

    void setGimbalPitchLimit(ResultCallback callback, int param1, int param2);

    /**
     * setWorkMode takes no callback, so the signature gives no way to report a result.
     */
    void setWorkMode(int param);

    void setDescentSpeed(ResultCallback callback, int param);

    void getLandingSpeed(ResultCallback callback);

    void getAscentSpeed(ResultCallback callback);

    void getDescentSpeed(ResultCallback callback);

    void getMaxSpeed(ResultCallback callback);

    void getTiltAngle(ResultCallback callback);

    void getAvoidanceState(ResultCallback callback);

    /**
     * setGimbalGain and setGimbalSpeed both take three ints before the callback.
     */
    void setGimbalGain(int param1, int param2, int param3, ResultCallback callback);

    void getLightMode(ResultCallback callback);

    void setGimbalSpeed(int param1, int param2, int param3, ResultCallback callback);

    void setMaxSpeed(int param, ResultCallback callback);

    void setAvoidanceState(int param, ResultCallback callback);

    void getVisionState(ResultCallback callback);

    void getGimbalSpeed(ResultCallback callback);

    void setLightMode(int param, ResultCallback callback);

    void getGimbalGain(ResultCallback callback);

    void setVisionState(int param, ResultCallback callback);

    void setBatteryWarning(ResultCallback callback, int param);

    void getFloatValue(ResultCallback<AckGetFloatValue> callback);

    void setLowBatteryAction(int param, ResultCallback callback);

    void getGimbalPitchLimit(ResultCallback callback);

    void getBatteryWarning(ResultCallback callback);

    /**
     * setHomeHeight takes a short, so callers holding an int must narrow it explicitly.
     */
    void setHomeHeight(ResultCallback callback, short param);

    void getLowBatteryAction(ResultCallback callback);

    void setRecordSetting(int param1, int param2, ResultCallback callback);

    void setArmLightState(ResultCallback callback, int param);

    void setCalibrationMode(int param, ResultCallback callback);

    void getHomeHeight(ResultCallback callback);

    /**
     * The callback comes first, then two ints, matching setGimbalPitchLimit and setSensitivity.
     */
    void setRcCalibration(ResultCallback callback, int param1, int param2);

    void setFcParamIndex(ResultCallback callback, int param);

    void getUnitSetting(ResultCallback callback);

    void setSystemSetting(int param1, int param2, ResultCallback callback);

    void getFanState(ResultCallback callback);

    void setWindWarning(ResultCallback callback, float param);

    void getArmLightState(ResultCallback callback);

    void getRecordSetting(ResultCallback callback);

    void getSystemSetting(ResultCallback callback);

    /**
     * Four ints follow the callback, all of one type, so swapped values still compile.
     */
    void setLedColor(ResultCallback callback, int param1, int param2, int param3, int param4);
}
