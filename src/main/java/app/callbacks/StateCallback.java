/*
 * Listener for a start, an end and a change of an enabled flag.
 */
package app.callbacks;

public interface StateCallback {
    void onStart();

    void onEnabled(boolean enabled);

    void onEnd();
}
