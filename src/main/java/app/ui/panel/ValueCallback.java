package app.ui.panel;

/**
 * Delivers a single float value; same shape as ValueCallback2, separate type.
 */
public interface ValueCallback {
    /**
     * Delivers a floating-point value.
     *
     * @param value The current float value.
     */
    void onValue(float value);
}
