package com.briritor.media;

/**
 * The player a media controller drives: play, pause, seek, and where playback stands (ms).
 */
public interface IFmMediaPlayer {
    void start();

    void pause();

    void seekTo(int msec);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    void onDestroy();
}
