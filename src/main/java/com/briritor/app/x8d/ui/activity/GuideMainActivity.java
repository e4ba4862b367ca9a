/*
 * Shows four guide pages in a ViewPager that is created in code and placed in the layout's
 * PageFrameLayout, with an indicator that tracks the current page. initData builds the pager, and
 * onPageSelected tells the layout which page is selected. The pager's generated id is saved in the
 * instance state and reused when the activity is recreated.
 */
package com.briritor.app.x8d.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.briritor.app.x8d.R;
import com.briritor.app.x8p.widget.PageFrameLayout;
import com.briritor.kernel.base.BaseActivity;

import guide.GuideOneFragment;
import guide.GuideThreeFragment;
import guide.GuideTwoFragment;
import guide.RockerGuideFragment;

import java.util.ArrayList;
import java.util.List;

import app.ui.adapter.FragmentListPagerAdapter;

/**
 * 编程：新手入门引导页面
 *
 */
public class GuideMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private PageFrameLayout vpLayout;
    private static final String KEY_PAGER_ID = "guide_pager_id";
    private int pagerId = View.NO_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the restored id is in place if initData, and with it
        // initPager, runs during that call.
        if (savedInstanceState != null) {
            pagerId = savedInstanceState.getInt(KEY_PAGER_ID, View.NO_ID);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the id that initPager assigned, or NO_ID if no pager was built yet.
        outState.putInt(KEY_PAGER_ID, pagerId);
    }

    @SuppressLint("ResourceType")
    private void initPager() {
        ViewPager viewPager = new ViewPager(this);
        List<Fragment> fragments = new ArrayList<>();
        GuideOneFragment guide1 = new GuideOneFragment();
        GuideTwoFragment guide2 = new GuideTwoFragment();
        GuideThreeFragment guide3 = new GuideThreeFragment();
        RockerGuideFragment guide4 = new RockerGuideFragment();
        // The order of this list is the page order, so GuideOneFragment is position 0 and
        // RockerGuideFragment is position 3.
        fragments.add(guide1);
        fragments.add(guide2);
        fragments.add(guide3);
        fragments.add(guide4);
        // The pager is created in code, so it is given a generated id here, kept across recreation
        // because fragment pages are attached to their container by id.
        if (pagerId == View.NO_ID) {
            pagerId = View.generateViewId();
        }
        viewPager.setId(pagerId);
        // The adapter takes the activity's support fragment manager and the list of four page
        // fragments.
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(this);
        vpLayout = findViewById(R.id.content_frame_layout);
        vpLayout.addView(viewPager);
        // The indicator count comes from the list size, so it always matches the number of pages.
        vpLayout.setupIndicator(fragments.size(),R.drawable.x8m_guide_indicator);
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x8d_guide_main_activity;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        initPager();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
            // position runs from 0 to 3 in list order and moves the indicator to that page.
            vpLayout.setSelectVp(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
