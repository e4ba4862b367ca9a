/*
 * Standby, active and camera mode switches; only applyCameraMode reports back, through its
 * ResultCallback.
 */
package app.command2;

import app.callback.ResultCallback;

/**
 * 角色接口：定义模式相关的飞行控制指令
 */
public interface ModeCommands {
    void markStandby();

    void markActive();

    void setActive(boolean active);

    void applyCameraMode(boolean isCamera, ResultCallback resultCallback);
}
