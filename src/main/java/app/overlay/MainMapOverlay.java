/*
 * Wraps a gravitation execute panel that init builds from the main activity, host view and command
 * sender; bindData then gives it the callback and control sender. The inherited attach builds no
 * panel, so call init first.
 */
package app.overlay;

import android.view.View;

import ai.mode.panel.GravitationExecutePanel;
import app.callbacks.TripleActionCallback;
import app.control2.ControlSender;
import app.control2.SdkCommandSender;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;

public class MainMapOverlay extends BaseOverlay {
    private GravitationExecutePanel delegate;

    public void init(X8sMainActivity activity, View hostView, SdkCommandSender sender) {
        delegate = new GravitationExecutePanel(activity, hostView, sender);
    }

    public void bindData(TripleActionCallback listener, ControlSender controller) {
        delegate.setControllers(listener, controller);
    }
}
