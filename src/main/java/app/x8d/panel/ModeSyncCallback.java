/*
 * Receives the controller-mode reply requested after a successful mode write, and keeps the
 * ModeWriteCallback that issued that request.
 */
package app.x8d.panel;

import app.ack.AckGetRcMode;
import app.callback.CmdResult;
import app.callback.ResultCallback;

class ModeSyncCallback implements ResultCallback<AckGetRcMode> {
    final ModeWriteCallback writeCallback;

    ModeSyncCallback(ModeWriteCallback writeCallback) {
        this.writeCallback = writeCallback;
    }

    @Override
    public void onResult(CmdResult cmdResult, AckGetRcMode ackGetRcMode) {
    }
}
