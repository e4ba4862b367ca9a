/*
 * Wraps a confirm panel that attach builds from the activity and host view; bindListener passes
 * the listener on and depends on attach running first.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import ai.mode.listener.AiPanelListener;
import ai.mode.panel.ScrewConfirmPanel;

public class ListenerTwoOverlay extends BaseOverlay {
    private ScrewConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View hostView) {
        delegate = new ScrewConfirmPanel(activity, hostView);
    }

    public void bindListener(AiPanelListener listener) {
        delegate.setListener(listener);
    }
}
