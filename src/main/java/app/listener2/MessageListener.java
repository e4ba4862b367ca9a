/*
 * A single callback that delivers a BoolStateAck through onMessage.
 */
package app.listener2;

import app.ack.BoolStateAck;

public interface MessageListener {
    void onMessage(BoolStateAck msg);
}
