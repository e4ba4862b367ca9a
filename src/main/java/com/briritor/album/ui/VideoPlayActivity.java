/*
 * Plays one video, taken from the videoPlayUrl extra, in a CustomVideoView that is added to the
 * root layout at runtime. The activity listens to that view; close and error both finish the
 * screen. It is also the PlaybackCallback of a ProgressTicker, which is started in onResume and
 * stopped in onStop; each onTick reads the view's current position and hands it to
 * onVideoProgress. onDestroy releases the player and detaches its view.
 */
package com.briritor.album.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.example.album.R;
import com.briritor.album.widget.CustomVideoView;
import com.briritor.kernel.base.BaseActivity;

import app.album.ui2.ProgressTicker;
import app.album.callback.PlaybackCallback;

public class VideoPlayActivity extends BaseActivity implements CustomVideoView.VideoViewListener, PlaybackCallback {
    private CustomVideoView videoView;
    private RelativeLayout rootLayout;
    private String videoUrl;
    private ProgressTicker playerHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.album_activity_video_play;
    }

    @Override
    public void initView() {
        rootLayout = (RelativeLayout) findViewById(R.id.activity_video_play);
        Intent intent = getIntent();
        // A missing extra gives a null URL, which reaches setDataSource unchanged.
        videoUrl = intent.getStringExtra("videoPlayUrl");
        playerHelper = new ProgressTicker(this);
        videoView = new CustomVideoView(this, rootLayout);
        videoView.setDataSource(videoUrl);
        videoView.setListener(this);
        rootLayout.addView(videoView);
    }

    @Override
    public void pauseVideo() {
        // Does nothing until initView has created the view.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void initListener() {
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoClosed() {
        finish();
    }

    @Override
    public void onVideoError() {
        finish();
    }

    @Override
    public void onVideoBuffering() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released before its view is removed from the layout.
        videoView.release();
        rootLayout.removeView(videoView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerHelper != null) {
            // The ticker runs from onResume until onStop; returning from the background calls
            // onResume again and restarts it.
            playerHelper.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playerHelper != null) {
            playerHelper.stop();
        }
    }

    @Override
    public void onTick() {
        // Reads the position from the view on each tick, so progress follows the player rather
        // than a separate counter.
        onVideoProgress(videoView.getCurrentPosition());
    }

    @Override
    public void onVideoProgress(int progress) {
    }
}
