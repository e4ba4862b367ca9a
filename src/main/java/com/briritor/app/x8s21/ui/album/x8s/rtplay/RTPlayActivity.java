/*
 * Plays a video whose path and duration arrive in the launching intent, drawing it on a
 * SurfaceView through PlayerEngine and SurfaceRenderer. Surface callbacks build a renderer, attach
 * it and prepare the engine, initData opens the file, and size reports from the renderer rescale
 * the view. The activity is also the IFmMediaPlayer that PlayerController drives, forwarding seek,
 * start and pause to the engine.
 */
package com.briritor.app.x8s21.ui.album.x8s.rtplay;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.album.x8s.PlayerController;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.media.IFmMediaPlayer;

/**
 * 播放网络视频
 */
public class RTPlayActivity extends BaseActivity implements IFmMediaPlayer {

    private final PlayerEngine player = new PlayerEngine();
    private PlayerController playerPanel;
    private SurfaceView surfaceView;
    /**
     * These hold the surface size stored by surfaceChanged, not the video's; updateSurfaceSize
     * fits the video inside them.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Set by start and cleared by pause and on completion; isPlaying reads this flag rather than
     * asking the engine.
     */
    private boolean playing;
    private SurfaceRenderer renderer;
    private String filePath;

    @Override
    protected int getLayoutId() {
        return R.layout.x8s21_activity_play_online;
    }

    @Override
    public void initView() {
        filePath = this.getIntent().getStringExtra("file_path");
        String time = this.getIntent().getStringExtra("file_duration");
        View mediaLayout = findViewById(R.id.media_layout);

        surfaceView = findViewById(R.id.video_surface);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // A fresh renderer is made for every new surface and set on the engine before
                // prepare is called.
                renderer = new SurfaceRenderer(surfaceHolder.getSurface());

                renderer.init();

                // Size reports are posted with runOnUiThread because updateSurfaceSize changes the
                // view's layout params.
                renderer.setOnSizeChangedListener((w, h) -> runOnUiThread(() -> updateSurfaceSize(w, h)));

                player.setRenderer(renderer);
                player.prepare();
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                RTPlayActivity.this.videoWidth = i1;
                RTPlayActivity.this.videoHeight = i2;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // The renderer is released and detached from the engine; the next surfaceCreated
                // supplies a new one.
                renderer.release();
                player.setRenderer(null);
            }
        });
        player.setOnCompletionListener(new PlayerEngine.CompletionListener() {
            @Override
            public void onCompletion() {
                playerPanel.onPlayComplete();
                playing = false;
            }
        });
        playerPanel = new PlayerController(this::onBackPressed, mediaLayout, this);
        playerPanel.setMediaInfo(filePath, time);
    }

    // 按视频宽高比缩放SurfaceView，使其落在当前Surface区域内
    public void updateSurfaceSize(int videoWidth, int videoHeight) {
        // Example: a 1920x1080 surface and a 640x480 video give ratio 1.333, below 1.778, so the
        // view becomes ceil(1080 × 1.333) = 1440 wide by 1080 high; a wider video instead fills
        // the width and takes its height from width / ratio.
        float ratio = (float) videoWidth / videoHeight;
        int width, height;
        if (ratio < (float) this.videoWidth / this.videoHeight) {
            width = (int) Math.ceil(this.videoHeight * ratio);
            height = this.videoHeight;
        } else {
            width = this.videoWidth;
            height = (int) Math.ceil(this.videoWidth / ratio);
        }
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = width;
        params.height = height;
        surfaceView.setLayoutParams(params);
    }

    @Override
    public void initData() {
        playerPanel.reset();
        playerPanel.showLoading(true);

        player.open(filePath);
    }

    @Override
    public long getCurrentPosition() {
        // The engine's int is read as unsigned, so a negative value such as -1 becomes 4294967295
        // rather than a negative position.
        return java.lang.Integer.toUnsignedLong(player.getCurrentPosition());
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override
    public void start() {
        playing = true;
        player.start();
    }

    @Override
    public void pause() {
        playing = false;
        player.pause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
