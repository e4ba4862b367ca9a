/*
 * Shows the album's files one per page, starting at the index the grid passes in, with bars for
 * download, stitch, play, save and delete over them. MediaDetailAdapter holds the list and does
 * the work. The activity hands it the pager, forwards each button press and page change to it by
 * page index, and exposes its views through getters so the presenter can fill in names and
 * progress and choose which layout shows. Stopping and resuming the activity makes the pager
 * rebuild its pages, and destroying the activity releases the presenter.
 */
package com.briritor.app.x8d.ui.album.player;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import album.presenter.MediaDetailAdapter;
import app.album.ui.PreviewPagerAdapter;
import app.util2.FontUtils;

import com.briritor.album.widget.HackyViewPager;
import com.briritor.album.widget.MediaDownloadProgressView;
import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.widget.impl.NoDoubleClickListener;

/**
 * Full-screen pager over the album's files, opened from a grid at "selectPosition": a card file
 * can be downloaded (or, for a panorama, its shots downloaded and stitched), a video played in
 * X8FimiPlayerActivity, a file saved to the gallery or deleted. MediaDetailAdapter drives the
 * pages and the bars; a tap on a page shows or hides them.
 */
public class X8MediaDetailActivity extends BaseActivity {
    private ImageView topBarImage;
    private ImageButton backButton;
    private Button playMaxButton;
    private HackyViewPager viewPager;
    private MediaDownloadProgressView downloadProgressView;
    private LinearLayout compoundContainer;
    private TextView compoundHintLabel;
    private MediaDownloadProgressView compoundProgressView;
    private Button startButton;
    private Button stitchButton;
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
    private View moveButton;
    /**
     * The page to open at, never below zero; it is read once from the intent.
     */
    private int currentPosition;
    private PreviewPagerAdapter adapter;
    private MediaDetailAdapter<X8MediaDetailActivity> presenter;
    /**
     * Set by onStop and never cleared, so every resume after the first stop refreshes the pages.
     */
    private boolean stopped;

    @Override
    protected int getLayoutId() {
        return R.layout.x8d_activity_media_detail;
    }

