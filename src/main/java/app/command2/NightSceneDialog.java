/*
 * Receives one result: a success flag, a count, a firmware set and a message.
 */
package app.command2;

import firmware.FirmwareInfo;

import java.util.Set;

public interface NightSceneDialog {

    void onResult(boolean success, int size, Set<FirmwareInfo> firmwareInfos, String msg);

}
