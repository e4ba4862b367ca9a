package app.listener;

// 文本监听器：处理需要文本消息的成功/失败回调
public interface TextListener {
    /**
     * 成功回调
     * @param message 成功消息或结果文本
     */
    void onSuccess(String message);

    /**
     * 失败回调
     * @param errorMessage 错误信息
     */
    void onFailure(String errorMessage);
}
