package app.ui.panel;

/**
 * TripleCallback
 * --------------
 * Provides a consistent interface for components that expose
 * three distinct primary interaction events or lifecycle phases
 * (e.g., start/pause/stop).
 */
public interface TripleCallback {

    /**
     * Called when the first primary interaction occurs
     * (e.g., start, open, activate).
     */
    void onStart();

    /**
     * Called when the second primary interaction occurs
     * (e.g., pause, close, deactivate).
     */
    void onPause();

    /**
     * Called when the third primary interaction occurs
     * (e.g., stop, reset, terminate).
     */
    void onStop();
}
