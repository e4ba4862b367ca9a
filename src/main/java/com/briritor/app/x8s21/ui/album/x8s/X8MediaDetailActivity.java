/*
 * Shows album media one item per page in a swipeable pager, with X8MediaDetailPresenter deciding
 * what each page displays and running downloads, compounding and playback. initView finds the
 * views, reads the starting index from the intent, then builds the presenter and adapter and opens
 * the pager on that index; initListeners then routes clicks and page changes to the presenter.
 * Video callbacks from X8CustomVideoView show or hide the controls and lock or unlock swiping.
 * While presenter.compounding is true, leaving through back asks for confirmation first. A
 * camera-disconnected event from EventBus closes the screen.
 */
package com.briritor.app.x8s21.ui.album.x8s;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.briritor.album.entity.MediaModel;
import com.briritor.album.widget.HackyViewPager;
import com.briritor.album.widget.MediaDownloadProgressView;
import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.util.ForegroundTracker;
import com.briritor.app.x8s21.ui.album.x8s.rtplay.RTPlayActivity;
import com.briritor.app.x8s21.ui.presenter.X8MediaDetailPresenter;
import com.briritor.app.x8s21.widget.X8ConfirmDialog;
import com.briritor.app.x8s21.widget.videoview.VideoEvent;
import com.briritor.app.x8s21.widget.videoview.X8CustomVideoView;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.base.EventMessage;
import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.kernel.utils.FontUtil;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.widget.impl.NoDoubleClickListener;

