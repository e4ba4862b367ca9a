/*
 * Wraps a ScrewNextPanel built in attach(). updateTrack() gives it its collaborators and two float
 * values, onEvent() forwards flight status, and setScale() forwards a float to
 * onDistanceChanged().
 */
package app.controller;

import android.app.Activity;
import android.view.View;

import ai.follow.OrbitController;
import app.ack.FlightStatus;
import app.ai.panel.ScrewNextPanel;
import app.control2.ControlSender;
import app.ui.panel.LifecycleCallback;

public class ScaleController extends BaseController {

    private ScrewNextPanel delegate;

    @Override
    public void attach(Activity activity, View view) {
        delegate =  new ScrewNextPanel(activity, view);
    }

    public void updateTrack(LifecycleCallback fatherLifecycle, ControlSender controlSender, OrbitController orbitController, float volume, float pitch) {
        // volume and pitch are passed to bindData() unchanged, after the lifecycle, sender and
        // orbit controller.
        delegate.bindData(fatherLifecycle,controlSender,orbitController,volume,pitch);
    }

    public void onEvent(FlightStatus status) {
        delegate.onStatusChanged(status);
    }


    public void setScale(float modState) {
        // The value goes unchanged to onDistanceChanged().
        delegate.onDistanceChanged(modState);
    }
}
