/*
 * Parses a reply whose only payload is a speed byte.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckGetPitchSpeed extends BaseMessage {

    int speed;

    /**
     * The signed byte is widened to int, so a raw 0xF6 comes back as -10.
     */
    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        speed = extraData.reader().readByte();
    }


    public int getSpeed() {
        return speed;
    }

    @Override
    public String toString() {
        return "AckGetPitchSpeed{" +
                "speed=" + speed +
                '}';
    }
}
