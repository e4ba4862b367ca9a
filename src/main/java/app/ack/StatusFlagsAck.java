/*
 * Decodes a flags byte and a status byte. It records the arrival time of the last such message in
 * one static time shared by every instance.
 */
package app.ack;

import protocol.frame.ExtraData;

public class StatusFlagsAck extends BaseMessage {
    private int flags;
    private int status;
    private static long lastTime;

    public static boolean isTimedOut() {
        // True when more than 1000 ms have passed since any instance parsed. Before the first
        // parse the stored time is 0, so it is true.
        return System.currentTimeMillis() - lastTime > 1000;
    }

    public boolean isFlagActive() {
        // Tests bit 2: flags 0x05 gives true and 0x03 gives false.
        return (flags & 4) != 0;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        flags = extraData.getPayload().readByte() & 0xFF;
        status = extraData.getPayload().readByte();
        lastTime = System.currentTimeMillis();
    }

    /** The accurate-landing status stops coming once the landing is over. */
    public static boolean isLandingFinished() {
        return isTimedOut();
    }
}
