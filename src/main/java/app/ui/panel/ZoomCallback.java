/*
 * Reports start, stop and performed-of-total counts, and takes an IndexCallback.
 */
package app.ui.panel;

public interface ZoomCallback {
    void onSizeChanged(int perfromed, int total);

    void onStart();

    void onStop();

    void setListener(IndexCallback indexCallback);
}
