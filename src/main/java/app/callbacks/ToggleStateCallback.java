/*
 * Listener for a boolean state change and for show and hide events.
 */
package app.callbacks;

public interface ToggleStateCallback {
    void onStateChanged(boolean enabled);
    void onShow();
    void onHide();
}
