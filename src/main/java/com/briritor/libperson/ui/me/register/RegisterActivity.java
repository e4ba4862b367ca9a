/*
 * Hosts the phone and e-mail sign-up views and switches between them from the title bar's
 * right-hand text, which names the form currently hidden. setupContent binds the views and shows
 * the e-mail form when a stored service item's index differs from chinaIndex(); otherwise the
 * phone form stays. A success from either view sets AppConfig.autoUpdate and routes to the main
 * activity.
 */
package com.briritor.libperson.ui.me.register;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.briritor.kernel.region.ServiceItem;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.widget.TitleView;

import app.core.AppConfig;
import router.Router;
import app.util2.AppInfo;
import app.util2.FontUtils;
import app.util2.StatusBarUtils;

public class RegisterActivity extends BasePersonActivity {
    private ImageView returnButton;
    private TitleView titleView;
    private EmailRegisterView emailView;
    /**
     * False means the phone form is showing; setupContent and onTitleRightClick keep it in step
     * with the visible view and the title text.
     */
    private boolean emailMode;
    private PhoneRegisterView phoneView;

    @Override
    public void setupContent() {
        this.bindViews();
        // The item is read under the service_item_key entry; when none is stored, the phone form
        // stays.
        ServiceItem selectServiceItem = (ServiceItem) SPStoreManager.getInstance().getObject("service_item_key", ServiceItem.class);
        if (selectServiceItem != null && selectServiceItem.getIndex() != selectServiceItem.chinaIndex()) {
            this.emailMode = true;
            this.titleView.setTvRightText(this.getString(R.string.login_iphone_title));
            this.emailView.setVisibility(View.VISIBLE);
            this.phoneView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResumed() {
        super.onResumed();
        StatusBarUtils.applyStatusBarStyle(this);
    }

    private void bindViews() {
        this.returnButton = this.findViewById(R.id.iv_return);

        this.titleView = (TitleView) this.findViewById(R.id.title_view);
        this.titleView.setTvTitle("");
        this.titleView.setTvRightVisible(View.VISIBLE);
        // The layout shows the phone form first, so the switch names the e-mail form.
        this.titleView.setTvRightText(this.getString(R.string.login_email_title));


        this.phoneView = this.findViewById(R.id.view_phone);
        this.emailView = this.findViewById(R.id.view_email);
        FontUtils.applyFont(this.getAssets(), this.getWindow().getDecorView());
    }

    @Override
    public void onSetupListeners() {
        this.attachListeners();
    }

    private void attachListeners() {
        // These calls use the fields that bindViews sets, so bindViews must have run first.
        this.titleView.setTvRightListener(v -> this.onTitleRightClick(v));
        this.returnButton.setOnClickListener(v -> this.onBackClick(v));

        this.phoneView.setOnRegisterSuccessListener(() -> this.goToMainPage());
        this.emailView.setOnRegisterSuccessListener(() -> this.goToMainPage());
    }

    private void onTitleRightClick(View v) {
        // Hides the keyboard, then flips the mode, shows one form and hides the other, and sets
        // the title text to name the hidden form.
        AppInfo.hideKeyboard(this.context);
        this.emailMode = !this.emailMode;
        if (this.emailMode) {
            this.titleView.setTvRightText(this.getString(R.string.login_iphone_title));
            this.emailView.setVisibility(View.VISIBLE);
            this.phoneView.setVisibility(View.GONE);
        } else {
            this.titleView.setTvRightText(this.getString(R.string.login_email_title));
            this.emailView.setVisibility(View.GONE);
            this.phoneView.setVisibility(View.VISIBLE);
        }
    }

    private void onBackClick(View v) {
        this.finish();
    }

    private void goToMainPage() {
        // The flag is set before navigating, so it is already true when the main activity starts.
        AppConfig.autoUpdate = true;
        // The result of Router.navigate is cast to an Intent and handed to launchActivity.
        this.launchActivity((Intent) Router.navigate(this, "activity://app.main"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }
}
