/*
 * Consumes only the common header; there is nothing to read after it.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckNoData extends BaseMessage {

    public void unpack(ExtraData data) {
        super.parseHeader(data);
    }

}
