/*
 * Listener for open and close events and for a toggled boolean state.
 */
package app.callbacks;

public interface ToggleCallback {
    void onOpen();

    void onClose();

    void onToggled(boolean enabled);
}
