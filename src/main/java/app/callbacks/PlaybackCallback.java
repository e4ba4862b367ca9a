/*
 * Listener for play and stop events and for mute being switched on or off.
 */
package app.callbacks;

public interface PlaybackCallback {
    void onPlay();
    void onMute(boolean muted);
    void onStop();
}
