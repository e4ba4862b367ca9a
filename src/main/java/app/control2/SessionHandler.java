/*
 * Each SessionHandler builds its own CameraParamPresenter from the listener and SdkCommandSender
 * passed in, then forwards its four calls to it, so the session's state lives in that presenter.
 */
package app.control2;

import app.callback.ResultCallback;
import app.command2.ModeCommands;
import app.listener2.FlagListener;

/**
 * 将调用委托给以监听器创建的 {@link ModeCommands} 会话。
 */
public class SessionHandler {

    private ModeCommands session;

    public SessionHandler(FlagListener statusListener, SdkCommandSender resultCallback) {
        // The two constructor arguments go straight to the presenter, in the same order.
        this.session = new app.codec.CameraParamPresenter(statusListener, resultCallback);
    }

    public void start() {
        this.session.markActive();
    }

    public void stop() {
        this.session.markStandby();
    }

    public void setEnabled(boolean enabled) {
        this.session.setActive(enabled);
    }

    public void configure(boolean enableFlag, ResultCallback result) {
        this.session.applyCameraMode(enableFlag, result);
    }
}
