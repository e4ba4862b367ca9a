package app.ui.panel;

/**
 * BoolCallback
 * ------------
 * Provides a callback for boolean state changes.
 */
public interface BoolCallback {

    /**
     * Called when a boolean value has changed.
     */
    void onChanged(boolean value);
}
