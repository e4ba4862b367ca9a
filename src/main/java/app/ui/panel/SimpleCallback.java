package app.ui.panel;

/**
 * Simple callback interface for trigger events.
 */
public interface SimpleCallback {
    /**
     * Called when the event occurs.
     */
    void onEvent();
}
