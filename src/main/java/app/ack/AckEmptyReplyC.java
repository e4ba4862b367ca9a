/*
 * Parses a reply made of the shared header alone, with no payload fields.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * AckEmptyReplyC
 */
public class AckEmptyReplyC extends BaseMessage {

    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
    }

}
