package app.x8d.panel;

import app.callback.CmdResult;
import app.callback.ResultCallback;

/** setApMode 命令返回的回调。 */
class SelectResultCallback implements ResultCallback {
    final SelectConfirmListener listener;
    SelectResultCallback(SelectConfirmListener listener) { this.listener=listener; }
    /**
     * Tab and tabSelected change only on success, and then confirmApMode is sent. On failure
     * the tab is set back to tabSelected.
     */
    @Override public void onResult(CmdResult result, Object data) {
        if (result.isSuccess()) {
            listener.page.tabItem.setSelect(listener.index);
            listener.page.tabSelected=listener.index;
            listener.page.presenter.confirmApMode(new AckCallback(this));
        } else {
            listener.page.tabItem.setSelect(listener.page.tabSelected);
        }
    }
}
