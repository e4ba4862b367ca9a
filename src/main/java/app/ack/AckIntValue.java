package app.ack;

import protocol.frame.ExtraData;

/**
 * Reply carrying one status byte after the common header decoded by the base class.
 */
public class AckIntValue extends BaseMessage {
    private int status;

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        status = extraData.getReader().readByte();
    }

    /** The status byte as the camera sent it (signed). */
    public byte getValue() {
        return (byte) status;
    }
}
