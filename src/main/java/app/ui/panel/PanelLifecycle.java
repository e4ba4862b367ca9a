package app.ui.panel;

import android.view.View;

/**
 * BasePanel's constructor calls bindView, then initViews, then refreshState, in that order.
 */
public interface PanelLifecycle {

    /**
     * bindView()
     * Should find and store references to UI components.
     * Called once during object initialization.
     */
    void bindView(View root);

    /**
     * initViews()
     * Should attach listeners, initial visual state, etc.
     */
    void initViews();
}
