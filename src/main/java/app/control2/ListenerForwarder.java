/*
 * Forwards every ListHandler call unchanged to the target given at construction, so this wrapper
 * can stand wherever a ListHandler is expected.
 */
package app.control2;

import app.callback.ResultCallback;
import app.command2.ListHandler;
import app.command2.NightSceneDialog;
import firmware.FirmwareInfo;

import java.util.List;

/**
 * 包装 {@link ListHandler}，将方法调用转发给被包装的实例。
 */
public class ListenerForwarder implements ListHandler {

    private ListHandler listener;

    public ListenerForwarder(ListHandler target) {
        // The target is not checked. With a null target, each forwarded call throws
        // NullPointerException.
        this.listener = target;
    }

    @Override
    public void setNightSceneDialog(NightSceneDialog param) {
        this.listener.setNightSceneDialog(param);
    }

    @Override
    public void onFirmwareListLoaded(List<FirmwareInfo> param) {
        this.listener.onFirmwareListLoaded(param);
    }

    @Override
    public void onFirmwareListUpdated(List<FirmwareInfo> param) {
        this.listener.onFirmwareListUpdated(param);
    }

    @Override
    public void onListStart() {
        this.listener.onListStart();
    }

    @Override
    public void requestList(ResultCallback param) {
        this.listener.requestList(param);
    }
}
