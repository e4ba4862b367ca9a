/*
 * Stores a flag chosen by the caller and hands the frame's raw data, with that flag, to the shared
 * app configuration; it reads no header.
 */
package app.ack;

import protocol.frame.ExtraData;
import config.AppConfig;

public class BoolSettingAck extends BaseMessage {

    private boolean enabled;

    public void handle(ExtraData extraData, boolean handled) {
        enabled = handled;
        AppConfig.getInstance().handleData(extraData.getData(), enabled);
    }
}
