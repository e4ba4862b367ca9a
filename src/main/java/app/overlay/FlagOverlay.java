/*
 * Wraps a gravitation confirm panel built by attach; setFlags reports both flags to it as an
 * option change and bindListener sets its listener, so either call before attach throws
 * NullPointerException.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import ai.mode.listener.AiPanelListener;
import ai.mode.panel.GravitationConfirmPanel;

public class FlagOverlay extends BaseOverlay {
    private GravitationConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View hostView) {
        delegate = new GravitationConfirmPanel(activity, hostView);
    }

    public void setFlags(boolean flag1, boolean flag2) {
        delegate.onOptionChanged(flag1, flag2);
    }

    public void bindListener(AiPanelListener listener) {
        delegate.setListener(listener);
    }
}
