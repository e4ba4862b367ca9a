/*
 * Wraps a heading-lock confirm panel that attach builds; bindListener sets its listener and
 * onEvent hands each flight status to the panel to update its angle, both after attach.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import ai.mode.listener.AiPanelListener;
import ai.mode.panel.HeadingLockConfirmPanel;
import app.ack.FlightStatus;

public class ListenerOverlay extends BaseOverlay {
    private HeadingLockConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View hostView) {
        delegate = new HeadingLockConfirmPanel(activity, hostView);
    }

    public void bindListener(AiPanelListener listener) {
        delegate.setListener(listener);
    }

    public void onEvent(FlightStatus event) {
        delegate.updateAngle(event);
    }
}
