package app.ui.panel;

/**
 * SizeCallback
 * ------------
 * Provides callbacks for notifying size changes.
 */
public interface SizeCallback {

    /**
     * Called when the operation starts.
     */
    void onStart();

    /**
     * Called when the dimensions are changed.
     *
     * @param performed The performed amount.
     * @param total     The total amount.
     */
    void onSizeChanged(int performed, int total);
}
