/*
 * Parses a reply that carries only the shared header and no payload fields.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * AckEmptyReplyD
 */
public class AckEmptyReplyD extends BaseMessage {

    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
    }

}
