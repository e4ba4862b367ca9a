package app.upload;

/**
 * Told how many log files are selected for upload.
 */
public interface SelectionListener {
    void onSelectionChanged(int num);
}
