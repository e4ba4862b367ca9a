/*
 * Wraps an AiFollow3ConfirmPanel built in attach(), and passes it the enable flags and the
 * MidaRoPanel listener.
 */
package app.controller;

import android.app.Activity;
import android.view.View;

import app.ai.panel.AiFollow3ConfirmPanel;
import app.midaro.ui.MidaRoPanel;

public class SensorController extends BaseController {

    private AiFollow3ConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View view) {
        delegate = new AiFollow3ConfirmPanel(activity, view);
    }

    public void applyFlags(boolean missionsEnabled, boolean stateChanged) {
        // Both flags go unchanged to setConfirmEnabled(); attach() must have created the panel.
        delegate.setConfirmEnabled(missionsEnabled, stateChanged);
    }

    public void updateData(MidaRoPanel data) {
        delegate.setListener(data);
    }

}
