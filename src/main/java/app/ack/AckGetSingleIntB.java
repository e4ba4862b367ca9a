/*
 * Parses a reply whose payload is one signed byte, stored sign-extended in an int and read back
 * through getIntValue.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckGetSingleIntB extends BaseMessage {

    private int intValue;


    public int getIntValue() {
        return intValue;
    }

    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        intValue = extraData.reader().readByte();

    }
}
