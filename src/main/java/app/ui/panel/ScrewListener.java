package app.ui.panel;

/**
 * The screw (spiral) flight panel's steps: cancelTask once the drone has taken the start (the
 * screen enters its running mode), then finished, or its dialog dismissed.
 */
public interface ScrewListener {

    void cancelTask();

    void completeTask(boolean isSuccess);

    void dismissDialog();
}
