/*
 * A single callback that delivers an AutoFcSignalState through onUpdate.
 */
package app.listener2;

import app.ack.AutoFcSignalState;

public interface UpdateListener {
    void onUpdate(AutoFcSignalState s);
}
