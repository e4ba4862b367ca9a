/*
 * Wraps a flag confirm panel that attach creates; setFlags passes both flags straight to the
 * panel's own setFlags and bindListener sets its listener, each requiring attach to have been
 * called.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import ai.mode.listener.AiPanelListener;
import ai.mode.panel.FlagConfirmPanel;

public class FlagOverlayB extends BaseOverlay {
    private FlagConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View hostView) {
        delegate = new FlagConfirmPanel(activity, hostView);
    }

    public void setFlags(boolean flag1, boolean flag2) {
        delegate.setFlags(flag1, flag2);
    }

    public void bindListener(AiPanelListener listener) {
        delegate.setListener(listener);
    }
}
