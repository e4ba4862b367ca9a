package app.callbacks;

/**
 * Told when the playback screen's back/close control is tapped; the screen finishes.
 */
public interface FinishCallback {
    void onFinish();
}
