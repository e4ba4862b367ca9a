package app.command2;

import app.callback.ResultCallback;

/**
 * 角色接口：定义控制相关的飞行控制指令
 */
public interface ControlCommands {

    void requestControlState(ResultCallback callback);

    void requestControlMode(ResultCallback callback);

    /**
     * All three values are ints, so the compiler cannot check their order.
     */
    void sendControlValues(int param1, int param2, int param3, ResultCallback callback);

    void setControlMode(byte param1, byte param2, ResultCallback callback);
}
