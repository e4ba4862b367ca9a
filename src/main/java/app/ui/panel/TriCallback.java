package app.ui.panel;

/**
 * Provides three callback events for an interactive component that can be
 * activated, toggled, and stopped.
 */
public interface TriCallback {
    /**
     * Called when the component should start its primary operation or action.
     */
    void onStart();

    /**
     * Called to update the selected or active state of the component.
     */
    void setActive(boolean active);

    /**
     * Called when the component should stop its primary operation or action.
     */
    void onStop();
}
