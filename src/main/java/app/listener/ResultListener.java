/*
 * Three callbacks, each passing a boolean flag and a string.
 */
package app.listener;

// 结果监听器：处理不同类型的结果返回
public interface ResultListener {
    void onTextReceived(boolean flag, String msg);
    void onValueGet(boolean flag, String msg);
    void onValueSet(boolean flag, String msg);
}
