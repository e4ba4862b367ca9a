/*
 * A single callback that delivers one boolean value through onToggle.
 */
package app.listener2;

public interface ToggleListener {
    void onToggle(boolean f);
}
