package app.ui.panel;

/**
 * Provides lifecycle callbacks for a playable media component.
 */
public interface MediaCallback {

    /**
     * Called to start playback.
     */
    void onPlay();

    /**
     * Called to pause playback.
     */
    void onPause();

    /**
     * Called to stop playback completely.
     */
    void onStop();

    /**
     * Called to release resources held by the playback component.
     */
    void onRelease();
}
