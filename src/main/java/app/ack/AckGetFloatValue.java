/*
 * Parses a reply whose payload is a single float, read right after the header and returned by
 * getFloatValue.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckGetFloatValue extends BaseMessage {

    float floatValue;

    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        floatValue = extraData.reader().readFloat();
    }


    public float getFloatValue() {
        return floatValue;
    }

}
