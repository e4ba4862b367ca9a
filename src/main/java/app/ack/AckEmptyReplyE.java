/*
 * Parses a reply made of the shared header alone, with nothing after it.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * AckEmptyReplyE
 */
public class AckEmptyReplyE extends BaseMessage {

    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
    }

}
