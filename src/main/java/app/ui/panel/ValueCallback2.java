package app.ui.panel;

/**
 * Same single float signature as ValueCallback, kept as a distinct type.
 */
public interface ValueCallback2 {

    /**
     * Called when a new value is available.
     *
     * @param value result value.
     */
    void onValue(float value);
}
