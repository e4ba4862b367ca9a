package app.ui.panel;

/**
 * Provides a single callback invoked when an action is closed.
 */
public interface ClosableCallback {
    /**
     * Invoked when the action is closed
     */
    void onClose();
}
