/*
 * Listener for start and stop events and for a change of an enabled flag.
 */
package app.callbacks;

public interface ControlCallback {
    void onStart();

    void onStop();

    void onEnable(boolean enabled);
}
