package app.ui.panel;

/**
 * ActionListener
 * --------------
 * Callback interface for a triggered action, its cancellation
 * and an active-state change.
 */
public interface ActionListener {

    /**
     * Called when the primary action for a component is triggered.
     */
    void onClick();

    /**
     * Called when the action is canceled.
     */
    void onCancel();

    /**
     * Called when the active state changes.
     */
    void onStateChanged(boolean active);
}
