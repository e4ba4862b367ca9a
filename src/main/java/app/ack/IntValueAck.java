/*
 * Decodes a reply whose body is a single value byte.
 */
package app.ack;

import protocol.frame.ExtraData;

public class IntValueAck extends BaseMessage {
    private int value;

    public int getValue() {
        return value;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        // The byte keeps its sign when widened: raw 0x80 gives -128, not 128.
        value = extraData.getPayload().readByte();
    }
}
