/*
 * Reads a remote-controller state byte and an error byte as unsigned values and copies both into
 * X8AppSettingLog during parse.
 */
package app.ack;

import protocol.frame.ExtraData;
import com.briritor.x8sdk.entity.X8AppSettingLog;

/**
 * 遥控器模式
 */
public class AckRcState extends BaseMessage {
    private int rcState;
    private int rcErrorState;

    public int getRcErrorState() {
        return rcErrorState;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        // Masking with 0xFF keeps the range 0-255, so a wire byte 0xFF gives 255, not -1.
        rcState = extraData.getReader().readByte() & 0x00FF;
        rcErrorState = extraData.getReader().readByte() & 0x00FF;
        X8AppSettingLog.setRcState(rcState);
        X8AppSettingLog.setRcErrorState(rcErrorState);
    }
}
