package app.control2;

import app.callback.ResultCallback;
import app.command2.ListHandler;
import app.command2.SetHandler;
import firmware.FirmwareInfo;

import java.util.List;

/**
 * 包装 {@link ListHandler}，将方法调用转发给被包装的实例。
 */
public class ListenerForwarder implements ListHandler {

    private ListHandler listener;

    /**
     * target is not checked here. A null target fails with NullPointerException on the first
     * forwarded call.
     */
    public ListenerForwarder(ListHandler target) {
        this.listener = target;
    }

    @Override
    public void setHandler(SetHandler param) {
        this.listener.setHandler(param);
    }

    /**
     * The same list reference is passed on. Changes made by either side are visible to the other.
     */
    @Override
    public void onFirmwareList(List<FirmwareInfo> param) {
        this.listener.onFirmwareList(param);
    }

    @Override
    public void updateFirmwareList(List<FirmwareInfo> param) {
        this.listener.updateFirmwareList(param);
    }

    @Override
    public void refresh() {
        this.listener.refresh();
    }

    @Override
    public void request(ResultCallback param) {
        this.listener.request(param);
    }
}
