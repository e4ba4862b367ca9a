/*
 * Delivers one integer value per call, through onValue, to its listener.
 */
package app.callbacks;

public interface IntCallback {
    void onValue(int value);
}
