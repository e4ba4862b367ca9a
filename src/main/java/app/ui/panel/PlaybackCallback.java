package app.ui.panel;

/**
 * Provides callbacks for a component that can start, stop and be muted.
 */
public interface PlaybackCallback {
    /**
     * Called to start playback.
     */
    void onPlay();

    /**
     * Called to stop playback.
     */
    void onStop();

    /**
     * Called to mute or unmute the component.
     */
    void setMuted(boolean muted);
}
