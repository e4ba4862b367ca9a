/*
 * Decodes a reply whose body is one signed 16-bit status value.
 */
package app.ack;

import protocol.frame.ExtraData;

public class ShortStatusAck extends BaseMessage {
    private short status;
    
    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        status = extraData.getPayload().readShort();
    }
}
