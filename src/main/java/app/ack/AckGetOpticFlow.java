/*
 * Parses a one-byte on/off reply into a boolean.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckGetOpticFlow extends BaseMessage {
    boolean isOpen;

    /**
     * Only a byte equal to 1 counts as open; 0, 2 or any other value gives false.
     */
    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        byte open = extraData.reader().readByte();
        isOpen = open == 1;
    }


    @Override
    public String toString() {
        return "AckGetOpticFlow{" +
                "isOpen=" + isOpen +
                '}';
    }
}
