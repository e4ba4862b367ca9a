package app.ui.panel;

/**
 * The screw (spiral) flight panel's ends: cancelled, finished, or its dialog dismissed.
 */
public interface ScrewListener {

    void cancelTask();

    void completeTask(boolean isSuccess);

    void dismissDialog();
}
