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
     * The panel is built here with the float argument, not in attach(), which only stores the
     * view. Call before updateTrack().
     */
    public void initWithScale(Activity activity, View view, float f) {
       delegate = new ZoomPanel(activity,view,f);
    }

    public void updateTrack(LifecycleCallback fatherLifecycle, ControlSender controlSender, SurroundPanel surroundPanel) {
        delegate.updateTrack(fatherLifecycle,controlSender,surroundPanel);
    }
}
