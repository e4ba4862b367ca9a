/*
 * Common base for panel wrappers that stores the host view given to attach and an integer mode set
 * separately.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

public abstract class BaseOverlay {
    protected View hostView;
    protected int mode;

    public void attach(Activity activity, View hostView) {
        this.hostView = hostView;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
