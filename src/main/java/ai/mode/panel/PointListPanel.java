package ai.mode.panel;

import android.app.Activity;
import android.view.View;

import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ai.mode.listener.MapVideoController;
import app.ai.panel.LinePointPanel;
import app.ai.panel2.GalbeVanPanel;
import app.callbacks.TripleActionCallback;
import app.control.DeviceState;
import app.control2.ControlSender;
import app.control2.SdkCommandSender;
import app.map.MapType;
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
    /** The line was made on the video (fly-point), not on the map. */
    private boolean video;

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
            private boolean saved;

            @Override
            public void onStart() {
                // The first pass of the line started: it goes into the line library.
                if (!saved) {
                    saved = true;
                    saveFlownLine(getPassPoints(), line, video);
                }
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
        video = mode == GalbeVanPanel.LineMode.VEDIO;
        refreshRange(distance, duration, points, mode == GalbeVanPanel.LineMode.VEDIO
                ? ai.follow.GalbeVanPanel.RunMode.VEDIO : ai.follow.GalbeVanPanel.RunMode.MAP);
    }

    /**
     * The flown line goes into the line library (unsaved until it is made a favourite there), named
     * by its flight time, its points in map coordinates under the current map kind (1 AMap, 0 the
     * others, as the line page loads them); its id is the "lineId" the line page records the reached
     * point against when the line ends.
     */
    private static void saveFlownLine(List<MapPoint> points, GalbevanParams line, boolean video) {
        X8GalbeVanPointInfo info = new X8GalbeVanPointInfo();
        info.setName(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        info.setMapType(DeviceState.getInstance().getDeviceInfo() == MapType.AMap ? 1 : 0);
        info.setType(line.getOrientation());
        info.setSpeed(line.getSpeed());
        info.setRunByMapOrVedio(video ? 1 : 0);
        info.setBreakpoint("0");
        List<X8GalbeVanPointLatlngInfo> rows = new ArrayList<>();
        for (MapPoint point : points) {
            X8GalbeVanPointLatlngInfo row = new X8GalbeVanPointLatlngInfo();
            row.setNumber(rows.size());
            row.setLatitude(point.latitude);
            row.setLongitude(point.longitude);
            row.setAltitude(point.altitude);
            row.setYaw(point.angle);
            row.setGimbalPitch(point.pointType);
            row.setPointActionCmd(point.action);
            row.setRoration(point.rotation);
            if (point.interestPoint != null) {
                row.setLatitudePOI(point.interestPoint.latitude);
                row.setLongitudePOI(point.interestPoint.longitude);
                row.setAltitudePOI(point.interestPoint.altitude);
            }
            rows.add(row);
        }
        SPStoreManager.getInstance().saveLong("lineId", X8GalbeVanPointInfoHelper.getIntance().addLineDatas(info, rows));
    }
}
