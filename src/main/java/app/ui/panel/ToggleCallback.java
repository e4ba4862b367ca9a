package app.ui.panel;

/**
 * ToggleCallback
 * --------------
 * Provides simple callbacks for toggling a view or component
 * between shown and hidden states.
 */
public interface ToggleCallback {

    /**
     * Called when the component becomes visible.
     */
    void onShow();

    /**
     * Called when the component becomes hidden.
     */
    void onHide();
}
