package app.ui.panel;

/**
 * Single-method callback reporting a selected position as an integer index.
 */
public interface IndexCallback {
    /**
     * Called when an item is selected at a given index.
     *
     * @param index The selected index.
     */
    void onSelected(int index);

}
