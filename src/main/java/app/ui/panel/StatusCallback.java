package app.ui.panel;

/**
 * Represents lifecycle control callbacks used by classes that can start,
 * stop, or update their status.
 */
public interface StatusCallback {
    /**
     * Called to update a status message or state flag.
     *
     * @param message descriptive status text.
     * @param active  flag indicating whether the state is currently active.
     */
    void onStatus(String message, boolean active);

    /**
     * Starts the component or process.
     */
    void onStart();

    /**
     * Stops the component or process.
     */
    void onStop();
}
