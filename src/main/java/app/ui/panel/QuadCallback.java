package app.ui.panel;

/**
 * QuadCallback
 * ------------
 * Provides four independent callbacks for different
 * operational phases of a component (e.g., start, record, stop, mute).
 */
public interface QuadCallback {

    /**
     * Called when the first action is triggered.
     */
    void onStart();

    /**
     * Called to set the recording state.
     */
    void setRecording(boolean isRecording);

    /**
     * Called when the third action is triggered.
     */
    void onStop();

    /**
     * Called to set the muted state.
     */
    void setMuted(boolean isMuted);
}
