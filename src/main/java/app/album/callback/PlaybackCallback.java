package app.album.callback;

/**
 * A video screen driven by a ProgressTicker: a tick each second while it is shown, and a pause
 * request.
 */
public interface PlaybackCallback {
    void onTick();

    void pauseVideo();

    void onVideoProgress(int progress);
}
