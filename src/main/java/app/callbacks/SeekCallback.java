/*
 * Seek events with start, stop, percent and value, plus registering an index listener.
 */
package app.callbacks;

public interface SeekCallback {
    void setIndexListener(IndexCallback callback);

    void onSeekStart();

    void onSeekStop();

    void onSeek(int percent, int value);
}
