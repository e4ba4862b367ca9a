package app.controller;

import android.app.Activity;
import android.view.View;

import ai.follow.SurroundPanel;
import app.ai.panel.ZoomPanel;
import app.control2.ControlSender;
import app.ui.panel.LifecycleCallback;

public class ZoomController extends BaseController {


    private ZoomPanel delegate;

    /**
     * The panel is built here with the radius, not in attach(), which only stores the
     * view. Call before updateTrack().
     */
    public void initialize(Activity activity, View view, float radius) {
       delegate = new ZoomPanel(activity,view,radius);
    }

    public void updateTrack(LifecycleCallback fatherLifecycle, ControlSender controlSender, SurroundPanel surroundPanel) {
        delegate.updateTrack(fatherLifecycle,controlSender,surroundPanel);
    }
}
