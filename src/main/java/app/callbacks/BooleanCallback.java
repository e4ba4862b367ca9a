/*
 * A single callback that carries one new boolean value to its listener.
 */
package app.callbacks;

public interface BooleanCallback {
    void onBooleanChanged(boolean value);
}
