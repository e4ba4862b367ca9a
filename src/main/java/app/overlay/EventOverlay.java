/*
 * Wraps a return-home panel created in attach. bindData hands it the panel listener and command
 * sender, and onEvent passes each flight status to it to refresh the return hint; both need attach
 * first. setFlags changes nothing.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import ai.mode.listener.AiPanelListener;
import ai.mode.panel.ReturnHomePanel;
import app.ack.FlightStatus;
import app.control2.CommandSender;

public class EventOverlay extends BaseOverlay {
    private ReturnHomePanel delegate;

    @Override
    public void attach(Activity activity, View hostView) {
        delegate = new ReturnHomePanel(activity, hostView);
    }

    public void setFlags(boolean flag1, boolean flag2) {
        // Nothing to update for this panel
    }

    public void bindData(AiPanelListener listener, CommandSender controller) {
        delegate.setControllers(listener, controller);
    }

    public void onEvent(FlightStatus event) {
        delegate.updateReturnHint(event);
    }
}
