/*
 * Shows album media full screen in a ViewPager, opening at the position given by the
 * selectPosition extra. getLayoutId supplies the layout; initView finds the views, builds
 * MediaDetailPagerAdapter around this activity and the pager, and wraps it in PreviewPagerAdapter.
 * initListener wires the back, delete and page-change handlers, and it relies on the presenter and
 * pager that initView sets, so initView must run first. The presenter handles title updates and
 * item removal, and the public getters expose the top tab, the name text and the bottom layout.
 */
package com.briritor.album.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import app.album.ui.PreviewPagerAdapter;
import app.album.ui2.MediaDetailPagerAdapter;
import com.example.album.R;
import com.briritor.kernel.base.BaseActivity;

import app.util2.FontUtils;

/**
 * 文件全屏预览的activity
 */
public class MediaDetailActivity extends BaseActivity {
    private PreviewPagerAdapter adapter;
    private MediaDetailPagerAdapter presenter;
    private int position;
    private ViewPager viewPager;
    private ImageButton backButton, deleteButton;
    private TextView deleteText, photoNameText;
    private LinearLayout topTabLayout;
    private RelativeLayout selectBottomLayout;


    @Override
    protected int getLayoutId() {
        return R.layout.album_activity_media_detial;
    }

    @Override
    public void initView() {
        topTabLayout = (LinearLayout) findViewById(R.id.shoto_top_tab_ll);
        selectBottomLayout = (RelativeLayout) findViewById(R.id.media_select_bottom_rl);
        // The bottom bar holding the delete button is visible from the moment the preview opens.
        selectBottomLayout.setVisibility(View.VISIBLE);
        viewPager = (ViewPager) findViewById(R.id.viewpaper);
        backButton = (ImageButton) findViewById(R.id.media_back_btn);
        deleteButton = (ImageButton) findViewById(R.id.bottom_delete_ibtn);
        deleteText = (TextView) findViewById(R.id.delete_tv);
        photoNameText = (TextView) findViewById(R.id.photo_name_tv);
        // Applies the font loaded through the app's assets to the delete label and the photo name.
        FontUtils.applyFont(getAssets(), deleteText, photoNameText);

        Intent intent = getIntent();
        if (intent != null) {
            // With no extra, or no intent, position stays 0, the first item.
            position = intent.getIntExtra("selectPosition", 0);
        }
        presenter = new MediaDetailPagerAdapter<>(this, viewPager);
        adapter = new PreviewPagerAdapter(presenter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewPager.setAdapter(adapter);
        // The requested position is used only when it is below the adapter's count; for example,
        // position 5 with 3 items is ignored, leaving the pager on its default page with no title
        // set here.
        if (position < adapter.getCount()) {
            // setCurrentItem on the page already shown, such as 0, fires no page-selected event,
            // so the title is set directly.
            presenter.updateTitle(position);
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    protected void initData() {
    }

    public LinearLayout getTopTabLayout() {
        return topTabLayout;
    }

    public TextView getPhotoNameText() {
        return photoNameText;
    }

    public RelativeLayout getSelectBottomLayout() {
        return selectBottomLayout;
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes whichever page is showing when the button is tapped.
                presenter.removeItem(viewPager.getCurrentItem());
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change refreshes the title for the newly selected position.
                presenter.refreshTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
