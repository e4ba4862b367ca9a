/*
 * Handles the result of writing a controller stick mode. Success applies the requested screen
 * index and reports the written controller value; failure restores the panel's previous mode.
 */
package app.x8d.panel;

import app.callback.CmdResult;
import app.callback.ResultCallback;

class ModeWriteCallback implements ResultCallback {
    final ModeSwitchCallback switchCallback;
    final byte mode;

    ModeWriteCallback(ModeSwitchCallback switchCallback, byte mode) {
        this.switchCallback = switchCallback;
        this.mode = mode;
    }

    @Override
    public void onResult(CmdResult cmdResult, Object data) {
        if (cmdResult.isSuccess()) {
            // setRockerMode also updates currentMode, so the new index becomes the one a later
            // cancel restores.
            this.switchCallback.panel.setRockerMode(this.switchCallback.mode);
            if (this.switchCallback.panel.modeListener != null) {
                // The listener gets the controller value, not the screen index; for example,
                // choosing index 0 reports 2.
                this.switchCallback.panel.modeListener.onSelected(this.mode);
            }
            if (this.switchCallback.panel.rcController != null) {
                this.switchCallback.panel.rcController.requestRcMode(new ModeSyncCallback(this));
                return;
            }
            return;
        }
        this.switchCallback.panel.setRockerMode(this.switchCallback.panel.currentMode);
    }
}
