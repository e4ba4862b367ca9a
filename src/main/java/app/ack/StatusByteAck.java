/*
 * Decodes a one-byte status.
 */
package app.ack;

import protocol.frame.ExtraData;

public class StatusByteAck extends BaseMessage {
    private int status;

    public int getStatus() {
        return status;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        // The sign is kept: 0xFE reads as -2.
        status = extraData.getPayload().readByte();
    }
}
