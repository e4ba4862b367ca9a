/*
 * Wraps a panel built by attach and feeds it: bindData passes the callback, control sender,
 * mission parameters and a lower and upper bound, onEvent forwards each flight status, and
 * setScale reports the value as a distance change. Every call needs attach first.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import ai.mode.panel.ScrewNextPanel;
import app.ack.FlightStatus;
import app.ai.panel2.MissionParams;
import app.callbacks.TripleActionCallback;
import app.control2.ControlSender;

public class ScaleOverlay extends BaseOverlay {
    private ScrewNextPanel delegate;

    @Override
    public void attach(Activity activity, View hostView) {
        delegate = new ScrewNextPanel(activity, hostView);
    }

    public void bindData(TripleActionCallback listener, ControlSender controller, MissionParams model, float lower, float upper) {
        delegate.setData(listener, controller, model, lower, upper);
    }

    public void onEvent(FlightStatus event) {
        delegate.onStatusUpdate(event);
    }

    public void setScale(float scale) {
        delegate.onDistanceChanged(scale);
    }
}
