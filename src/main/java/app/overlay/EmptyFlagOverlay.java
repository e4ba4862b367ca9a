/*
 * Wraps a landing confirm panel that attach creates from the activity and host view; bindListener
 * passes the listener on and needs attach to have run, while setFlags leaves the panel as it is.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import ai.mode.listener.AiPanelListener;
import ai.mode.panel.LandingConfirmPanel;

public class EmptyFlagOverlay extends BaseOverlay {
    private LandingConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View hostView) {
        delegate = new LandingConfirmPanel(activity, hostView);
    }

    public void setFlags(boolean flag1, boolean flag2) {
        // Nothing to update for this panel
    }

    public void bindListener(AiPanelListener listener) {
        delegate.setListener(listener);
    }
}
