/*
 * Callback passed to confirmApMode by SelectResultCallback; it keeps that callback and reads the
 * success flag without acting on it.
 */
package app.x8d.panel;

import app.callback.CmdResult;
import app.callback.ResultCallback;

/** confirmApMode 命令返回的回调，结果不作处理 */
class AckCallback implements ResultCallback {
    final SelectResultCallback selectCallback;
    AckCallback(SelectResultCallback selectCallback) { this.selectCallback=selectCallback; }
    @Override public void onResult(CmdResult result, Object data) {
        result.isSuccess();
    }
}
