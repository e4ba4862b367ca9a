/*
 * Displays one web page in this screen: initView takes the title and address from the launching
 * Intent's extras and loads the address into the layout's WebView. A plain WebViewClient keeps
 * link clicks inside that WebView. Back first steps through the page history. A missing "web_url"
 * leaves the page blank.
 */
package com.briritor.libperson.ui.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.widget.TitleView;

import app.util2.StatusBarUtils;

/**
 * Shows a page of the server (user agreement, privacy policy): extras "web_url" and "web_title".
 */
public class UserProtocolWebViewActivity extends BasePersonActivity {
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.libperson_activity_web;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtils.applyStatusBarStyle(this);
    }

    @Override
    protected void initView() {
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTvTitle(getIntent().getStringExtra("web_title"));
        webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("web_url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
