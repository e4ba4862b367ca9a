/*
 * Parses a reply whose payload is one signed state byte.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckFCx038 extends BaseMessage {


    private byte state;

    public byte getState() {
        return state;
    }

    /**
     * Reads the byte straight after the header with no range check, so any value from -128 to 127
     * is kept.
     */
    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        state = extraData.reader().readByte();
    }

    @Override
    public String toString() {
        return "AckFCx038{" +
                "state=" + state +
                '}';
    }
}
