package app.ui.panel;

/**
 * Callbacks for an operation that can be started and stopped while
 * reporting its active state.
 */
public interface RecordCallback {

    /**
     * Starts the operation.
     */
    void onStart();

    /**
     * Stops the operation.
     */
    void onStop();

    /**
     * Called to update the active state.
     *
     * @param active true if operation is running; false if stopped
     */
    void onRecording(boolean active);
}
