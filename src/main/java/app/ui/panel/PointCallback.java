package app.ui.panel;

/**
 * Reports a float x and y point, and separately an index value named length.
 */
public interface PointCallback {
    /**
     * Called when a selected or interacted point changes.
     */
    void onPoint(float x, float y);

    /**
     * Called with an updated index value.
     */
    void onIndex(int length);
}
