/*
 * Decodes a single signed 16-bit value, widened to int.
 */
package app.ack;

import protocol.frame.ExtraData;

public class ShortValueAck extends BaseMessage {
    private int value;

    public int getValue() {
        return value;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        // A raw 0xFFFF arrives as -1, not 65535.
        value = extraData.getPayload().readShort();
    }
}
