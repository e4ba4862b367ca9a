/*
 * Wraps an OverlayConfirmPanel built in attach(), and passes it the enable flags and the
 * MidaRoPanel listener.
 */
package app.controller;

import android.app.Activity;
import android.view.View;

import app.ai.panel.OverlayConfirmPanel;
import app.midaro.ui.MidaRoPanel;

public class OverlayController extends BaseController {
    private OverlayConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View view) {
        delegate = new OverlayConfirmPanel(activity, view);
    }

    public void applyFlags(boolean missionsEnabled, boolean stateChanged) {
        // Both flags go unchanged to setConfirmEnabled(); attach() must have created the panel.
        delegate.setConfirmEnabled(missionsEnabled, stateChanged);
    }

    public void updateData(MidaRoPanel data) {
        delegate.setListener(data);
    }
}
