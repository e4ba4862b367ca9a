/*
 * Wraps a PointToPointConfirmPanel built in attach(), and passes it the two enable flags and the
 * MidaRoPanel.
 */
package app.controller;

import android.app.Activity;
import android.view.View;

import app.ai.panel.PointToPointConfirmPanel;
import app.midaro.ui.MidaRoPanel;

public class ConfigController extends BaseController {

    private PointToPointConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View view) {
        delegate = new PointToPointConfirmPanel(activity, view);
    }

    public void applyFlags(boolean missionsEnabled, boolean stateChanged) {
        // Both flags go unchanged to updateConfirmEnabled(). Like updateData(), this needs the
        // delegate that attach() creates.
        delegate.updateConfirmEnabled(missionsEnabled, stateChanged);
    }

    public void updateData(MidaRoPanel data) {
        // This panel takes the MidaRoPanel through setController(), not setListener(); attach()
        // must run first.
        delegate.setController(data);
    }

}
