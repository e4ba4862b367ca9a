/*
 * Wraps a GalbeVanConfirmView built in attach(), and passes it the enable flags and the
 * MidaRoPanel listener.
 */
package app.controller;

import android.app.Activity;
import android.view.View;

import app.ai.panel.GalbeVanConfirmView;
import app.midaro.ui.MidaRoPanel;

public class StatusController extends BaseController {
    private GalbeVanConfirmView delegate;

    @Override
    public void attach(Activity activity, View view) {
        delegate = new GalbeVanConfirmView(activity, view);
    }

    public void applyFlags(boolean missionsEnabled, boolean stateChanged) {
        // Both flags go unchanged to updateButtonsEnabled(); attach() must have created the view.
        delegate.updateButtonsEnabled(missionsEnabled, stateChanged);
    }

    public void updateData(MidaRoPanel data) {
        delegate.setListener(data);
    }
}
