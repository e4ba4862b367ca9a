/*
 * Listener for a pair of boolean states changing, plus a start event.
 */
package app.callbacks;

public interface DualBooleanCallback {
    void onStateChanged(boolean first, boolean second);
    void onStart();
}
