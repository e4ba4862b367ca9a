/*
 * Callbacks mirroring the IMediaPlayer listener events, each passing the player that raised it;
 * sarNum and sarDen give the sample aspect ratio as a fraction.
 */
package com.briritor.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The player screen's view of a FimiVideoPlayer's events.
 */
public interface FimiVideoListener {
    void onPrepared(IMediaPlayer mp);

    void onCompletion(IMediaPlayer mp);

    boolean onInfo(IMediaPlayer mp, int what, int extra);

    boolean onError(IMediaPlayer mp, int what, int extra);

    void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);

    void onSeekComplete(IMediaPlayer mp);

    void onBufferingUpdate(IMediaPlayer mp, int percent);
}
