/*
 * Adds progress reports, given as current out of total, to the success and failure callbacks.
 */
package firmware.callback;

public interface ProgressCallback extends ResultCallback {
    void onProgress(int current, int total);
}
