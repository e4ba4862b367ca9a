package app.ui.panel;

/**
 * Provides a set of callbacks for components that can show, hide, and respond
 * to visibility-change events.
 */
public interface VisibilityCallback {

    /**
     * Called to show the component.
     */
    void onShow();

    /**
     * Called to hide the component.
     */
    void onHide();

    /**
     * Called when the visibility state changes.
     */
    void onVisible(boolean isVisible);

}
