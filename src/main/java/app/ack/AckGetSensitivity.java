/*
 * Parses four percentage bytes for roll, pitch, yaw and thro and exposes each through its own
 * getter.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckGetSensitivity extends BaseMessage {
    int rollPercent;
    int pitchPercent;
    int yawPercent;
    int throPercent;

    /**
     * The bytes arrive in the fixed order roll, pitch, yaw, thro, so swapping two lines would swap
     * the axes. Each is a signed byte: a reading of 100 stays 100, while any raw value above 127
     * turns negative.
     */
    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        rollPercent = extraData.reader().readByte();
        pitchPercent = extraData.reader().readByte();
        yawPercent = extraData.reader().readByte();
        throPercent = extraData.reader().readByte();
    }

    public int getPitchPercent() {
        return pitchPercent;
    }

    public int getRollPercent() {
        return rollPercent;
    }

    public int getThroPercent() {
        return throPercent;
    }

    public int getYawPercent() {
        return yawPercent;
    }

    @Override
    public String toString() {
        return "AckGetSensitivity{" +
                "rollPercent=" + rollPercent +
                ", pitchPercent=" + pitchPercent +
                ", yawPercent=" + yawPercent +
                ", throPercent=" + throPercent +
                '}';
    }
}
