/*
 * The two setup steps BaseViewController's constructor runs, binding views first, then
 * initialising them.
 */
package app.callbacks;

import android.view.View;

public interface ViewLifecycle {
    void bindView(View view);
    void initViews();
}
