/*
 * Shows an insurance policy's details from the InsuranceInfo passed in the intent: the code, the
 * validity date and the retained count. It also shows the bound device serial and email, with
 * their middle parts masked by maskText. Both update rows open InsuranceBoundUpdateActivity; they
 * differ only in the value of the static InsuranceManager2.isDeviceUpdate flag, which that screen
 * reads to pick device or email mode. When the retained count is the string "0", both rows are
 * disabled and their icons hidden.
 */
package com.briritor.libperson.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.CalendarFields;
import app.util2.StatusBarUtils;
import insurance.InsuranceManager2;

import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.entity.InsuranceInfo;
import com.briritor.libperson.widget.TitleView;

import app.util2.FontUtils;

public class InsuranceInfoActivity extends BasePersonActivity {
    private InsuranceInfo insuranceInfo;

    private ImageView deviceUpdateIcon, emailUpdateIcon;
    private PercentRelativeLayout deviceUpdateButton, emailUpdateButton;

    private void findViews() {
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTvTitle(getResources().getString(R.string.libperson_insurance_info_title));

        TextView insuranceTitleLabel = (TextView) findViewById(R.id.insurance_title_label);
        TextView insuranceCodeLabel = (TextView) findViewById(R.id.insurance_code_label);
        insuranceCodeLabel.setText(insuranceInfo.getInsuranceSn());

        TextView validityTitleLabel = (TextView) findViewById(R.id.validity_title_label);
        TextView validityLabel = (TextView) findViewById(R.id.validity_label);
        validityLabel.setText(CalendarFields.formatDate(insuranceInfo.getRetainedTime(), "yyyy-MM-dd"));

        TextView boundNumberTitleLabel = (TextView) findViewById(R.id.bound_number_title_label);
        TextView boundNumberLabel = (TextView) findViewById(R.id.bound_number_label);
        // The retained count is a string here; setupViews compares it with "0" to lock the update
        // rows.
        boundNumberLabel.setText(insuranceInfo.getRetainedCount());

        TextView boundDeviceTitleLabel = (TextView) findViewById(R.id.bound_device_title_label);
        TextView boundDeviceLabel = (TextView) findViewById(R.id.bound_device_label);
        // With no device serial, the label keeps its layout text.
        if (insuranceInfo.getDroneSn() != null) {
            String deviceSn = insuranceInfo.getDroneSn();
            // Keeps the first three and last two characters, and the cap of 100 stars every hidden
            // character for serials under 106 characters. Example: "ABCDEFGH" hides "DEF" and
            // becomes "ABC***GH".
            boundDeviceLabel.setText(maskText(deviceSn, 3, (deviceSn.length() - 2), 100));
        }

        deviceUpdateButton = (PercentRelativeLayout) findViewById(R.id.device_update_button);
        deviceUpdateIcon = (ImageView) findViewById(R.id.device_update_icon);

        TextView boundEmailTitleLabel = (TextView) findViewById(R.id.bound_email_title_label);
        TextView boundEmailLabel = (TextView) findViewById(R.id.bound_email_label);
        // Without an "@", the label keeps its layout text.
        if (insuranceInfo.getEmail().contains("@")) {
            int endIndex = insuranceInfo.getEmail().indexOf("@");
            String email = maskText(insuranceInfo.getEmail(), 1, endIndex, 4);
            boundEmailLabel.setText(email);
        }
        emailUpdateButton = (PercentRelativeLayout) findViewById(R.id.email_update_button);
        emailUpdateIcon = (ImageView) findViewById(R.id.email_update_icon);

        FontUtils.setFont(getAssets(),
                titleView, insuranceCodeLabel, insuranceTitleLabel, validityTitleLabel,
                validityLabel, boundNumberTitleLabel, boundNumberLabel, boundDeviceTitleLabel,
                boundDeviceLabel, boundEmailTitleLabel, boundEmailLabel);
    }

    /**
     * 获取某区间内字符串用*代替
     */
    private String maskText(String text, int startIndex, int endIndex, int num) {
        // Text under five characters comes back unmasked, before any substring call.
        if (text.length() < 5) return text;
        StringBuilder builder = new StringBuilder(text);
        StringBuilder sb = new StringBuilder();
        String hiddenPart = text.substring(startIndex, endIndex);
        for (int i = 0; i < hiddenPart.length(); i++) {
            // Stops adding stars at num, so the replacement can be shorter than the part it hides.
            if (sb.length() < num) {
                sb.append("*");
            }

        }
        builder.replace(startIndex, endIndex, sb.toString());
        return builder.toString();
    }

    /**
     * Finishes after starting the update screen, which comes back here through its own
     * gotoInsuranceInfo.
     */
    private void gotoUpdate() {
        Intent intent = new Intent(InsuranceInfoActivity.this, InsuranceBoundUpdateActivity.class);
        intent.putExtra("insurance_info_key", insuranceInfo);
        startActivity(intent);
        finish();
    }

    @Override
    public void setupViews() {
        insuranceInfo = (InsuranceInfo) getIntent().getSerializableExtra("insurance_info_key");
        findViews();

        // Disabled rows do not fire the click listeners that bindListeners still attaches.
        if (insuranceInfo.getRetainedCount().equals("0")) {
            deviceUpdateIcon.setVisibility(View.GONE);
            deviceUpdateButton.setEnabled(false);
            emailUpdateIcon.setVisibility(View.GONE);
            emailUpdateButton.setEnabled(false);
        }
    }

    @Override
    protected void setupStatusBar() {
        StatusBarUtils.applyStatusBarStyle(this);
    }

    @Override
    public void bindListeners() {
        deviceUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity only queues the launch, so the flag set right after is in place
                // before the update screen reads it.
                gotoUpdate();
                InsuranceManager2.isDeviceUpdate = true;
            }
        });

        emailUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoUpdate();
                // Selects email mode; the static flag stays false until the next click on the
                // device row.
                InsuranceManager2.isDeviceUpdate = false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_insurance_info;
    }

}
