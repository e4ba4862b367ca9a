/*
 * A single callback that delivers one float value to its implementer.
 */
package app.callbacks;

public interface FloatCallback {
    void onFloatValue(float value);
}
