package app.ack;

import ack.BodyAck;

/**
 * The flight mode setting (FC group 4 id 21): the mode byte (1 the third, restricted mode; 7 and 8
 * the two others) and the auto-return byte (1: the default mode returns home on its own). It is
 * what setFlyMode (group 4 id 20) wrote.
 */
public class FlyModeStatus extends BodyAck {

    public int getFlyMode() {
        byte[] b = getBody();
        return b.length > 0 ? b[0] & 0xFF : 0;
    }

    public int getMode() {
        return getFlyMode();
    }

    public int getStatus() {
        return getFlyMode();
    }

    public boolean isAutoReturn() {
        byte[] b = getBody();
        return b.length > 1 && b[1] == 1;
    }

    public boolean isDefaultMode() {
        return isAutoReturn();
    }
}
