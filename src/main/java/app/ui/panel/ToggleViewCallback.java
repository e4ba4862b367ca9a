package app.ui.panel;

/**
 * Provides hooks for components that can be shown, hidden, updated
 * and given a visibility state.
 */
public interface ToggleViewCallback {
    /**
     * Called to show the component.
     */
    void onShow();

    /**
     * Called to hide the component.
     */
    void onHide();

    /**
     * Triggers a refresh of data or internal state.
     */
    void onUpdate();

    /**
     * Called to update the visibility state of the component.
     */
    void setVisibleState(boolean visible);
}
