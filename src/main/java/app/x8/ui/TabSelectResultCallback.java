package app.x8.ui;

import app.callback.CmdResult;
import app.callback.ResultCallback;

class TabSelectResultCallback implements ResultCallback {
    final TabSelectListener listener;

    TabSelectResultCallback(TabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(CmdResult result, Object data) {
        // Only on success are the new tab and index recorded and a module sync requested. On
        // failure the tab goes back to the recorded index.
        if (result.isSuccess()) {
            listener.holder.tabItem.setSelect(listener.index);
            listener.holder.selectedIndex = listener.index;
            listener.holder.rcService.confirmApMode(new TabSelectDoneCallback(this));
        } else {
            listener.holder.tabItem.setSelect(listener.holder.selectedIndex);
        }
    }
}
