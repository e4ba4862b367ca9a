/*
 * Parses a reply with one pilot-mode byte.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckGetFcParam extends BaseMessage {

    int pilotMode;



    /**
     * The byte is sign-extended into the int field, so raw values above 127 come back negative.
     */
    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        pilotMode = extraData.reader().readByte();
    }


    public int getPilotMode() {
        return pilotMode;
    }

    @Override
    public String toString() {
        return "AckGetFcParam{" +
                ", pilotMode=" + pilotMode +
                '}';
    }

}