import media.album.detail.adapter.MediaDetailPagerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class X8MediaDetailActivity extends BaseActivity implements
        X8CustomVideoView.OnVideoStateListener {

    private ImageView topBarImage;
    private ImageButton backButton;
    private Button playMaxButton;
    HackyViewPager viewPager;
    private MediaDownloadProgressView downloadProgressView;
    private PercentLinearLayout compoundContainer;
    private TextView compoundHintLabel;
    private TextView compoundLabel;
    private MediaDownloadProgressView compoundProgressView;
    private Button startButton;

    private ImageButton leftSlideButton;
    private ImageButton rightSlideButton;
    private TextView photoNameView;
    private TextView fileNameView;
    private TextView percentView;
    private ImageButton downloadButton;
    private ImageButton deleteButton;
    private RelativeLayout downloadLayout;
    private RelativeLayout mediaDownloadLayout;
    private RelativeLayout bottomBarLayout;
    private ImageButton moveButton;

    /**
     * Index of the page to open first, taken from the "selectPosition" extra and clamped to be at
     * least 0.
     */
    private int currentPosition;
    private boolean moveVisible;

    private MediaDetailPagerAdapter adapter;
    /**
     * Reassigned on each showStopDialog call; cancel clears it, but confirm leaves it set because
     * the activity finishes.
     */
    private X8ConfirmDialog stopDialog;

    X8MediaDetailPresenter presenter;

    /**
     * Cancel only dismisses the dialog, so the compound keeps running; confirm asks the presenter
     * to stop it and closes the activity.
     */
    private void showStopDialog(){
        stopDialog = new X8ConfirmDialog(this, getString(R.string.x8_media_pano_dialog_stop_title),
                getString(R.string.x8_media_pano_dialog_stop_hint), new X8ConfirmDialog.OnConfirmListener() {
            @Override
            public void onCancel() {
                stopDialog.dismiss();
                stopDialog = null;
            }

            @Override
            public void onConfirm() {
                presenter.stopCompound();
                finish();
            }
        });

        stopDialog.show();
    }

    /**
     * Set by onStop and never reset, so every resume after the first stop calls adapter.b() again.
     */
    private boolean stopped = false;

    @Override
    public void initView() {
        EventBus.getDefault().b(this);

        topBarImage = (ImageView) findViewById(R.id.iv_top_bar);

        viewPager = (HackyViewPager) findViewById(R.id.viewpaper);

        backButton = (ImageButton) findViewById(R.id.media_back_btn);

        playMaxButton = (Button) findViewById(R.id.btn_play_max);

        leftSlideButton = (ImageButton) findViewById(R.id.ibtn_left_slide);
        rightSlideButton = (ImageButton) findViewById(R.id.ibtn_right_slide);

        photoNameView = (TextView) findViewById(R.id.tv_photo_name);
        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        percentView = ((TextView) findViewById(R.id.tv_percent));
        downloadLayout = (RelativeLayout) findViewById(R.id.rl_download);
        deleteButton = (ImageButton) findViewById(R.id.ibtn_delete);

        TextView deleteTextView = (TextView) findViewById(R.id.tv_bottom_delete);

        downloadButton = (ImageButton) findViewById(R.id.ibtn_download);

        TextView downloadTextView = (TextView) findViewById(R.id.tv_bottom_download);

        mediaDownloadLayout = ((RelativeLayout) findViewById(R.id.rl_media_download));

        bottomBarLayout = (RelativeLayout) findViewById(R.id.rl_bottom_bar);

        downloadProgressView = (MediaDownloadProgressView) findViewById(R.id.pv_progress);

        startButton = (Button) findViewById(R.id.btn_start);

        compoundHintLabel = (TextView) findViewById(R.id.panorama_compound_hint_label);

        compoundContainer = (PercentLinearLayout) findViewById(R.id.panorama_compound_container);

        compoundProgressView = (MediaDownloadProgressView) findViewById(R.id.panorama_compound_progress);
        // Both progress views get the same front color and a maximum of 100, so their progress is
        // measured against 100.
        compoundProgressView.setFrontColor(-16717571);
        compoundProgressView.setMaxCount(100);

        compoundLabel = (TextView) findViewById(R.id.panorama_compound_label);

        RelativeLayout moveLayout = (RelativeLayout) findViewById(R.id.move_container);

        moveButton = (ImageButton) findViewById(R.id.move_button);

        FontUtil.applyFont(getAssets(), new TextView[]{photoNameView, compoundHintLabel, compoundLabel});

        // The delete and download controls and their labels start fully opaque and enabled each
        // time the view is built.
        deleteButton.setAlpha(1.0F);
        deleteButton.setEnabled(true);
        downloadButton.setAlpha(1.0F);
        downloadButton.setEnabled(true);
        deleteTextView.setAlpha(1.0F);
        deleteTextView.setEnabled(true);
        downloadTextView.setAlpha(1.0F);
        downloadTextView.setEnabled(true);

        this.downloadProgressView.setFrontColor(-16717571);
        this.downloadProgressView.setMaxCount(100);

        Intent intent = getIntent();

        if (intent != null){
            currentPosition = intent.getIntExtra("selectPosition",0);
            intent.getBooleanExtra("local_media_key", false);
        }

        // The extra defaults to 0 when missing; a negative value is clamped here, while a value
        // too large is handled below.
        if (currentPosition < 0) {
            currentPosition = 0;
        }

        moveLayout.setVisibility(moveVisible ? View.VISIBLE : View.GONE);

        // The presenter receives this activity and the pager, and the adapter receives the
        // presenter, so the adapter's item count and pages depend on it.
        presenter =   new X8MediaDetailPresenter<>(this, viewPager);
        adapter = new MediaDetailPagerAdapter(presenter);
        adapter.b();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.k(LinearLayoutManager.HORIZONTAL);

        viewPager.setAdapter(adapter);

        // The first page is selected and shown only if the index exists; with 3 items and
        // selectPosition 5 nothing is selected here, and the pager stays at its default page.
        if (currentPosition < adapter.getCount()) {
            presenter.setCurrentPosition(currentPosition);
            viewPager.setCurrentItem(currentPosition);
            presenter.showMedia(currentPosition);
        }

    }

    @Override
    protected void setWindowFlags() {

        // Hides the status bar and keeps the screen on for as long as this window is shown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * These accessors expose views to code outside the activity; the presenter is given this
     * activity when it is constructed.
     */
    public Button getPlayMaxButton() {
        return playMaxButton;
    }
    public Button getStartButton() {
        return startButton;
    }
    public ImageView getTopBarImage() {
        return topBarImage;
    }
    public MediaDownloadProgressView getDownloadProgressView() {
        return downloadProgressView;
    }
    public PercentLinearLayout getCompoundContainer() {
        return compoundContainer;
    }

    public TextView getCompoundHintLabel() {
        return compoundHintLabel;
    }

    public TextView getCompoundLabel() {
        return compoundLabel;
    }

    public MediaDownloadProgressView getCompoundProgressView() {
        return compoundProgressView;
    }
    public TextView getPhotoNameView() {
        return photoNameView;
    }

    public RelativeLayout getDownloadLayout() {
        return downloadLayout;
    }

    public RelativeLayout getMediaDownloadLayout() {
        return mediaDownloadLayout;
    }

    public RelativeLayout getBottomBarLayout() {
        return bottomBarLayout;
    }

    public TextView getFileNameView() {
        return fileNameView;
    }

    public TextView getPercentView() {
        return percentView;
    }

    /**
     * INVISIBLE counts as hidden here, matching how setControlsVisible hides the top bar.
     */
    public boolean isTopBarVisible() {
        return topBarImage.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs on an EventBus background thread; only the "x8_camera_connected_event_key" key is
     * handled, and a false value closes the screen while true is ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void cameraConnectedState(EventMessage event){
        if (event != null){
            if (event.getKey().equals("x8_camera_connected_event_key")){
                boolean state = (boolean) event.getValue();
                if (!state){
                    this.finish();
                }
            }
        }
    }


    /**
     * A true flag hides both slide buttons and turns off swiping; false brings them back, so the
     * user cannot change pages while this state is on.
     */
    @Override
    public void onVideoPause(boolean b) {

        rightSlideButton.setVisibility(b ? View.GONE : View.VISIBLE);
        leftSlideButton.setVisibility(b ? View.GONE : View.VISIBLE);
        viewPager.setScrollble(!b);
        LogUtil.d("X8MediaDetailActivity", "onVideoPause: ");
    }

    /**
     * INVISIBLE rather than GONE keeps the space each view takes up, so the layout does not shift
     * when the controls toggle.
     */
    public void setControlsVisible(boolean visible) {

        topBarImage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        bottomBarLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        mediaDownloadLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        // The compound hint appears only when the controls are shown and the download layout is
        // already visible; otherwise it stays hidden even when visible is true.
        compoundHintLabel.setVisibility(visible && downloadLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);

        backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        photoNameView.setVisibility(!visible ? View.INVISIBLE : View.VISIBLE);

    }

    @Override
    public void onVideoLoadSuccess() {
        LogUtil.d("X8MediaDetailActivity", "onVideoLoadSuccess: ");
    }

    @Override
    public void onVideoLoadFailed() {
        LogUtil.d("X8MediaDetailActivity", "onVideoLoadFailed: ");
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The adapter may be null if the activity is destroyed before initView has built it.
        EventBus.getDefault().c(this);

        if (adapter != null)
            adapter.b();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While a compound runs, back asks for confirmation. Otherwise the back key notifies the
        // presenter and still falls through to the default handling.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (presenter.compounding) {
                showStopDialog();
                return true;
            }
            presenter.onExit();
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();

        ForegroundTracker.onForeground(this);

        if (stopped){
            adapter.b();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            ForegroundTracker.onForeground(this);
        }

    }

    @Override
    public void initListeners() {

        // Unlike the back key path, this button finishes first and then notifies the presenter,
        // and it shows the same stop dialog while compounding.
        backButton.setOnClickListener((v) -> {

            if (presenter.compounding){
                showStopDialog();
            }else {
                finish();
                presenter.onExit();
            }

        });

        deleteButton.setOnClickListener((v)-> {

            // The confirmation result is handled by DeleteConfirmListener, which receives this
            // activity.
            X8ConfirmDialog deleteDialog = new X8ConfirmDialog(mContext,
                    getString(R.string.x8_album_warn_tip),
                    getString(R.string.album_dialog_delete_title), getString(R.string.media_delete), new DeleteConfirmListener(this));

            deleteDialog.show();


        });

        downloadButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View view) {
                // Download and the start button below call the same presenter entry for the page
                // currently shown, differing only in the second argument.
                presenter.startTask(viewPager.getCurrentItem(), 1);
            }
        });

        viewPager.a(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Every page change both refreshes what is shown and informs the presenter, so its
            // current position follows the pager.
            @Override
            public void onPageSelected(int index) {
                presenter.showMedia(index);
                presenter.onPageChanged(index);
            }
        });

        // The slide buttons step one page either way; the pager is left to handle requests before
        // the first or after the last page.
        leftSlideButton.setOnClickListener((l) -> {

            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);

        });
        rightSlideButton.setOnClickListener((l) -> {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        });

        // Local media plays inside this screen; other media opens RTPlayActivity with the original
        // download path and duration as extras.
        playMaxButton.setOnClickListener((l) -> {
            if (presenter.isLocalMedia()){
                presenter.playVideo();
            }else {
                // getCurrentMedia is used without a null check, so this path expects the presenter
                // to have a current item.
                MediaModel mediaModel = presenter.getCurrentMedia();
                Intent intent  = new Intent(this, RTPlayActivity.class);
                intent.putExtra("file_path",mediaModel.getDownLoadOriginalPath());
                intent.putExtra("file_duration",mediaModel.getVideoDuration());
                startActivity(intent);
            }
        });

        startButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View view) {
                presenter.startTask(viewPager.getCurrentItem(),0);
            }
        });

        moveButton.setOnClickListener((l) -> {

            presenter.onMoveClick();

        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.x8s21_activity_media_detial;
    }

    /**
     * When playback starts the controls are shown and the current page is shown again through the
     * presenter; when it stops they are hidden.
     */
    @Override
    public void onVideoPlayingChanged(boolean playing) {

        if (playing){
            setControlsVisible(true);
            presenter.showMedia(presenter.getCurrentPosition());
        }else {
            setControlsVisible(false);
        }


    }

    @Override
    public void onVideoLoadComplete() {
        LogUtil.d("X8MediaDetailActivity", "onVideoLoadComplete: ");
    }

    @Override
    public void onVideoEvent(VideoEvent videoEvent) {

        // Video events are ignored until the presenter has a non-empty video path; otherwise each
        // event asks the presenter to play it.
        String videoPath = presenter.getVideoPath();

        if (videoPath == null || videoPath.equals(""))
            return;

        presenter.playVideo();

    }
}
