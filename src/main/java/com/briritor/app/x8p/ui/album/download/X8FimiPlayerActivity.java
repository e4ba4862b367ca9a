/*
 * Plays one video full screen. initView requests location and storage permissions, reads a
 * MediaInfo from the launching intent, points the FimiVideoPlayer at its path and loads it, then
 * builds a CustomMediaController over the layout and player. The activity receives the player's
 * events and passes the prepared, completion and error states on to the controller. The player is
 * released both on back press and on destroy.
 */
package com.briritor.app.x8p.ui.album.download;

import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.permission.PermissionManager;
import com.briritor.media.FimiVideoListener;
import com.briritor.media.FimiVideoPlayer;

import java.io.IOException;

import app.image.ScreenUtil;
import app.media.MediaInfo;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * @ 类说明 : 用于全屏播放视频;
 */

public class X8FimiPlayerActivity extends BaseActivity implements FimiVideoListener {
	private FimiVideoPlayer mPlayer; //播放器
    private CustomMediaController controller;
	
    @Override
    protected int getLayoutId() {
        return R.layout.x8s21_activity_fimi_player;
    }

    @Override
    public void initView() {

        // 向系统申请位置许可                   
        PermissionManager.requestFind_LocationPermissions();
        // 向系统申请近似位置许可                   
        PermissionManager.requestCoarseLocationPermissions();
        // 向系统申请存储许可                   
        PermissionManager.requestStoragePermissions();
        
        
        // The extra key must match the one the launching code uses; otherwise mediaInfo is null.
        MediaInfo mediaInfo = (MediaInfo) getIntent().getSerializableExtra("FmMediaPlayer_FmMediaInfo");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        View view = findViewById(R.id.media_layout);
        // Without media info, setup stops here, before the player and controller are created.
        if (mediaInfo == null ) {
        	return;
        }
        
        mPlayer = (FimiVideoPlayer) findViewById(R.id.fimi_video);
        mPlayer.setVideoListener(this);
       
        
        mPlayer.setPath(mediaInfo.getPath()); //设置播放路径
        try {
			// If loading throws, a toast reports the failure, but the controller is still built
			// and shows the titles.
			mPlayer.load(); //加载
		} catch (IOException e) {
		    Toast.makeText(X8FimiPlayerActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

        // The control bar's back button goes through onBackPressed, so the player is released the
        // same way as with the system back key.
        controller = new CustomMediaController(new CustomMediaController.ReturnListener() { //控制栏返回监听
            @Override
            public void onReturn() {
                onBackPressed();
            }
        },view, mPlayer);
        
        controller.setTitles(mediaInfo.getName(), mediaInfo.getDuration());
    }
  
    @Override
    public void bindListeners() {
    	
    }

    @Override
    protected void setWindowFlags() {

    }
    
    @Override
    public void onBackPressed() {
        // The null check covers the early return in initView, where mPlayer is never assigned.
        if(mPlayer != null) mPlayer.release();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if(mPlayer != null) mPlayer.release();
        super.onDestroy();
    }
    
    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Playback starts and the controls are enabled only after the player reports it is
        // prepared.
        controller.startPlayback(); 
        controller.setControlsEnabled(true);
        
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        controller.resetControls();
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        controller.showPausedState();
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {

    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {

    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {

    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// Immersive mode is applied again each time the activity resumes.
    	ScreenUtil.setImmersive(this);
    }
   
}
