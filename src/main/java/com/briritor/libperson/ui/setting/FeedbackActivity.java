/*
 * Shows a feedback screen: getLayoutId supplies the layout to the base activity, setupViews sets
 * the title bar text, and setupStatusBar applies the shared status bar style.
 */
package com.briritor.libperson.ui.setting;

import android.os.Bundle;

import app.util2.StatusBarUtils;

import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.widget.TitleView;

public class FeedbackActivity extends BasePersonActivity {

    @Override
    public void setupViews() {
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTvTitle(getResources().getString(R.string.libperson_feedback_title));
    }

    @Override
    protected void setupStatusBar() {
        StatusBarUtils.applyStatusBarStyle(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds nothing to the base creation; layout, views and status bar come from the overridden
        // hooks.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindListeners() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_feedback;
    }

}
