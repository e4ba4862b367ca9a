/*
 * Wraps an auto-photo confirm view that attach builds from the activity and host view; setFlags
 * and bindListener forward to it, so attach must be called first.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import ai.mode.listener.AiPanelListener;
import ai.mode.panel.AutoPhotoConfirmView;

public class DualFlagPanel extends BaseOverlay {
    private AutoPhotoConfirmView delegate;

    @Override
    public void attach(Activity activity, View hostView) {
        delegate = new AutoPhotoConfirmView(activity, hostView);
    }

    public void setFlags(boolean flag1, boolean flag2) {
        delegate.updateConfirmEnabled(flag1, flag2);
    }

    public void bindListener(AiPanelListener listener) {
        delegate.setListener(listener);
    }
}
