/*
 * Declares requests taking zero to seven scalar arguments; each is void and answers only through
 * its ResultCallback.
 */
package app.command2;

import app.callback.ResultCallback;

/**
 * 角色接口：定义传感器相关的飞行控制指令
 */
public interface SensorCommands {
    void onQueryPair(byte a, byte b, ResultCallback callback);

    void onRequestA(ResultCallback callback);

    void onSimpleRequest(ResultCallback callback);

    void onEmpty(ResultCallback callback);

    void onByteOnly(byte value, ResultCallback callback);

    /**
     * Here and in onMultiInt the callback comes first, before the ints.
     */
    void onIntValue(ResultCallback callback, int value);

    void onMultiInt(ResultCallback callback, int a, int b, int c, int d, int e);

    void onByteValue(byte value, ResultCallback callback);

    void onSevenBytes(byte a, byte b, byte c, byte d, byte e, byte f, byte g, ResultCallback callback);
}
