/*
 * Gives screens a template onCreate that calls overridable no-op hooks in a fixed order, an
 * onResumed hook after each onResume, and small helpers that start another activity. The layout
 * comes from the first of five layout-id hooks that returns non-zero, so overriding any one of
 * them works; if two are overridden, the earlier in the list wins. The view, data and listener
 * hooks run only when a layout was set, so a screen that calls setContentView itself does its own
 * setup.
 */
package com.briritor.kernel.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. onCreate runs the window hooks, sets the layout the first non-zero
 * layout hook gives, then the status-bar, setup, view, data and listener hooks, in that order.
 * Subclasses override the hooks under the names they use; each does nothing here.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Both fields hold this activity and are set before super.onCreate, so every hook can use
     * them.
     */
    protected Context mContext;
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        context = this;
        super.onCreate(savedInstanceState);
        initWindow();
        setWindowFlags();
        setupWindow();
        configureWindow();
        // Argument order is priority: getLayoutId returning 0 and getContentViewId returning a
        // layout means that layout is used.
        int layoutId = firstLayoutId(getLayoutId(), getContentViewLayoutID(), getContentViewLayoutId(),
                getContentViewId(), getContentLayoutId());
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        // The status-bar hooks run after the content is set.
        setStatusBar();
        setupStatusBar();
        onBaseSetup();
        // A screen that sets its own content (no layout id) initialises itself.
        if (layoutId == 0) {
            return;
        }
        // Views come before data and data before listeners, so data can fill the views and
        // listeners attach to views that exist.
        initView();
        setupViews();
        setupContent();
        initData();
        initListeners();
        bindListeners();
        setListeners();
        initListener();
        onSetupListeners();
    }

    /**
     * Returns 0 when every id is 0.
     */
    private static int firstLayoutId(int... ids) {
        for (int id : ids) {
            if (id != 0) {
                return id;
            }
        }
        return 0;
    }

    protected int getLayoutId() {
        return 0;
    }

    protected int getContentViewLayoutID() {
        return 0;
    }

    protected int getContentViewLayoutId() {
        return 0;
    }

    protected int getContentViewId() {
        return 0;
    }

    protected int getContentLayoutId() {
        return 0;
    }

    protected void initWindow() {
    }

    protected void setWindowFlags() {
    }

    protected void setupWindow() {
    }

    protected void configureWindow() {
    }

    protected void setStatusBar() {
    }

    protected void setupStatusBar() {
    }

    protected void onBaseSetup() {
    }

    protected void setupViews() {
    }

    protected void setupContent() {
    }

    protected void onSetupListeners() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    protected void bindListeners() {
    }

    protected void setListeners() {
    }

    protected void initListener() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the framework's onResume on every resume, not only the first.
        onResumed();
    }

    protected void onResumed() {
    }

    public void launchActivity(Class<?> target) {
        startActivity(new Intent(this, target));
    }

    public void launchActivity(Class<?> target, Bundle extras) {
        startActivity(new Intent(this, target).putExtras(extras));
    }

    public void launchActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * Same as launchActivity.
     */
    public void openActivity(Class<?> target) {
        launchActivity(target);
    }

    public void openActivity(Class<?> target, Bundle extras) {
        launchActivity(target, extras);
    }
}