    @Override
    protected void setWindowFlags() {
        // Full screen, and the display stays on while media is viewed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initView() {
        topBarImage = findViewById(R.id.iv_top_bar);
        viewPager = findViewById(R.id.viewpaper);
        backButton = findViewById(R.id.media_back_btn);
        playMaxButton = findViewById(R.id.btn_play_max);
        leftSlideButton = findViewById(R.id.ibtn_left_slide);
        rightSlideButton = findViewById(R.id.ibtn_right_slide);
        photoNameView = findViewById(R.id.tv_photo_name);
        fileNameView = findViewById(R.id.tv_file_name);
        percentView = findViewById(R.id.tv_percent);
        downloadLayout = findViewById(R.id.rl_download);
        deleteButton = findViewById(R.id.ibtn_delete);
        downloadButton = findViewById(R.id.ibtn_download);
        mediaDownloadLayout = findViewById(R.id.rl_media_download);
        bottomBarLayout = findViewById(R.id.rl_bottom_bar);
        downloadProgressView = findViewById(R.id.pv_progress);
        startButton = findViewById(R.id.btn_start);
        stitchButton = findViewById(R.id.btn_stitch);
        compoundHintLabel = findViewById(R.id.panorama_compound_hint_label);
        compoundContainer = findViewById(R.id.panorama_compound_container);
        compoundProgressView = findViewById(R.id.panorama_compound_progress);
        moveButton = findViewById(R.id.move_button);
        // Only the title and the stitch hint get the custom font.
        FontUtils.applyFont(getAssets(), photoNameView, compoundHintLabel);
        // Both progress views count out of 100 and use the same opaque front color, so any
        // progress value fed to them is a percent.
        compoundProgressView.setFrontColor(0xFF00E5FD);
        compoundProgressView.setMaxCount(100);
        downloadProgressView.setFrontColor(0xFF00E5FD);
        downloadProgressView.setMaxCount(100);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, the first file.
            currentPosition = intent.getIntExtra("selectPosition", 0);
        }
        // A negative index falls back to the first page. X8CameraFragmentPrensenter sends -1 when
        // indexOf finds no match for the tapped file.
        if (currentPosition < 0) {
            currentPosition = 0;
        }
        // The presenter takes the pager, and the pager adapter takes its pages from the presenter.
        presenter = new MediaDetailAdapter<>(this, viewPager);
        adapter = new PreviewPagerAdapter(presenter);
        viewPager.setAdapter(adapter);
        // An out-of-range index leaves the pager on page 0 with nothing shown.
        if (currentPosition < adapter.getCount()) {
            viewPager.setCurrentItem(currentPosition);
            // The first page is shown directly, because the page listener below reacts only to
            // later page changes. prepareVideoView is called only from that listener.
            presenter.showItem(currentPosition);
        }
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(v -> finish());
        // The dialog's right button confirms the delete; the left one only closes the dialog.
        deleteButton.setOnClickListener(v -> new DoubleButtonDialog(this, getString(R.string.x8_album_warn_tip),
                getString(R.string.album_dialog_delete_title), getString(R.string.media_delete),
                new DoubleButtonDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        // The index is read when the user confirms, so it is the page on screen at
                        // that moment.
                        presenter.deleteItem(viewPager.getCurrentItem());
                    }
                }).show());
        // Repeated taps are filtered, so one tap starts (or stops) one download.
        downloadButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View view) {
                presenter.toggleDownload(viewPager.getCurrentItem(), 1);
            }
        });
        // The stitch button sends the same request as the download button, with second argument 1.
        // The start button below sends 0.
        stitchButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View view) {
                presenter.toggleDownload(viewPager.getCurrentItem(), 1);
            }
        });
        startButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View view) {
                presenter.toggleDownload(viewPager.getCurrentItem(), 0);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Each newly selected page first refreshes the bars for its file, then readies its
                // video.
                presenter.showItem(index);
                presenter.prepareVideoView(index);
            }
        });
        // ViewPager clamps the index to its pages, so sliding past either end stays put. A real
        // move reaches the presenter through onPageSelected.
        leftSlideButton.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true));
        rightSlideButton.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true));
        // Opening the current file in the player is left to the presenter.
        playMaxButton.setOnClickListener(v -> presenter.openPlayer());
        // Saving the current file to the gallery is also left to the presenter.
        moveButton.setOnClickListener(v -> presenter.saveAndNotify());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the player or the gallery: the pages are built again from the current list.
        if (stopped) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // presenter is assigned only in initView, so it is null if initView never ran.
            presenter.release();
        }
    }

    /** The bars are shown or hidden together; the top bar stands for all of them. */
    public boolean isBarVisible() {
        return topBarImage.getVisibility() == View.VISIBLE;
    }

    /** INVISIBLE rather than GONE keeps each view's place, so nothing shifts when they toggle. */
    public void showBar(boolean visible) {
        int state = visible ? View.VISIBLE : View.INVISIBLE;
        topBarImage.setVisibility(state);
        bottomBarLayout.setVisibility(state);
        mediaDownloadLayout.setVisibility(state);
        // The hint shows only with the bars and only while the download prompt is visible. For
        // example, showBar(true) with the prompt GONE leaves the hint INVISIBLE.
        compoundHintLabel.setVisibility(visible && downloadLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
        backButton.setVisibility(state);
        photoNameView.setVisibility(state);
    }

    public View getTopBar() {
        return topBarImage;
    }

    public TextView getTitleTextView() {
        return photoNameView;
    }

    public TextView getPromptNameTextView() {
        return fileNameView;
    }

    public TextView getProgressTextView() {
        return percentView;
    }

    public TextView getDownloadTextView() {
        // The start button doubles as the download label. A Button is a TextView, so the presenter
        // can set its text.
        return startButton;
    }

    public MediaDownloadProgressView getDownloadProgressView() {
        return downloadProgressView;
    }

    public View getDownloadPromptLayout() {
        return downloadLayout;
    }

    public View getDownloadingLayout() {
        return mediaDownloadLayout;
    }

    public View getActionLayout() {
        return bottomBarLayout;
    }

    public View getPlayButton() {
        return playMaxButton;
    }

    public View getStitchButton() {
        return stitchButton;
    }

    public View getStitchLayout() {
        return compoundContainer;
    }

    public TextView getStitchHintTextView() {
        return compoundHintLabel;
    }

    public MediaDownloadProgressView getStitchProgressView() {
        return compoundProgressView;
    }
}
