/*
 * A single no-argument notification that some action has happened.
 */
package app.callbacks;

public interface ActionCallback {
    void onAction();
}
