/*
 * Listener for an index change and for a point given as x and y floats.
 */
package app.callbacks;

public interface PointCallback {
    void onIndex(int index);

    void onPoint(float x, float y);
}
