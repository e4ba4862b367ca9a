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
}
