package app.ui.panel;

/**
 * StateCallback
 * -------------
 * Provides callbacks for a component that has two possible states:
 * enabled or disabled.
 */
public interface StateCallback {

    /**
     * Called when the state changes.
     *
     * @param enabled true if the component is enabled,
     *                false if disabled.
     */
    void onEnabled(boolean enabled);

    /**
     * Start and stop are reported separately from the enabled-state change sent through onEnabled.
     */
    void onStart();

    void onStop();
}
