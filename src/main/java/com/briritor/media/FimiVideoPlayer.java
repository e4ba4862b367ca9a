/*
 * Shows network or local video in a FrameLayout whose child created here is a SurfaceView that an
 * ijkplayer instance draws into. Callers set the path, optional headers and the hardware-decode
 * flag, then call load(), which replaces any earlier player and prepares it asynchronously; the
 * player does not start on prepare, so playback begins only when start() is called. Prepared and
 * completion events go to the single FimiVideoListener, and size changes resize the SurfaceView to
 * keep the video's aspect ratio. Playback calls request or give up audio focus through an inner
 * helper, whose focus callbacks in turn resume, duck or pause the same player.
 */
package com.briritor.media;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class FimiVideoPlayer extends FrameLayout implements IFmMediaPlayer {
    private IMediaPlayer mMediaPlayer = null;
    private String mPath;
    private Context mContext;
    private SurfaceView mSurfaceView;
    private Map<String, String> mHeader;

    /**
     * These hold the view's size, not the surface's own width and height, taken in surfaceChanged;
     * both stay 0 until that callback first runs.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;


    private FimiVideoListener mListener;
    private AudioManager mAudioManager;
    private AudioFocusHelper mAudioFocusHelper;

    /**
     * Read only in createPlayer, so changing it affects the player made by the next load(), not
     * the current one.
     */
    private boolean mEnableMediaCodec;

    public FimiVideoPlayer(Context context) {
        this(context, null);
    }

    public FimiVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FimiVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The AudioManager is fetched through the application context, and the helper is created here,
     * so both exist before any start() or pause() can reach them.
     */
    private void init(Context context) {
        this.mContext = context;
        this.setBackgroundColor(Color.BLACK);
        createSurfaceView();

        mAudioManager = (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioFocusHelper = new AudioFocusHelper();
    }

    public void setPath(String path) {
        setPath(path, null);
    }

    /**
     * Only stores the values, which take effect at the next load(). A null header makes load()
     * pass the path string directly; a non-null one has the path parsed as a Uri and sent with the
     * headers.
     */
    public void setPath(String path, Map<String, String> header) {
        this.mPath = path;
        this.mHeader = header;
    }

    public void setEnableMediaCodec(boolean enable) {
        this.mEnableMediaCodec = enable;
    }

    private void createSurfaceView() {
        mSurfaceView = new SurfaceView(mContext);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

            }

            // The layout's size, recorded here, is the box changeVideoSize fits the video into. A
            // player that already exists is pointed at the new holder.
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                mSurfaceWidth = FimiVideoPlayer.this.getWidth();
                mSurfaceHeight = FimiVideoPlayer.this.getHeight();
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Index 0 keeps the surface beneath any children added later; MATCH_PARENT holds until
        // changeVideoSize replaces these params with an exact size.
        this.addView(mSurfaceView, 0, layoutParams);
    }

    private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {

            if (mListener != null) {
                mListener.onPrepared(mp);
            }
        }
    };
    private IMediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            // The size is read back from the player; the callback's own width, height and sample
            // aspect ratio arguments are not used.
            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            changeVideoSize(videoWidth, videoHeight);
        }
    };

    /**
     * Fits the video inside the view size recorded by surfaceChanged, keeping its aspect ratio and
     * centring it. A 1920x1080 view (ratio 1.78) with a 1000x500 video (ratio 2.0) takes the else
     * branch: 1920 wide and ceil(1920 / 2.0) = 960 high. An 800x800 video (ratio 1.0) takes the
     * first branch: ceil(1.0 * 1080) = 1080 wide and 1080 high.
     */
    public void changeVideoSize(int videoWidth, int videoHeight) {
        float videoRatio = (float) videoWidth / videoHeight;
        float windowRatio = (float) mSurfaceWidth / mSurfaceHeight;
        int tempWidth = 0;
        int tempHeight = 0;
        // A video narrower than the view fills the height; otherwise it fills the width. Equal
        // ratios take the else branch and fill both.
        if (videoRatio < windowRatio) {
            tempWidth = (int) Math.ceil(videoRatio * mSurfaceHeight);
            tempHeight = mSurfaceHeight;
        } else {
            tempWidth = mSurfaceWidth;
            tempHeight = (int) Math.ceil(tempWidth / videoRatio);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(tempWidth, tempHeight);
        layoutParams.gravity = Gravity.CENTER;
        mSurfaceView.setLayoutParams(layoutParams);
    }

    private IMediaPlayer.OnCompletionListener mCompleteListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            if (mListener != null) {
                mListener.onCompletion(iMediaPlayer);
            }
        }
    };


    public void setVideoListener(FimiVideoListener listener) {
        this.mListener = listener;
    }

    /**
     * Builds a fresh IjkMediaPlayer with fixed options; they are set here, before load() gives it
     * a data source and prepares it.
     */
    private IMediaPlayer createPlayer() {
        IMediaPlayer player = null;
        IjkMediaPlayer ijkPlayer = new IjkMediaPlayer();
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);

        // With start-on-prepared at 0, preparing does not begin playback; nothing plays until
        // start() is called.
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "http-detect-range-support", 1);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "min-frames", 100);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        ijkPlayer.setVolume(1,1);
        player = ijkPlayer;
        // The mediacodec options follow the flag's value at the moment the player is created.
        setEnableMediaCodec((IjkMediaPlayer) player, this.mEnableMediaCodec);
        return player;
    }

    /**
     * Turns all three mediacodec player options on (1) or off (0) together.
     */
    private void setEnableMediaCodec(IjkMediaPlayer ijkMediaPlayer, boolean isEnable) {
        int value = isEnable ? 1 : 0;
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", value);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", value);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", value);
    }

    /**
     * Any earlier player is stopped and released first, so one view drives at most one player. The
     * order is options in createPlayer, then listeners and display, then the data source, then
     * prepareAsync. An IOException from setDataSource leaves mMediaPlayer holding the new,
     * unprepared player.
     */
    public void load() throws IOException {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        mMediaPlayer = createPlayer();
        setListener(mMediaPlayer);
        // The holder is attached even if surfaceChanged has not run yet; surfaceChanged attaches
        // it again when the surface changes.
        mMediaPlayer.setDisplay(mSurfaceView.getHolder());
        if (mHeader != null) {
            mMediaPlayer.setDataSource(mContext, Uri.parse(mPath), mHeader);
        } else {
            mMediaPlayer.setDataSource(mPath);
        }
        mMediaPlayer.prepareAsync();
    }


    /**
     * Returns the player to its idle state but keeps the instance, unlike release(), and gives up
     * audio focus. Does nothing when no player exists.
     */
    public void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mAudioFocusHelper.abandonFocus();
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mAudioFocusHelper.abandonFocus();
        }
    }

    @Override
    public void onDestroy() {
        release();
    }

    /**
     * Resets and releases the player, then clears the field, so every later call behind the null
     * checks does nothing until load() makes a new one.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mAudioFocusHelper.abandonFocus();
        }
    }

    /**
     * The three listener objects are fields, so every player made by load() shares them and
     * reports to the same mListener.
     */
    private void setListener(IMediaPlayer player) {
        player.setOnPreparedListener(mPreparedListener);
        player.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
        player.setOnCompletionListener(mCompleteListener);
    }

    /**
     * Without a player, these getters report false or 0 instead of touching a player.
     */
    @Override
    public boolean isPlaying() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public long getCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Focus is requested after playback starts; if it is refused, the helper sets startRequested
     * and a later focus gain calls start() again.
     */
    @Override
    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            mAudioFocusHelper.requestFocus();
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mAudioFocusHelper.abandonFocus();
        }
    }


    /**
     * Seeking leaves audio focus as it is.
     */
    @Override
    public void seekTo(int msec) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(msec);
        }
    }

    /**
     * Tracks the focus this view holds and reacts to changes from AudioManager. startRequested
     * records a refused request and pausedForLoss records that a focus loss paused playback;
     * either one makes a later gain restart playback.
     */
    private class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
        boolean startRequested = false;
        boolean pausedForLoss = false;
        /**
         * 0 means no focus is held.
         */
        int currentFocus = 0;

        boolean requestFocus() {
            if (currentFocus == AudioManager.AUDIOFOCUS_GAIN) {//if we have focus, don't request it again
                return true;
            }
            if (mAudioManager == null) {
                return false;
            }
            // Requests lasting focus for the music stream, with this helper as the change
            // listener.
            int status = mAudioManager.requestAudioFocus(
                    this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == status) {
                currentFocus = AudioManager.AUDIOFOCUS_GAIN;
                return true;
            }
            startRequested = true;
            return false;
        }

        /**
         * Clears the pending start and the held focus before asking AudioManager, so the next
         * requestFocus always asks again; pausedForLoss is left as it is.
         */
        boolean abandonFocus() {
            if (mAudioManager == null){
                return false;
            }
            startRequested = false;
            currentFocus = 0;
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            // A repeated value is ignored. For a gain, currentFocus is set before start() runs, so
            // start()'s requestFocus sees AUDIOFOCUS_GAIN and returns without asking again.
            if (this.currentFocus == focusChange) {
                return;
            }
            this.currentFocus = focusChange;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT: {
                    // Playback restarts only if a start was refused or a loss paused it; the
                    // volume is restored either way, undoing any ducking.
                    if (startRequested || pausedForLoss) {
                        start();
                        startRequested = false;
                        pausedForLoss = false;
                    }
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setVolume(1f, 1f);
                    }
                    break;
                }
                // Ducks to a tenth of full volume only while playing; a later gain sets it back to
                // 1.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                    if (mMediaPlayer != null && isPlaying())
                        mMediaPlayer.setVolume(0.1f, 0.1f);
                    break;
                }
                // A lasting loss goes through pause(), which also gives up focus and resets
                // currentFocus, while pausedForLoss stays set.
                case AudioManager.AUDIOFOCUS_LOSS: {
                    if (isPlaying()) {
                        pausedForLoss = true;
                        pause();
                    }
                    break;
                }
                // A short loss pauses the player directly, so focus is not given up and the
                // listener stays registered for the gain that restarts playback.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    if (isPlaying()) {
                        pausedForLoss = true;
                        mMediaPlayer.pause();
                    }
                    break;
                }
            }
        }
    }
}
