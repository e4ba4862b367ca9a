/*
 * Listener for start and stop events and for a change of an enabled flag.
 */
package app.callbacks;

public interface StartStopCallback {
    void onStart();

    void onEnable(boolean enabled);

    void onStop();
}
