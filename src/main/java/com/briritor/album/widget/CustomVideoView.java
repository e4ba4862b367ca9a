/*
 * Plays one video file into a child SurfaceView through a MediaPlayer, and reports start, end,
 * errors and buffering to one listener. setDataSource drops any previous player, builds a new one
 * and prepares it asynchronously; onPrepared sets the prepared flag and starts playback. The
 * surface callbacks attach or detach the display, because the surface may appear before or after
 * the player exists. Until prepared is set, start and pause do nothing, isPlaying returns false
 * and getCurrentPosition returns 0.
 */
package com.briritor.album.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.util2.AppLog;

import java.io.IOException;

/**
 * Full-screen video view over a MediaPlayer. The player is prepared as soon as the source is set
 * and starts when ready; the surface is attached whenever it exists. A tap pauses or resumes;
 * the end of the video closes it.
 */
public class CustomVideoView extends FrameLayout implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener {
    private static final String TAG = "CustomVideoView";

    public interface VideoViewListener {
        void onVideoStarted();

        void onVideoClosed();

        void onVideoError();

        void onVideoBuffering();
    }

    private final SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private VideoViewListener listener;
    /**
     * Set only in onPrepared and cleared by release; every control method checks it, so none
     * reaches the player before preparation finishes.
     */
    private boolean prepared;

    public CustomVideoView(Context context, ViewGroup parent) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(this);
        // A tap on a prepared, playing video pauses it; any other tap calls start, which does
        // nothing before preparation.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
    }

    public void setListener(VideoViewListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String path) {
        // Releases the previous player first so only one MediaPlayer is held; this also clears
        // prepared, so taps are ignored while the new file prepares.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        try {
            mediaPlayer.setDataSource(path);
            // If the surface already exists, its surfaceCreated has already fired, so the display
            // is attached here; otherwise surfaceCreated attaches it later.
            if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                mediaPlayer.setDisplay(surfaceView.getHolder());
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            AppLog.error(TAG, "setDataSource " + path, e);
            // Posted, so the listener hears of the error only after setDataSource has returned, on
            // the view's thread.
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoError();
                    }
                }
            });
        }
    }

    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void release() {
        if (mediaPlayer != null) {
            // A released player cannot be used again, so the field is nulled and every method then
            // treats the view as having no player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        if (listener != null) {
            listener.onVideoStarted();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onVideoClosed();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AppLog.warn(TAG, "onError what=" + what + " extra=" + extra);
        if (listener != null) {
            listener.onVideoError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not then call
        // onCompletion and the listener gets only onVideoError.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && listener != null) {
            listener.onVideoBuffering();
        }
        // The info is only observed, and the end of buffering is not reported.
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Detaches the display when the surface goes away; the player is neither paused nor
            // released here.
            mediaPlayer.setDisplay(null);
        }
    }
}
