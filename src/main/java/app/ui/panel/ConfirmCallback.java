package app.ui.panel;

/**
 * ConfirmCallback
 * ----------------
 * Provides callbacks for confirming or declining an action.
 */
public interface ConfirmCallback {

    /**
     * Called if the user confirms the action.
     */
    void onConfirm(String text, boolean isChecked);

    /**
     * Called when the user declines the action.
     */
    void onDecline();
}
