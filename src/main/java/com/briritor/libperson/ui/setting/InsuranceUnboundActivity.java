/*
 * Shows a policy code that is not yet bound and offers a button that passes the same code on to
 * InsuranceBoundActivity.
 */
package com.briritor.libperson.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.widget.TitleView;

import app.util2.FontUtils;
import app.util2.StatusBarUtils;

/**
 * 保单未绑定页面
 */
public class InsuranceUnboundActivity extends BasePersonActivity {
    private String insuranceCode;
    private Button boundButton;

    private void initViews() {
        // The code arrives under insurance_code_key. If that extra is missing, this is null and
        // the label shows nothing.
        insuranceCode = getIntent().getStringExtra("insurance_code_key");
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTvTitle(getResources().getString(R.string.libperson_insurance));
        TextView insuranceCodeLabel = findViewById(R.id.insurance_code_label);
        insuranceCodeLabel.setText(insuranceCode);
        TextView insuranceCodeTitle = findViewById(R.id.insurance_code_title_label);
        // The title string is formatted with an empty argument, so its placeholder adds no text.
        insuranceCodeTitle.setText(getString(R.string.libperson_insurance_cede,""));
        boundButton = findViewById(R.id.bound_button);
        FontUtils.applyFont(this.getAssets(),titleView,insuranceCodeLabel,insuranceCodeTitle,insuranceCodeLabel,boundButton);
    }

    @Override
    public void initData() {
        initViews();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtils.applyStatusBarStyle(this);
    }

    @Override
    public void setListeners() {
        boundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InsuranceUnboundActivity.this, InsuranceBoundActivity.class);
                intent.putExtra("insurance_code_key",insuranceCode);
                startActivity(intent);
                // Finishing here removes this screen from the back stack, so pressing back on the
                // bound screen returns to the screen that opened this one.
                InsuranceUnboundActivity.this.finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_insurance_unbound;
    }
}
