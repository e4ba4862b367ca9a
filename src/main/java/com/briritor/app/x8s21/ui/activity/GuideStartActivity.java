/*
 * Stores false under "x8s21_is_App_Guide_Read_First_Run" when its data is initialised. Its start
 * button then opens the guide pages in GuideMainActivity.
 */
package com.briritor.app.x8s21.ui.activity;

import android.view.View;
import android.widget.Button;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.store.shared.SPStoreManager;

public class GuideStartActivity extends BaseActivity {

    @Override
    public void initData() {
        SPStoreManager.getInstance().saveBoolean("x8s21_is_App_Guide_Read_First_Run", false);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x8_guide_start_activity;
    }

    @Override
    public void initView() {
        (((Button) findViewById(R.id.start_button))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(GuideMainActivity.class);
            }
        });
    }
}
