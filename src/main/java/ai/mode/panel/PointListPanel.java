package ai.mode.panel;

import android.app.Activity;
import android.view.View;

import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;

import java.util.List;

import ai.mode.listener.MapVideoController;
import app.ai.panel.LinePointPanel;
import app.ai.panel2.GalbeVanPanel;
import app.callbacks.TripleActionCallback;
import app.control2.ControlSender;
import app.control2.SdkCommandSender;
import app.ui.panel.LifecycleCallback;
import map.model.MapPoint;
import x8.display.GalbevanParameter;
import x8.model.GalbevanParams;

/**
 * Route settings page of the X8P waypoint line: the X8D settings page (LinePointPanel: route
 * summary, speed, cycles, end action, GO sends the points and starts the line) under the names
 * the X8P line page's binder (app.overlay.PointListOverlay) calls. Its started, back and left
 * steps go to the line page's TripleActionCallback (onSecond, onFirst, onThird).
 */
public class PointListPanel extends LinePointPanel {
    public PointListPanel(Activity activity, View parent, SdkCommandSender sdkSender) {
        super(activity, parent, sdkSender);
    }

    public int getItemCount() {
        return getCount();
    }

    public void setIndex(int index) {
        setSelectedIndex(index);
    }

    public boolean isReady() {
        return isVisible();
    }

    public void setPoint(X8GalbeVanPointInfo info) {
        showPoint(info);
    }

    public void setPoints(List<MapPoint> points) {
        setItems(points);
    }

    /** Starts the next pass of a running line: forward in the points' order, otherwise reversed. */
    public void setShown(boolean forward) {
        setRunning(forward);
    }

    /**
     * The line page's settings go to the drone as the X8D line's: the line type (the X8P page's
     * flight mode) is what the X8D settings keep as the orientation.
     */
    public void bindData(final TripleActionCallback listener, ControlSender controller, MapVideoController parent,
            GalbevanParameter param, GalbeVanPanel mode) {
        final GalbevanParams line = new GalbevanParams();
        line.setOrientation(param.getFlightMode());
        line.setSpeed(param.getSpeed());
        line.setDisconnectAction(param.getDisconnectAction());
        line.setEndAction(param.getEndAction());
        line.setAutoRecord(param.getAutoRecord());
        bindScene(new LifecycleCallback() {
            @Override
            public void onStart() {
                listener.onSecond();
            }

            @Override
            public void onPause() {
                listener.onFirst();
            }

            @Override
            public void onStop() {
                listener.onThird();
            }
        }, controller, null, line, null);
    }

    public void updateRoute(int distance, float duration, List<MapPoint> points, GalbeVanPanel.LineMode mode) {
        refreshRange(distance, duration, points, mode == GalbeVanPanel.LineMode.VEDIO
                ? ai.follow.GalbeVanPanel.RunMode.VEDIO : ai.follow.GalbeVanPanel.RunMode.MAP);
    }
}
