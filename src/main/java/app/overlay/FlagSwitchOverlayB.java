/*
 * Wraps a surround-to-point confirm panel that attach creates from the activity and host view;
 * setFlags forwards both flags to its confirm-enabled setter and bindListener sets its listener,
 * each only after attach.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import ai.mode.listener.AiPanelListener;
import ai.mode.panel.SurroundToPointConfirmPanel;

public class FlagSwitchOverlayB extends BaseOverlay {
    private SurroundToPointConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View hostView) {
        delegate = new SurroundToPointConfirmPanel(activity, hostView);
    }

    public void setFlags(boolean flag1, boolean flag2) {
        delegate.setConfirmEnabled(flag1, flag2);
    }

    public void bindListener(AiPanelListener listener) {
        delegate.setListener(listener);
    }
}
