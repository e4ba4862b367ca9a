/*
 * Start page of the beginner guide. Its button opens GuideMainActivity, and showing the screen
 * stores false under the guide first-run key.
 */
package com.briritor.app.x8d.ui.activity;

import android.view.View;
import android.widget.Button;

import com.briritor.app.x8d.R;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.store.shared.SPStoreManager;

/**
 * 编程：新手入门引导首页面
 *
 */
public class GuideStartActivity extends BaseActivity{
    @Override
    public void initView() {
        Button btnStart = findViewById(R.id.start_button);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap opens the guide pager screen.
                openActivity(GuideMainActivity.class);
            }
        });
    }

    @Override
    public void initData() {
        // Writes false every time the screen's data is set up, so the key reads false once this
        // screen has been shown.
        SPStoreManager.getInstance().saveBoolean("x8d_is_App_Guide_Read_First_Run",false);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x8d_guide_start_activity;
    }
}
