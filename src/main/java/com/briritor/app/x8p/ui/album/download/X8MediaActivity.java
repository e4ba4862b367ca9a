package com.briritor.app.x8p.ui.album.download;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.ItemFragmentPagerAdapter;
import app.listener.AlbumCallback2;
import app.x8media.album.AlbumBaseFragment;
import app.x8media.album.CameraFragment;
import app.x8media.album.LocalMediaFragment;

import com.briritor.app.x8p.R;
import com.briritor.kernel.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The drone album opened from the flight screen: a camera tab (the drone's card: thumbnails,
 * download, delete on the drone) and a local tab (the originals on the phone). "Select" turns on
 * selection and the bottom bar of the tab shown.
 */
public class X8MediaActivity extends BaseActivity implements AlbumCallback2 {
    private ViewPager viewPager;
    private TextView selectedView;
    private Button selectButton;
    private final List<AlbumBaseFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x8_activity_media);
        viewPager = findViewById(R.id.vp_album);
        selectedView = findViewById(R.id.tv_album_selected);
        selectButton = findViewById(R.id.btn_album_select);
        fragments.add(new CameraFragment());
        fragments.add(new LocalMediaFragment());
        viewPager.setAdapter(new ItemFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (AlbumBaseFragment f : fragments) {
                    if (f.isSelectionMode()) {
                        f.updateBottomBar(false, true);
                    }
                }
                selectButton.setText(R.string.x8_album_select);
                selectedView.setText("");
                // The local tab shows what was downloaded since it was last shown.
                if (position == 1 && fragments.get(1).isAdded()) {
                    fragments.get(1).startLoading();
                }
            }
        });
        findViewById(R.id.btn_media_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_album_camera).setOnClickListener(v -> viewPager.setCurrentItem(0));
        findViewById(R.id.btn_album_local).setOnClickListener(v -> viewPager.setCurrentItem(1));
        selectButton.setOnClickListener(v -> {
            AlbumBaseFragment current = fragments.get(viewPager.getCurrentItem());
            boolean selecting = !current.isSelectionMode();
            current.updateBottomBar(selecting, true);
            selectButton.setText(selecting ? R.string.x8_album_cancel : R.string.x8_album_select);
            selectedView.setText(selecting ? getString(R.string.x8_album_selected_count, 0) : "");
        });
    }

    /** A tab's grid is ready: it loads its files (the camera tab asks the drone for its list). */
    @Override
    public void onModeReady(boolean cameraMode) {
        AlbumBaseFragment f = fragments.get(cameraMode ? 0 : 1);
        viewPager.post(f::startLoading);
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        selectedView.setText(getString(R.string.x8_album_selected_count, selectedCount));
    }
}
