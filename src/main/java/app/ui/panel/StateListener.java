package app.ui.panel;

/**
 * StateListener
 * -------------
 * A generic callback interface for notifying state changes
 * of a component. Supports three basic event types: toggle, on, and off.
 */
public interface StateListener {

    /**
     * Called when the state of the component toggles between active and inactive.
     */
    void onToggle(boolean active);

    /**
     * Called when the component is explicitly turned on.
     */
    void onOn();

    /**
     * Called when the component is explicitly turned off.
     */
    void onOff();
}
