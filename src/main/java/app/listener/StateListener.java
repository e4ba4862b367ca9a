package app.listener;

// 状态监听器：处理多状态的回调
public interface StateListener {
    /**
     * 操作完成回调
     */
    void onDone();

    /**
     * 状态返回回调
     * @param enabled 状态布尔值
     */
    void onToggle(boolean enabled);

    /**
     * 详细信息回调
     */
    void onDetail(boolean flag, String detail);
    /**
     * Unlike onDone and onToggle, this one passes a flag along with its text.
     */
    void onMessage(boolean flag, String message);
}
