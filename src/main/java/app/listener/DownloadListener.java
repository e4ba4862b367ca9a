/*
 * Told of availability, the start, and a result with success flag and message.
 */
package app.listener;

public interface DownloadListener {
    void onAvailable(boolean available);
    void onStart();
    void onResult(boolean success, String msg);
}
