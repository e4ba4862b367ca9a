/*
 * Parses a reply carrying one activation-state byte.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckSnActivateState extends BaseMessage {

    private int state;

    public int getState() {
        return state;
    }

    /**
     * The byte is sign-extended into an int, and no value is rejected.
     */
    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        state = extraData.reader().readByte();
    }

    @Override
    public String toString() {
        return "AckSnActivateState{" +
                "state=" + state +
                '}';
    }
}
