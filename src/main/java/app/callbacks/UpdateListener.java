/*
 * A single callback that reports an integer state update to its listener.
 */
package app.callbacks;

public interface UpdateListener {
    void update(int state);
}
