/*
 * Binds each settings row to the screen it opens. The agreement and privacy rows share openPage,
 * which starts one web view activity with a URL and a title.
 */
package com.briritor.libperson.ui.setting;

import android.content.Intent;

import com.briritor.host.ComonStaticURL;
import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.ui.me.register.RegisterActivity;
import com.briritor.libperson.ui.web.UserProtocolWebViewActivity;
import com.briritor.libperson.widget.TitleView;

import app.util2.StatusBarUtils;
import router.Router;

/**
 * Settings and account (activity://person.setting): language, service region, user agreement,
 * privacy policy, feedback, sign-up and user rights.
 */
public class PersonSettingNewActivity extends BasePersonActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.libperson_activity_setting;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtils.applyStatusBarStyle(this);
    }

    @Override
    protected void initView() {
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTvTitle(getString(R.string.libperson_setting_title));
    }

    @Override
    protected void setListeners() {
        // The language, feedback, sign-up and rights rows open their activity by class.
        findViewById(R.id.tv_setting_language).setOnClickListener(v -> launchActivity(LanguageSettingActivity.class));
        // The service row is resolved through the router by route name, and the result is cast to
        // an Intent.
        findViewById(R.id.tv_setting_service).setOnClickListener(
                v -> launchActivity((Intent) Router.navigate(this, "activity://person.service")));
        // The URL is read from ComonStaticURL on each click, not when the screen is built.
        findViewById(R.id.tv_setting_agreement).setOnClickListener(
                v -> openPage(ComonStaticURL.getPolicyUrl(), R.string.person_setting_user_agreement));
        findViewById(R.id.tv_setting_privacy).setOnClickListener(
                v -> openPage(ComonStaticURL.getPrivacyUrl(), R.string.person_setting_user_privacy));
        findViewById(R.id.tv_setting_feedback).setOnClickListener(v -> launchActivity(FeedbackActivity.class));
        findViewById(R.id.tv_setting_register).setOnClickListener(v -> launchActivity(RegisterActivity.class));
        findViewById(R.id.tv_setting_right).setOnClickListener(v -> launchActivity(LibPersonRightApplyActivity.class));
    }

    /**
     * titleId is a string resource. It is turned into text here, so the web view activity receives
     * the title itself under web_title, with the address under web_url.
     */
    private void openPage(String url, int titleId) {
        Intent intent = new Intent(this, UserProtocolWebViewActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("web_title", getString(titleId));
        startActivity(intent);
    }
}
