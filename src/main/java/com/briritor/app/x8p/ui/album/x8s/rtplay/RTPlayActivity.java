/*
 * Plays a remote media file by linking an RTPlayManager to the activity lifecycle, a surface and a
 * media controller. initView wires the surface callback, the finish listener and the controller,
 * and initData then starts the controller and opens the path in the manager. When the surface is
 * created, a VideoDecoder is built on it and handed to the manager, which starts its decode
 * thread. The decoder's size reports are posted to the UI thread to fit the surface to the video.
 * The controller's play, pause and seek calls reach the manager through the IFmMediaPlayer
 * methods, and the local playing flag answers isPlaying.
 */
package com.briritor.app.x8p.ui.album.x8s.rtplay;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.album.download.CustomMediaController;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.media.IFmMediaPlayer;

public class RTPlayActivity extends BaseActivity implements IFmMediaPlayer {

    private String filePath;
    private SurfaceView surfaceView;
    private CustomMediaController playController;
    /**
     * Shared with SurfaceCallback, which gives it the decoder and starts its decode thread.
     */
    final RTPlayManager manager = new RTPlayManager();
    /**
     * Set only in surfaceChanged and read by adjustSurfaceSize; both stay 0 until the first
     * surfaceChanged.
     */
    int surfaceWidth, surfaceHeight;
    VideoDecoder decoder;
    /**
     * Set by start, cleared by pause and by the finish listener.
     */
    private boolean playing;

    @Override
    protected int getLayoutId() {
        return R.layout.x8s21_activity_play_online;
    }

    @Override
    public void initView() {
        filePath = getIntent().getStringExtra("file_path");
        String duration = getIntent().getStringExtra("file_duration");
        View mediaLayout = findViewById(R.id.media_layout);
        surfaceView = findViewById(R.id.video_surface);
        surfaceView.getHolder().addCallback(new SurfaceCallback(this));
        // The manager delivers onFinished through a main-looper handler, so the controller is
        // reset on the UI thread.
        manager.setPlayListener(new RTPlayManager.PlayListener() {
            @Override
            public void onFinished() {
                playController.resetControls();
                playing = false;
            }
        });
        playController = new CustomMediaController(this::onBackPressed, mediaLayout, this);
        playController.setTitles(filePath, duration);
    }

    @Override
    protected void setupWindow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * @param mediaWidth  视频编码宽度
     * @param mediaHeight 视频编码高度
     */
    public void adjustSurfaceSize(int mediaWidth, int mediaHeight) {
        // Fits the video inside the surface while keeping its aspect ratio. For example, a
        // 1280x720 video on a 1080x1920 surface gives a media ratio of about 1.78, which is not
        // below 0.5625, so the width stays 1080 and the height becomes ceil(1080 / 1.78) = 608.
        float mediaRatio = (float) mediaWidth / (float) mediaHeight;
        float surfaceRatio = (float) surfaceWidth / (float) surfaceHeight;
        int width = surfaceWidth, height = surfaceHeight;
        if (mediaRatio < surfaceRatio) {
            // 等高，宽度小于总宽度
            width = (int) Math.ceil(mediaRatio * height);
        } else {
            // 等宽，高度小于总高度
            height = (int) Math.ceil(width / mediaRatio);
        }
        // 设置大小
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = width;
        params.height = height;
        surfaceView.setLayoutParams(params);
    }

    @Override
    public long getCurrentPosition() {
        // The manager stores the chunk position as a signed int, so it is widened as unsigned 32
        // bits to keep large values from turning negative.
        return Integer.toUnsignedLong(manager.getPosition());
    }

    @Override
    public long getDuration() {
        return manager.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        manager.release();
    }

    @Override
    public void pause() {
        playing = false;
        manager.pause();
    }

    @Override
    public void seekTo(int i) {
        // Posts to the manager's download thread, which exists only after open has run in
        // initData.
        manager.seekTo(i);
    }

    @Override
    public void start() {
        // If the last page came back empty, resume restarts from position 0; otherwise it
        // schedules another page fetch.
        playing = true;
        manager.resume();
    }

    @Override
    public void initData() {
        playController.startPlayback();
        playController.setControlsEnabled(true);
        // Sends the preview request and starts the download thread; the decode thread is started
        // separately in surfaceCreated.
        manager.open(filePath);
    }

    /**
     * Static nested class that reaches the activity only through the explicit reference it holds.
     */
    static class SurfaceCallback implements SurfaceHolder.Callback {

        final RTPlayActivity activity;

        SurfaceCallback(RTPlayActivity activity) {
            this.activity = activity;
        }

        private void dispatchSize(int width, int height) {
            RTPlayActivity activity = this.activity;
            // Size reports come from the decoder's codec callback, so the layout change is posted
            // to the UI thread.
            activity.runOnUiThread(new SizeRunnable(this, width, height));
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // Only records the size here; the resize happens later, when the decoder reports the
            // video size.
            activity.surfaceWidth = width;
            activity.surfaceHeight = height;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A new decoder is made for each created surface, and the codec is configured
            // asynchronously on the decoder's own thread.
            activity.decoder = new VideoDecoder(holder.getSurface());
            activity.decoder.startCodec();
            activity.decoder.setSizeListener((w, h) -> dispatchSize(w, h));
            activity.manager.setDecoder(activity.decoder);
            // The manager's executor has one thread, so a task submitted while an earlier one is
            // still looping waits behind it.
            activity.manager.startDecodeThread();
            // 这里启动解码器
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            RTPlayActivity activity = this.activity;
            // After detaching, the decode loop still reads chunks and advances the position, but
            // it skips decoding while the decoder is null.
            activity.decoder.release();
            activity.manager.setDecoder(null);
        }

        /**
         * Carries one reported video size to the UI thread.
         */
        static class SizeRunnable implements Runnable {
            final int width;
            final int height;
            final SurfaceCallback callback;

            SizeRunnable(SurfaceCallback callback, int width, int height) {
                this.callback = callback;
                this.width = width;
                this.height = height;
            }

            @Override
            public void run() {
                RTPlayActivity activity = callback.activity;
                activity.adjustSurfaceSize(width, height);
            }
        }
    }
}
