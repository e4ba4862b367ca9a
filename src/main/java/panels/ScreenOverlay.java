package panels;

import android.view.View;

/**
 * The overlay drawn over the video on the X8D flight screen. The screen shows it while the video
 * is the large view and not full screen, and releases it when the screen is destroyed; after
 * release it is never shown again.
 */
public class ScreenOverlay {
    private View mRoot;
    private boolean mShown;

    public ScreenOverlay(View root) {
        mRoot = root;
    }

    public void setShown(boolean shown) {
        mShown = shown && mRoot != null;
    }

    public void release() {
        mShown = false;
        mRoot = null;
    }
}
