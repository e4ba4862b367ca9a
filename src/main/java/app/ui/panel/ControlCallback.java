package app.ui.panel;

/**
 * ControlCallback
 * ---------------
 * Provides callbacks for a component that responds to:
 *  - tap gesture
 *  - active state change
 *  - release gesture
 */
public interface ControlCallback {

    /**
     * Called when the component is tapped.
     */
    void onTap();

    /**
     * Called when the active state changes.
     */
    void setActive(boolean active);

    /**
     * Called when the component is released.
     */
    void onRelease();
}
