/*
 * Decodes a lamp-state reply: parse reads the header and then one signed byte, which both
 * getLampState and the int getValue override of LampModeAck return.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * 当前夜灯状态
 */

public class AckNightLampState extends LampModeAck {

    private int lampState;

    public int getLampState() {
        return lampState;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        lampState = extraData.getReader().readByte();
    }

    @Override
    public String toString() {
        return "AckNightLampState{" +
                "lampState=" + lampState +
                '}';
    }

    @Override
    public int getValue() {
        return lampState;
    }
}
