/*
 * Wraps a point-list panel, created by init or on the first show, and passes route, point, page
 * and binding calls through to it. The count, index and ready queries fall back to defaults while
 * no panel exists; every other method needs the panel already built.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import app.ai.panel2.GalbeVanPanel;
import app.callbacks.TripleActionCallback;
import app.control2.ControlSender;
import app.control2.SdkCommandSender;
import ai.mode.listener.MapVideoController;
import ai.mode.panel.PointListPanel;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import map.model.MapPoint;
import x8.display.GalbevanParameter;

import java.util.List;

public class PointListOverlay extends BaseOverlay {
    private PointListPanel delegate;

    public int getItemCount() {
        return delegate == null ? 0 : delegate.getItemCount();
    }

    public int getSelectedIndex() {
        return delegate == null ? 0 : delegate.getSelectedIndex();
    }

    /**
     * Calling init again replaces any panel already made, including one built by show.
     */
    public void init(Activity activity, View hostView, SdkCommandSender bridge) {
        delegate = new PointListPanel(activity, hostView, bridge);
    }

    public boolean isReady() {
        // Unlike the count and index defaults of 0, readiness defaults to true when there is no
        // panel.
        return delegate == null ? true : delegate.isReady();
    }

    public void setIndex(int index) {
        delegate.setIndex(index);
    }

    public void setPoint(X8GalbeVanPointInfo info) {
        delegate.setPoint(info);
    }

    public void bindData(TripleActionCallback listener, ControlSender controller, MapVideoController parent, GalbevanParameter param, GalbeVanPanel mode) {
        delegate.bindData(listener, controller, parent, param, mode);
    }

    public void updateRoute(int index, float param, List<MapPoint> points, GalbeVanPanel.LineMode mode) {
        delegate.updateRoute(index, param, points, mode);
    }

    public void show(X8sMainActivity activity, View params, SdkCommandSender controller, List<MapPoint> info, ControlSender listener, boolean target) {
        // Only the first call builds the panel and hands it the points and sender; later calls
        // ignore info, controller and listener and just set whether it is shown.
        if (delegate == null) {
            // Uses the host view passed to this call.
            delegate = new PointListPanel(activity, params, controller);
            delegate.setPoints(info);
            delegate.setSender(listener);
            delegate.setShown(target);
        } else {
            delegate.setShown(target);
        }
    }

    /** The cycles and the cycle mode set on the settings page, read when the line starts. */
    public int getCycleCount() {
        return delegate.getCycleCount();
    }

    public int getCycleMode() {
        return delegate.getCycleMode();
    }

    public void setPage(int page) {
        delegate.setPage(page);
    }
}
