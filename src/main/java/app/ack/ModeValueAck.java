/*
 * Decodes a reply of one mode byte followed by a four-byte float, widened to double.
 */
package app.ack;

import protocol.frame.ExtraData;

public class ModeValueAck extends BaseMessage {
    private int mode;
    private double value;


    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        mode = extraData.getPayload().readByte();
        value = extraData.getPayload().readFloat();
    }
}
