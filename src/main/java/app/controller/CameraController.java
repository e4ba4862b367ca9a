/*
 * Wraps an AiLandingConfirmPanel. attach() builds it on the given activity and view, and
 * updateData() then hands it the MidaRoPanel as listener.
 */
package app.controller;

import android.app.Activity;
import android.view.View;

import app.ai.panel.AiLandingConfirmPanel;
import app.midaro.ui.MidaRoPanel;

public class CameraController extends BaseController {

    private AiLandingConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View view) {
        delegate = new AiLandingConfirmPanel(activity, view);
    }


    public void applyFlags(boolean missionsEnabled, boolean stateChanged) {
    }

    /**
     * Needs attach() first, because the delegate is null until then.
     */
    public void updateData(MidaRoPanel data) {
        delegate.setListener(data);
    }

}
