package app.ack;

import protocol.frame.ExtraData;

public class AckByteValue extends BaseMessage {
    private int value;

    public int getValue() {
        return value;
    }

    public void unpack(ExtraData data) {
        super.parseHeader(data);
        // Masked to 0..255 instead of a signed byte.
        value = 0xFF & data.reader().readByte();
    }


    public byte getByteValue() {
        return (byte) value;
    }
}
