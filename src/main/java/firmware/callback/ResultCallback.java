/*
 * Reports the outcome of an operation as an untyped result or error object.
 */
package firmware.callback;

public interface ResultCallback {
    void onSuccess(Object result);   // 成功回调

    void onFailure(Object error);   // 失败回调
}
