package app.playback;

import ack.BodyAck;

/**
 * Flight-controller mode state (group 0x0B, id 0x02). The body starts with the mode flags, a
 * little-endian 32-bit word; bit 1 says a relay is in the link.
 */
public class ModeStateMessage extends BodyAck {
    public long getFlags() {
        return getIntValue() & 0xFFFFFFFFL;
    }

    /** The mode bit (bit 0 of the flags). */
    public byte getMode() {
        return (byte) (getFlags() & 0x01);
    }

    /** The level, the flags' second byte. */
    public byte getLevel() {
        return (byte) ((getFlags() >> 8) & 0xFF);
    }

    /**
     * The stick channels after the flags word (little-endian shorts at body offsets 4, 6, 8, 10)
     * and the switch word after them (offset 12); 0 when the body is shorter.
     */
    public short getChannel1() {
        return bodyShort(4);
    }

    public short getChannel2() {
        return bodyShort(6);
    }

    public short getChannel3() {
        return bodyShort(8);
    }

    public short getChannel4() {
        return bodyShort(10);
    }

    public short getSwitchState() {
        return bodyShort(12);
    }

    private short bodyShort(int offset) {
        byte[] body = getBody();
        return body.length < offset + 2 ? 0 : (short) ((body[offset] & 0xFF) | ((body[offset + 1] & 0xFF) << 8));
    }

    /** The remote's flight-mode switch after the switch word (body byte 14): 1 C, 2 S, 3 N. */
    public byte getCollectMode() {
        byte[] body = getBody();
        return body.length < 15 ? 0 : body[14];
    }
}
