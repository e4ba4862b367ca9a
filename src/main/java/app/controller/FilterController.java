/*
 * Wraps a ReturnHomePanel that attach() creates. updateData() hands it the MidaRoPanel and the
 * CommandSender together, and onEvent() passes flight status updates to applyFlightStatus().
 */
package app.controller;

import android.app.Activity;
import android.view.View;

import app.ack.FlightStatus;
import app.ai.panel.ReturnHomePanel;
import app.midaro.ui.MidaRoPanel;
import app.control2.CommandSender;

public class FilterController extends BaseController {
    private ReturnHomePanel delegate;

    @Override
    public void attach(Activity activity, View view) {
        delegate = new ReturnHomePanel(activity, view);
    }

    public void applyFlags(boolean missionsEnabled, boolean stateChanged) {
    }

    /**
     * The MidaRoPanel and the command sender reach the panel together in one call; attach() first.
     */
    public void updateData(MidaRoPanel data, CommandSender services) {
        delegate.setCallbacks(data,services);
    }

    public void onEvent(FlightStatus event) {
        // Each FlightStatus goes straight to the panel; calling this before attach() throws
        // NullPointerException.
        delegate.applyFlightStatus(event);
    }

}
