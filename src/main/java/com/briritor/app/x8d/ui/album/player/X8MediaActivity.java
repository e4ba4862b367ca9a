package com.briritor.app.x8d.ui.album.player;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ui.adapter.MediaPagerAdapter;
import callback.AlbumCallback2;
import media.fragment.BaseMediaFragment;
import media.fragment.CameraFragment;
import media.fragment.LocalMediaFragment;

import com.briritor.app.x8d.R;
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
    private final List<BaseMediaFragment> fragments = new ArrayList<>();
    private final boolean[] selecting = new boolean[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x8_activity_media);
        viewPager = findViewById(R.id.vp_album);
        selectedView = findViewById(R.id.tv_album_selected);
        selectButton = findViewById(R.id.btn_album_select);
        fragments.add(new CameraFragment());
        fragments.add(new LocalMediaFragment());
        viewPager.setAdapter(new MediaPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < fragments.size(); i++) {
                    if (selecting[i]) {
                        selecting[i] = false;
                        fragments.get(i).setBottomBarAndPresenter(false, true);
                    }
                }
                selectButton.setText(R.string.x8_album_select);
                selectedView.setText("");
                // The local tab shows what was downloaded since it was last shown.
                if (position == 1 && fragments.get(1).isAdded()) {
                    fragments.get(1).onDataRefresh();
                }
            }
        });
        findViewById(R.id.btn_media_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_album_camera).setOnClickListener(v -> viewPager.setCurrentItem(0));
        findViewById(R.id.btn_album_local).setOnClickListener(v -> viewPager.setCurrentItem(1));
        selectButton.setOnClickListener(v -> {
            int current = viewPager.getCurrentItem();
            selecting[current] = !selecting[current];
            fragments.get(current).setBottomBarAndPresenter(selecting[current], true);
            selectButton.setText(selecting[current] ? R.string.x8_album_cancel : R.string.x8_album_select);
            selectedView.setText(selecting[current] ? getString(R.string.x8_album_selected_count, 0) : "");
        });
    }

    /** A tab's grid is ready: it loads its files (the camera tab asks the drone for its list). */
    @Override
    public void setCameraMode(boolean cameraMode) {
        BaseMediaFragment f = fragments.get(cameraMode ? 0 : 1);
        viewPager.post(f::onDataRefresh);
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        selectedView.setText(getString(R.string.x8_album_selected_count, selectedCount));
    }
}
