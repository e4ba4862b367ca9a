/*
 * Listener for a result string with a success flag, a cancel, and completion.
 */
package app.callbacks;

public interface PairStateCallback {
    void onResult(String result, boolean success);

    void onCancel();

    void onDone();
}
