package app.ui.panel;

/**
 * Callback interface for start, pause and stop events,
 * with an optional progress notification.
 */
public interface LifecycleCallback {

    /**
     * Called on start.
     */
    void onStart();

    /**
     * Called with a progress value. Default implementation does nothing.
     */
    default void onProgress(int cause) {
        // Optional override
    }

    /**
     * Called on pause.
     */
    void onPause();

    /**
     * Called on stop.
     */
    void onStop();
}
