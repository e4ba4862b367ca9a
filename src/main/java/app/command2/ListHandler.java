/*
 * Receives firmware list start, update and load events, a NightSceneDialog setter, and a list
 * request answered via ResultCallback.
 */
package app.command2;

import app.callback.ResultCallback;
import firmware.FirmwareInfo;

import java.util.List;

/**
 * 列表处理接口
 * 定义了处理列表等复杂数据的方法
 */
public interface ListHandler {

    void onListStart();

    void setNightSceneDialog(NightSceneDialog dialog);

    void requestList(ResultCallback callback);

    void onFirmwareListUpdated(List<FirmwareInfo> infos);

    void onFirmwareListLoaded(List<FirmwareInfo> infos);

}
