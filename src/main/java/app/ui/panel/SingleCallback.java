package app.ui.panel;

/**
 * Provides a single callback for signalling that an operation is done.
 */
public interface SingleCallback {
    /**
     * Invoked when the operation is done.
     */
    void onDone();
}
