/*
 * Full-screen video player page for one media item, passed in as a serialized MediaInfo extra.
 * initView loads the item's path into FimiVideoPlayer and builds a PlayerController over the
 * layout and the player. The player's callbacks are forwarded to the controller so it can track
 * preparing, playing, completion and errors. The player is released on back or on destroy,
 * whichever comes first.
 */
package com.briritor.app.x8s21.ui.album.x8s;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.util.ForegroundTracker;
import com.briritor.app.x8s21.widget.videoview.MediaInfo;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.permission.PermissionManager;
import com.briritor.media.FimiVideoListener;
import com.briritor.media.FimiVideoPlayer;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * @description 视频播放页
 */

public class X8FimiPlayerActivity extends BaseActivity implements FimiVideoListener {
    private PlayerController playerController;
    private FimiVideoPlayer videoPlayer;

    @Override
    protected int getLayoutId() {
        return R.layout.x8s21_activity_fimi_player;
    }

    @Override
    public void initView() {
        // Location and storage permissions are requested only on API 23 and above, where runtime
        // permissions apply.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionManager.requestFind_LocationPermissions();
            PermissionManager.requestCoarseLocationPermissions();
            PermissionManager.requestStoragePermissions();
        }
        MediaInfo mediaInfo = (MediaInfo) getIntent().getSerializableExtra("FmMediaPlayer_FmMediaInfo");//定义了一个媒体基本信息对象

        Window _window = getWindow();
        _window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置窗口全屏
        View mediaLayout = findViewById(R.id.media_layout);
        // Without a MediaInfo extra the page stays empty: no listener, load or controller is set
        // up.
        if (mediaInfo == null) {
            return;
        }

        videoPlayer = findViewById(R.id.fimi_video);
        videoPlayer.setVideoListener(this);
        videoPlayer.setPath(mediaInfo.getPath());
        // A load failure only shows a short toast; the controller is still created.
        try {
            videoPlayer.load();
        } catch (IOException e) {
            Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // The controller's back action goes through onBackPressed, so the player is released
        // before the page closes.
        playerController = new PlayerController(new PlayerController.OnBackListener() {

            @Override
            public void onBack() {
                onBackPressed();
            }
        }, mediaLayout, videoPlayer);
        playerController.setMediaInfo(mediaInfo.getName(), mediaInfo.getDescription());
    }

    @Override
    public void onBackPressed() {
        // The field is set to null after release, so back and onDestroy together release the
        // player at most once.
        if (null != videoPlayer) {
            videoPlayer.release();
            videoPlayer = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (null != videoPlayer) {
            videoPlayer.release();
            videoPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void setWindowFlags() {
    }

    @Override
    public void bindListeners() {
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        playerController.onPlayComplete();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        playerController.onPlayError();
        // Returning false reports the error as not handled.
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Once prepared, the controller is told that playback is running.
        playerController.onPrepared();
        playerController.setPlayState(true);
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {

    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        ForegroundTracker.track(this);
    }
}
