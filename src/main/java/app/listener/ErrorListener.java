package app.listener;

// 错误监听器：处理错误信息回调
public interface ErrorListener {
    /**
     * 失败回调
     */
    void onFailure(boolean flag, String msg);
}
