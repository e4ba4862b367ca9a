/*
 * Callback given to confirmApMode once a module change succeeds. It keeps a reference to the
 * TabSelectResultCallback that created it.
 */
package app.x8.ui;

import app.callback.CmdResult;
import app.callback.ResultCallback;

class TabSelectDoneCallback implements ResultCallback {
    final TabSelectResultCallback callback;

    TabSelectDoneCallback(TabSelectResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(CmdResult result, Object data) {
        result.isSuccess();
    }
}
