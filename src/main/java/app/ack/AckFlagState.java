/*
 * Decodes an acknowledgement whose payload is a 2-byte sequence, a mode byte and a flags byte;
 * isFlagSet reports bit 2 (mask 0x04) of the flags.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckFlagState extends BaseMessage {

    private short sequence;

    private byte mode;

    private byte flags;

    public boolean isFlagSet() {
        return (flags & 0x04) > 0;
    }


    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        sequence = extraData.getReader().readShort();
        mode = extraData.getReader().readByte();
        flags = extraData.getReader().readByte();
    }
}
