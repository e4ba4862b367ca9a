/*
 * Listener for a layout pass and for new width and height values.
 */
package app.callbacks;

public interface SizeCallback {
    void onLayout();

    void onSizeChanged(int width, int height);
}
