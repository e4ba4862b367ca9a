/*
 * Declares commands that send strings, shorts and raw bytes and query state or version; each is
 * void and answers through its last argument, a ResultCallback.
 */
package app.command2;

import app.callback.ResultCallback;

/**
 * 角色接口：定义文本相关的飞行控制指令
 * 文本指令用于下发/接收文本消息和文件数据
 */
public interface TextCommands {
    void queryState(ResultCallback callback);

    void sendShortValue(short value, ResultCallback callback);

    void queryVersion(ResultCallback callback);

    /**
     * Same (short, int, int) shape as writeShortPair, so calling the wrong one still compiles.
     */
    void writeShortRange(short index, int func, int min, ResultCallback callback);

    void sendString(String text, ResultCallback callback);

    void writeShortPair(short index, int func, int min, ResultCallback callback);

    void sendShort(short value, ResultCallback callback);

    void sendBytes(byte[] data, ResultCallback callback);

    void sendText(String text, ResultCallback callback);

    void sendShortInt(short index, int func, ResultCallback callback);

    void writeShortInt(short index, int func, ResultCallback callback);
}
