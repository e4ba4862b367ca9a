/*
 * Wraps a listener panel created by attach and forwards the panel listener from bindListener to
 * it; bindListener throws if attach has not run.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import ai.mode.listener.AiPanelListener;
import ai.mode.panel.ListenerPanel;

public class ListenerOverlayB extends BaseOverlay {
    private ListenerPanel delegate;

    @Override
    public void attach(Activity activity, View hostView) {
        delegate = new ListenerPanel(activity, hostView);
    }

    public void bindListener(AiPanelListener listener) {
        delegate.setListener(listener);
    }
}
