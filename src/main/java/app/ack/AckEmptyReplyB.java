/*
 * Parses a reply that has the shared header and nothing after it.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * AckEmptyReplyB
 */
public class AckEmptyReplyB extends BaseMessage {

    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
    }

}
