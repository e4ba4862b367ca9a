/*
 * Start page of the guide. Its start button opens GuideMainActivity, and initData stores false
 * under the guide first-run key in SPStoreManager.
 */
package com.briritor.app.x8p.ui.activity;

import android.view.View;
import android.widget.Button;

import com.briritor.app.x8p.R;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.store.shared.SPStoreManager;

public class GuideStartActivity extends BaseActivity {

    @Override
    public void initView() {
        Button startBtn = findViewById(R.id.start_button);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(GuideMainActivity.class);
            }
        });
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.x8_guide_start_activity;
    }

    @Override
    public void initData() {

        // Written every time initData runs, before any button press, so merely reaching this
        // screen clears the flag.
        SPStoreManager.getInstance().saveBoolean("x8s21_is_App_Guide_Read_First_Run", false);
    }

}
