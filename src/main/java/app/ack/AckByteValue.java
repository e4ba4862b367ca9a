/*
 * Reads the common header and then one byte, kept unsigned in the range 0 to 255. getValue returns
 * it as that int, while getByteValue and getIndex narrow it back to a signed byte; for example,
 * 200 comes back as -56.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckByteValue extends BaseMessage implements ack.AckIndex {
    private int value;

    public int getValue() {
        return value;
    }

    public void unpack(ExtraData data) {
        super.parseHeader(data);
        value = 0xFF & data.reader().readByte();
    }


    public byte getByteValue() {
        return (byte) value;
    }

    @Override
    public byte getIndex() {
        return (byte) value;
    }
}
