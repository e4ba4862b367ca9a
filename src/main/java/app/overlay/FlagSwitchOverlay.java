/*
 * Wraps a panel created in attach; setFlags forwards both flags to its button-enabled update and
 * bindListener passes the listener to its setController, so attach must come first.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import ai.mode.listener.AiPanelListener;
import ai.mode.panel.GalbeVanPanel;

public class FlagSwitchOverlay extends BaseOverlay {
    private GalbeVanPanel delegate;

    @Override
    public void attach(Activity activity, View hostView) {
        delegate = new GalbeVanPanel(activity, hostView);
    }

    public void setFlags(boolean flag1, boolean flag2) {
        delegate.updateButtonsEnabled(flag1, flag2);
    }

    public void bindListener(AiPanelListener listener) {
        delegate.setController(listener);
    }
}
