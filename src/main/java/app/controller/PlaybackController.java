/*
 * Wraps a PointToPointConfirmPanel2 built in attach(). updateTrack() supplies its lifecycle
 * callback and control sender, and setItem() binds one MapPoint.
 */
package app.controller;

import android.app.Activity;
import android.view.View;

import app.ai.panel.PointToPointConfirmPanel2;
import app.control2.ControlSender;
import app.ui.panel.LifecycleCallback;
import map.model.MapPoint;

public class PlaybackController extends BaseController {


    private PointToPointConfirmPanel2 delegate;

    @Override
    public void attach(Activity activity, View view) {
        delegate = new PointToPointConfirmPanel2(activity, view);
    }

    public void updateTrack(LifecycleCallback fatherLifecycle, ControlSender controlSender) {
        delegate.setCallbacks(fatherLifecycle,controlSender);
    }

    public void setItem(MapPoint item) {
        // The single MapPoint goes to bind(); requires attach() first.
        delegate.bind(item);
    }
}
