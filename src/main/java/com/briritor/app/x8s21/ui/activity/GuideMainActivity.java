/*
 * Shows a four-page guide in a ViewPager built in code and placed inside a PageFrameLayout, which
 * draws one indicator per page. Changes of page selection are passed to that layout so it can move
 * the indicator. The pager's generated id is saved with the instance state and read back in
 * onCreate before super.onCreate, so a recreated pager keeps the id its restored fragments were
 * attached under.
 */
package com.briritor.app.x8s21.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.adapter.GuidePagerAdapter;
import com.briritor.app.x8s21.module.guide.fragment.AppDownloadGuideFragment;
import com.briritor.app.x8s21.module.guide.fragment.GuideFirstFragment;
import com.briritor.app.x8s21.module.guide.fragment.GuideSecondFragment;
import com.briritor.app.x8s21.module.guide.fragment.GuideThirdFragment;
import com.briritor.app.x8s21.widget.PageFrameLayout;
import com.briritor.kernel.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private PageFrameLayout pageLayout;
    private static final String KEY_PAGER_ID = "guide_pager_id";
    private int pagerId = View.NO_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The id is read before super.onCreate, so it is already set whenever initPages runs after
        // recreation.
        if (savedInstanceState != null) {
            pagerId = savedInstanceState.getInt(KEY_PAGER_ID, View.NO_ID);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // NO_ID is saved when the pages were never built, and the next launch then generates a
        // fresh id.
        outState.putInt(KEY_PAGER_ID, pagerId);
    }

    /**
     * List order sets page order: three guide pages, then the app download page.
     */
    @SuppressLint("ResourceType")
    private void initPages() {
        ViewPager mViewPager = new ViewPager(this);
        List<Fragment> list = new ArrayList<>();
        GuideFirstFragment aGuideFragment = new GuideFirstFragment();
        GuideSecondFragment bGuideFragment = new GuideSecondFragment();
        GuideThirdFragment cGuideFragment = new GuideThirdFragment();
        AppDownloadGuideFragment appDownloadGuideFragment = new AppDownloadGuideFragment();

        list.add(aGuideFragment);
        list.add(bGuideFragment);
        list.add(cGuideFragment);
        list.add(appDownloadGuideFragment);
        // A ViewPager created in code has no id. The fragment manager places page fragments by
        // their container's id, so a unique id is generated before the adapter is set and kept
        // across recreation.
        if (pagerId == View.NO_ID) {
            pagerId = View.generateViewId();
        }
        mViewPager.setId(pagerId);
        mViewPager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager(), list));
        mViewPager.a(this);
        pageLayout = findViewById(R.id.content_frame_layout);
        pageLayout.addView(mViewPager);
        // The indicator count comes from the list size, so adding a fragment adds a dot.
        pageLayout.initIndicator(list.size(), R.drawable.x8m_guide_indicator);
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x8_guide_main_activity;
    }

    @Override
    public void initData() {
        initPages();
    }

    @Override
    public void initView() {
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        pageLayout.setSelectVp(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
