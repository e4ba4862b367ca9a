/*
 * Collects an email address and sends it through RightApplyPresenter, together with the device's
 * internal country and the lower-cased product name from AppConfig. The send button is enabled
 * only while the trimmed text passes InputValidator.isValidEmail. A click shows the shared
 * NetworkLoadManage spinner. The activity is passed to the presenter as both constructor arguments
 * and implements TextListener; onSuccess and onFailure each show the message as a long toast and
 * hide the spinner.
 */
package com.briritor.libperson.ui.setting;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.widget.TitleView;
import com.briritor.widget.NetworkLoadManage;

import app.core.AppConfig;
import app.listener.TextListener;
import presenter.RightApplyPresenter;
import app.util2.DeviceTypeUtil;
import app.util2.FontUtils;
import app.util2.InputValidator;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;

/**
 * 权益申请
 */

public class LibPersonRightApplyActivity extends BasePersonActivity implements TextListener {

    private EditText emailEdit;
    private RightApplyPresenter applyPresenter;
    private Button applyButton;

    private void initViews() {
        // Created in initViews, before setListeners adds the click handler that calls it.
        applyPresenter = new RightApplyPresenter(this, this);
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTvTitle(getResources().getString(R.string.libperson_user_right));

        TextView applyTitle = findViewById(R.id.libperson_tv_apply_hint);
        FontUtils.applyFont(this.getAssets(),applyTitle);

        emailEdit = findViewById(R.id.libperson_et_email);

        applyButton = findViewById(R.id.libperson_btn_apply_send);
        // Starts disabled, so an empty field can't be sent until the watcher sees a valid address.
        setApplyEnabled(false);
    }

    private void setApplyEnabled(boolean enable) {
        if (enable) {
            applyButton.setEnabled(true);
        } else {
            applyButton.setEnabled(false);
        }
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
    public void onSuccess(String msg) {
        ToastUtils.show(this, msg, Toast.LENGTH_LONG);
        NetworkLoadManage.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFailure(String msg) {

        ToastUtils.show(this, msg, Toast.LENGTH_LONG);
        NetworkLoadManage.dismiss();
    }

    @Override
    public void setListeners() {
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims the text before validating, so leading or trailing spaces don't make an
                // otherwise valid address fail.
                String message = emailEdit.getText().toString().trim();
                if (InputValidator.isValidEmail(message)) {
                    setApplyEnabled(true);
                } else {
                    setApplyEnabled(false);
                }
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is hidden again in onSuccess or onFailure.
                NetworkLoadManage.show(LibPersonRightApplyActivity.this);
                // The email is trimmed the same way as in the watcher, so the address sent is the
                // one that was validated. The product enum constant's name is lower-cased, so a
                // constant FOO is sent as foo.
                applyPresenter.query(emailEdit.getText().toString().trim(), DeviceTypeUtil.getDeviceInfo()
                        .getInternalCoutry(), AppConfig.product.name().toLowerCase());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.libperson_activity_right_apply;
    }
}
