package app.ui.panel;

/**
 * Events of the screw (spiral) flight panel to the AI flight controller.
 */
public interface ScrewListener {
    /**
     * The drone accepted the spiral and is flying it.
     */
    void cancelTask();

    /**
     * The spiral ended; isSuccess is false when it was stopped before the end.
     */
    void completeTask(boolean isSuccess);

    /**
     * The user left the panel before the spiral started.
     */
    void dismissDialog();
}
