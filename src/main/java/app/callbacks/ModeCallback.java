package app.callbacks;

/**
 * Four mode callbacks, one per mode, with no arguments.
 */
public interface ModeCallback {
    void onModeA();
    void onModeB();
    void onModeC();
    void onModeD();
}
