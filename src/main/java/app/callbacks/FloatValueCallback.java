/*
 * Delivers one float value per call, through onValue, to its listener.
 */
package app.callbacks;

public interface FloatValueCallback {
    void onValue(float value);
}
