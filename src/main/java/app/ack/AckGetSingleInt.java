/*
 * Parses a reply holding one signed byte.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckGetSingleInt extends BaseMessage {

    private int intValue;


    public int getIntValue() {
        return intValue;
    }

    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        intValue = extraData.reader().readByte();

    }

    /**
     * Returns the same field as getIntValue.
     */
    public int getValue() {
        return intValue;
    }
}
