/*
 * Parses a reply that carries only the shared header and no payload fields.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * AckEmptyReplyA
 */
public class AckEmptyReplyA extends BaseMessage {

    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
    }

}
