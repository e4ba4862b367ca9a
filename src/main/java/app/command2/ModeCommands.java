package app.command2;

import app.callback.ResultCallback;

/**
 * 角色接口：定义模式相关的飞行控制指令
 */
public interface ModeCommands {

    void enterMode();
    void exitMode();
    void setModeEnabled(boolean on);
    /**
     * Only switchMode reports back; the other three methods take no callback.
     */
    void switchMode(boolean mode, ResultCallback callback);
}
