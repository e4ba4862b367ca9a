/*
 * Wraps a follow confirm panel that attach creates; setFlags forwards both flags to its
 * confirm-enabled setter and bindListener sets its listener, so both depend on attach running
 * first.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import ai.mode.listener.AiPanelListener;
import ai.mode.panel.FollowConfirmPanel;

public class ToggleOverlay extends BaseOverlay {
    private FollowConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View hostView) {
        delegate = new FollowConfirmPanel(activity, hostView);
    }

    public void setFlags(boolean flag1, boolean flag2) {
        delegate.setConfirmEnabled(flag1, flag2);
    }

    public void bindListener(AiPanelListener listener) {
        delegate.setListener(listener);
    }
}
