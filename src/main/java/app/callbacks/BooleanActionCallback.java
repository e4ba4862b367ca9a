/*
 * Listener for a boolean state change and for separate open and close events.
 */
package app.callbacks;

public interface BooleanActionCallback {
    void onState(boolean state);
    void onOpen();
    void onClose();
}
