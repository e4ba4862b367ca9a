/*
 * Reads only the shared header; the reply has no body of its own.
 */
package app.ack;

import protocol.frame.ExtraData;

public class EmptyAck extends BaseMessage {
    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
    }
}
