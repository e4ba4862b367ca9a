/*
 * Wraps a zoom panel that init creates with an initial radius; bindData then gives it the
 * callback, control sender and surround panel. attach is not overridden, so only init builds the
 * panel.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import ai.mode.panel.ZoomPanel;
import app.ai.panel2.AiSurroundPanel;
import app.callbacks.TripleActionCallback;
import app.control2.ControlSender;

public class ZoomOverlay extends BaseOverlay {
    private ZoomPanel delegate;

    public void init(Activity activity, View hostView, float initialRadius) {
        delegate = new ZoomPanel(activity, hostView, initialRadius);
    }

    public void bindData(TripleActionCallback listener, ControlSender controller, AiSurroundPanel view) {
        delegate.bindData(listener, controller, view);
    }
}
