/*
 * Listener for on and off events and for a toggle given as a boolean.
 */
package app.callbacks;

public interface ToggleCallback2 {
    void onOn();
    void onOff();
    void onToggle(boolean state);
}
