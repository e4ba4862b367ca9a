/*
 * Reads one level byte after the header; getLevel returns -1 until parse has run.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * 喇叭音量调节
 */

public class AckLevel extends BaseMessage {
    private byte level = -1;

    public byte getLevel() {
        return level;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        level = extraData.getReader().readByte();
    }
}
