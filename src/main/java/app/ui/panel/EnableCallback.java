package app.ui.panel;

/**
 * EnableCallback
 * --------------
 * Provides a callback for controlling whether a component can be interacted with.
 */
public interface EnableCallback {

    /**
     * Called to update the enabled state of a component.
     */
    void setEnabledState(boolean enabled);
}
