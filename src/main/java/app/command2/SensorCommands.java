package app.command2;

import app.callback.ResultCallback;

/**
 * 角色接口：定义传感器相关的飞行控制指令
 */
public interface SensorCommands {

    void setSensorMode(byte param1, byte param2, ResultCallback callback);

    void requestSensorState(ResultCallback callback);

    void requestCalibrationState(ResultCallback callback);

    /**
     * Seven bytes of one type come before the callback, so the compiler cannot check their order.
     */
    void setSensorParams(byte param1, byte param2, byte param3, byte param4, byte param5, byte param6, byte param7, ResultCallback callback);

    void requestSensorData(ResultCallback callback);

    void setCalibrationType(byte param, ResultCallback callback);

    void setSensorType(byte param, ResultCallback callback);

    void setSensorRate(ResultCallback callback, int param);

    /**
     * Here the callback comes first, then five ints, unlike setSensorMode.
     */
    void setSensorOffsets(ResultCallback callback, int param1, int param2, int param3, int param4, int param5);
}
