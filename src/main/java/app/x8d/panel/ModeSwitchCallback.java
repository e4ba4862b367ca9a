/*
 * Handles the two buttons of the stick-mode confirmation dialog for one requested screen index.
 * The left button restores the panel's current mode, and the right button writes the matching
 * controller mode.
 */
package app.x8d.panel;

import com.briritor.app.x8d.widget.DoubleButtonDialog;

class ModeSwitchCallback implements DoubleButtonDialog.ButtonClickListener {
    final RockerModePanel panel;
    final int mode;

    ModeSwitchCallback(RockerModePanel panel, int mode) {
        this.panel = panel;
        this.mode = mode;
    }

    @Override
    public void onLeftClick() {
        RockerModePanel rockerModePanel = this.panel;
        rockerModePanel.setRockerMode(rockerModePanel.currentMode);
    }

    @Override
    public void onRightClick() {
        //界面模式序号转换为遥控器模式值
        byte mode = 0;
        // Maps the screen index to a controller value: 0 gives 2, 1 gives 1 and 2 gives 3; any
        // other index sends 0.
        switch (this.mode) {
            case 0:
                mode = 2;
                break;
            case 1:
                mode = 1;
                break;
            case 2:
                mode = 3;
                break;
        }
        this.panel.rcController.setRcMode(new ModeWriteCallback(this, mode), mode);
    }
}
