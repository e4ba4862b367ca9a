/*
 * Wraps an AiHeadingLockConfirmPanel created in attach(). updateData() sets its listener, and
 * onEvent() feeds it flight status.
 */
package app.controller;

import android.app.Activity;
import android.view.View;

import app.ack.FlightStatus;
import app.ai.panel.AiHeadingLockConfirmPanel;
import app.midaro.ui.MidaRoPanel;

public class GimbalController extends BaseController {


    private AiHeadingLockConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View view) {
        this.delegate = new AiHeadingLockConfirmPanel(activity, view);
    }

    public void updateData(MidaRoPanel controller) {
        this.delegate.setListener(controller);
    }

    public void onEvent(FlightStatus status) {
        // Each FlightStatus is passed to updateAngle(); needs attach() first.
        delegate.updateAngle(status);
    }

}
