/*
 * Wraps an AutoPhotoExecutePanel that initialize() builds with a photo mode and an angle.
 * updateTrack() supplies its lifecycle callback, control sender and AutoPhotoPanel. reset() and
 * applyOption() then drive it.
 */
package app.controller;

import android.app.Activity;
import android.view.View;

import app.ai.panel.AutoPhotoExecutePanel;
import app.control2.ControlSender;
import app.ui.panel.EnableCallback;
import app.ui.panel.LifecycleCallback;

import ai.follow.AutoPhotoPanel;

public class TrackController extends BaseController {

    private AutoPhotoExecutePanel delegate;


    public void initialize(Activity activity, View view, int photoMode, int angle) {
        delegate = new AutoPhotoExecutePanel(activity, view,photoMode,angle);
    }


    public void updateTrack(LifecycleCallback fatherLifecycle, ControlSender controlSender, AutoPhotoPanel controller) {
        delegate.setDependencies(fatherLifecycle,controlSender,controller);
    }


    public void reset() {
        // reset() only calls refreshSummary() on the panel; it clears no state here.
        delegate.refreshSummary();
    }

    public void applyOption(EnableCallback data) {
        // The EnableCallback goes to startMission(). initialize() must have run first.
        delegate.startMission(data);
    }

}
