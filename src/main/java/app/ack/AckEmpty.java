/*
 * Consumes only the common header; the frame carries no payload after it.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckEmpty extends BaseMessage {
    public void unpack(ExtraData data) {
        super.parseHeader(data);
    }
}
