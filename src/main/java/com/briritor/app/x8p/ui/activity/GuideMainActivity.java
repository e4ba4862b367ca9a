/*
 * Guide screen that pages through four guide fragments in a ViewPager created in code. The pager
 * sits in a PageFrameLayout whose indicator follows the selected page. The pager's view id
 * survives recreation: onCreate reads it before calling super, onSaveInstanceState writes it, and
 * initPager reuses it or generates a new one.
 */
package com.briritor.app.x8p.ui.activity;

import app.guide.GuideOneFragment;
import app.guide.GuideTwoFragment;
import app.guide.GuideThreeFragment;
import app.guide.RockerGuideFragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.PageFrameLayout;
import com.briritor.kernel.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FragmentListPagerAdapter;

public class GuideMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private PageFrameLayout layout;
    private static final String KEY_PAGER_ID = "guide_pager_id";
    /**
     * View.NO_ID means no id has been chosen yet. initPager replaces it.
     */
    private int pagerId = View.NO_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the restored id is ready if the base class builds the
        // pager during that call. A missing key falls back to NO_ID.
        if (savedInstanceState != null) {
            pagerId = savedInstanceState.getInt(KEY_PAGER_ID, View.NO_ID);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after super, so the next onCreate restores the pager with the same id.
        outState.putInt(KEY_PAGER_ID, pagerId);
    }

    @Override
    public void initView() {

    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.x8_guide_main_activity;
    }

    @Override
    public void initData() {

        initPager();
    }

    @SuppressLint("ResourceType")
    private void initPager() {
        ViewPager viewPager = new ViewPager(this);
        List<Fragment> fragments = new ArrayList<>();
        GuideOneFragment onePager = new GuideOneFragment();
        GuideTwoFragment twoPager = new GuideTwoFragment();
        GuideThreeFragment threePager = new GuideThreeFragment();
        RockerGuideFragment fourPager = new RockerGuideFragment();
        // Page order is list order, indices 0 to 3, and onPageSelected receives these indices.
        fragments.add(onePager);
        fragments.add(twoPager);
        fragments.add(threePager);
        fragments.add(fourPager);
        // A pager created in code has no id; the fragment adapter needs one for its container, and
        // generateViewId gives one unique in this process. It is kept across recreation so restored
        // fragments find their container again.
        if (pagerId == View.NO_ID) {
            pagerId = View.generateViewId();
        }
        viewPager.setId(pagerId);
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));

        // Only onPageSelected does any work; the two scroll callbacks are left empty.
        viewPager.addOnPageChangeListener(this);
        layout = findViewById(R.id.content_frame_layout);
        layout.addView(viewPager);
        // The indicator count comes from fragments.size(), which is 4 here, and the given drawable
        // is passed for the indicator.
        layout.setupIndicator(fragments.size(),R.drawable.x8m_guide_indicator);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Moves the indicator to the selected page index, 0 to 3.
        layout.setSelectVp(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
