/*
 * Plays one media item passed in the launch intent, full screen. initData reads the MediaInfo
 * extra, gives its path to the FimiVideoPlayer and loads it, then builds a MediaController over
 * the layout and player. Player callbacks come back here: once prepared, playback starts and the
 * controls are enabled, while completion and errors reset them. The player is released and nulled
 * on whichever comes first, back or destroy.
 */
package com.briritor.app.x8d.ui.album.player;

import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.permission.PermissionManager;
import com.briritor.media.FimiVideoListener;
import com.briritor.media.FimiVideoPlayer;

import java.io.IOException;

import app.media.MediaInfo;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import app.geo.ScreenUtils;

public class X8FimiPlayerActivity extends BaseActivity implements FimiVideoListener {
    private FimiVideoPlayer player;
    private MediaController controls;

    @Override
    public void initData() {
        PermissionManager.requestFind_LocationPermissions();
        PermissionManager.requestCoarseLocationPermissions();
        PermissionManager.requestStoragePermissions();
        MediaInfo mediaInfo = (MediaInfo) getIntent().getSerializableExtra("FmMediaPlayer_FmMediaInfo");
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View mediaLayout = findViewById(R.id.media_layout);
        // With no MediaInfo extra the method returns after going full screen, so player and
        // controls stay null.
        if (mediaInfo == null) {
            return;
        }
        player = findViewById(R.id.fimi_video);
        player.setVideoListener(this);
        player.setPath(mediaInfo.getPath());
        try {
            player.load();
        } catch (IOException e) {
            Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // Back from the controller goes through onBackPressed, so the player is released before
        // the activity finishes.
        controls = new MediaController(new MediaController.BackListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }
        }, mediaLayout, player);
        controls.setPhotoInfo(mediaInfo.getName(), mediaInfo.getDuration());
    }

    protected void initEvents() {

    }

    @Override
    public void initView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.x8d_activity_fimi_player;
    }

    @Override
    public void onBackPressed() {
        // Setting player to null after release makes the later check in onDestroy skip a second
        // release.
        if (null != player) {
            player.release();
            player = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (null != player) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer imp, int percent) {
    }

    @Override
    public void onCompletion(IMediaPlayer imp) {
        // Completion puts the controller back in its reset state.
        controls.reset();
    }

    @Override
    public boolean onError(IMediaPlayer imp, int what, int extra) {
        controls.resetPlayButtons();
        // Returning false marks the error as not handled.
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer imp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer imp) {
        // The controller starts playback and becomes usable only after the player reports it is
        // prepared.
        controls.play();
        controls.setControllerEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume, so it is applied again each time the activity returns to the
        // foreground.
        ScreenUtils.setTransparentNavBar(this);
    }

    @Override
    public void onSeekComplete(IMediaPlayer imp) {
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer imp, int width, int height,
                                   int sarNum, int sarDen) {
    }

}
