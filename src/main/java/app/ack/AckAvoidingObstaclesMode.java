/*
 * Parses a reply whose payload, after the shared header, is one byte holding the avoidance mode.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * avoiding_obstacles_mode
 */
public class AckAvoidingObstaclesMode extends BaseMessage {

    private int avoidingMode;

    public int getAvoidingMode() {
        return avoidingMode;
    }

    /**
     * The header is parsed first so the reader sits at the payload; the byte is sign-extended into
     * the int, so 0xFF reads as -1.
     */
    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        avoidingMode = extraData.reader().readByte();
    }


    @Override
    public String toString() {
        return "AckAvoidingObstaclesMode{" +
                "avoidingMode=" + avoidingMode +
                '}';
    }

}
