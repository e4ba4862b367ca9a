/*
 * Holds the latest RC match-rate reply and prints it in toString.
 */
package app.core2;

import app.ack.AckIntValue;

public class RcMatchState extends StateBase {
    private AckIntValue matchRate;

    public void setMatchRate(AckIntValue matchRate) {
        this.matchRate = matchRate;
    }

    @Override
    public String toString() {
        return "RCMatchState{matchRt=" + this.matchRate + '}';
    }
}
