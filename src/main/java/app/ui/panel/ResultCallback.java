package app.ui.panel;

/**
 * A callback for success/failure style operations.
 * Supports handling of result, cancellation, and dismissal events.
 */
public interface ResultCallback {
    /**
     * Called when an operation finishes and returns a boolean result.
     * @param success indicates whether the operation completed successfully
     */
    void onResult(boolean success);

    /**
     * Called when an operation is cancelled.
     */
    void onCancel();

    /**
     * Called when a dialog, panel, or prompt is dismissed.
     */
    void onDismiss();
}
