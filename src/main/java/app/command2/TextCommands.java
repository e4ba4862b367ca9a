package app.command2;

import app.callback.ResultCallback;

/**
 * 角色接口：定义文本相关的飞行控制指令
 * 文本指令用于下发/接收文本消息和文件数据
 */
public interface TextCommands {

    /**
     * This takes raw bytes, while sendTextFile and uploadTextFile take a path instead.
     */
    void sendTextBytes(byte[] textBytes, ResultCallback callback);

    void requestTextSegment(short param1, int param2, ResultCallback callback);

    void sendTextFile(String filePath, ResultCallback callback);

    void sendTextPart(short param1, int param2, ResultCallback callback);

    /**
     * requestTextRange and sendTextRange share one signature, so the compiler cannot catch a
     * mix-up between them.
     */
    void requestTextRange(short param1, int param2, int param3, ResultCallback callback);

    void sendTextRange(short param1, int param2, int param3, ResultCallback callback);

    void uploadTextFile(String filePath, ResultCallback callback);

    void requestText(short param, ResultCallback callback);

    void deleteText(short param, ResultCallback callback);

    void requestTextList(ResultCallback callback);

    void clearTexts(ResultCallback callback);
}
