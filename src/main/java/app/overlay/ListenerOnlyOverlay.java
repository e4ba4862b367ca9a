/*
 * Wraps a confirm panel created in attach and forwards just a panel listener to it through
 * bindListener, which needs attach to run first.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import ai.mode.listener.AiPanelListener;
import ai.mode.panel.SarConfirmPanel;

public class ListenerOnlyOverlay extends BaseOverlay {
    private SarConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View hostView) {
        delegate = new SarConfirmPanel(activity, hostView);
    }

    public void bindListener(AiPanelListener listener) {
        delegate.setListener(listener);
    }
}
