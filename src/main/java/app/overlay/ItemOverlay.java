/*
 * Wraps a point-to-point execute panel built by attach. bindData gives it the action callback and
 * control sender, and setItem passes it a map point as its point data; both calls need attach to
 * have run first.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import ai.mode.panel.PointToPointExecutePanel;
import app.callbacks.TripleActionCallback;
import app.control2.ControlSender;
import map.model.MapPoint;

public class ItemOverlay extends BaseOverlay {
    private PointToPointExecutePanel delegate;

    @Override
    public void attach(Activity activity, View hostView) {
        delegate = new PointToPointExecutePanel(activity, hostView);
    }

    public void bindData(TripleActionCallback listener, ControlSender controller) {
        delegate.setControllers(listener, controller);
    }

    public void setItem(MapPoint info) {
        delegate.setPointData(info);
    }
}
