/*
 * A single callback that hands one Matrix36Ack to the implementer.
 */
package app.listener2;

import app.ack.Matrix36Ack;

public interface EventListener {
    void onEvent(Matrix36Ack e);
}
