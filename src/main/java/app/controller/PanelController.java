/*
 * Wraps an AiFixedWingConfirmPanel created in attach(). applyFlags() and updateData() pass through
 * to it, and onEvent() does nothing with the status.
 */
package app.controller;

import android.app.Activity;
import android.view.View;

import app.ai.panel.AiFixedWingConfirmPanel;
import app.midaro.ui.MidaRoPanel;
import app.ack.FlightStatus;

public class PanelController extends BaseController {


    public void applyFlags(boolean missionsEnabled, boolean stateChanged) {
        // Uses the delegate field declared further down. It is null until attach() runs.
        delegate.setConfirmEnabled(missionsEnabled, stateChanged);
    }

    public void onEvent(FlightStatus event) {
    }

    private AiFixedWingConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View view) {
        delegate = new AiFixedWingConfirmPanel(activity, view);
    }

    public void updateData(MidaRoPanel data) {
        delegate.setListener(data);

    }

}
