/*
 * Decodes a one-byte status reply into an int.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * 获取的int值
 **/
public class IntStatusAck extends BaseMessage {

    int status;

    public int getStatus() {
        return status;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        // The byte is signed, so status ranges from -128 to 127; 0xFF reads as -1.
        status = extraData.getPayload().readByte();
    }

}
