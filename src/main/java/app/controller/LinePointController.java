/*
 * Owns a LinePointPanel and passes queries and commands through to it. The panel is created either
 * by initialize(), on the view passed in, or lazily by start(), which on its first call also loads
 * the points and sender. Later start() calls only pass forward to setRunning(). getCount(),
 * getSelectedIndex() and isVisible() return defaults while no panel exists; every other method
 * needs the panel first.
 */
package app.controller;

import android.app.Activity;
import android.view.View;

import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;

import ai.follow.GalbeVanPanel;
import app.ai.panel.LinePointPanel;
import app.midaro.ui.MapVideoController;
import app.control2.ControlSender;
import app.control2.SdkCommandSender;
import app.ui.panel.LifecycleCallback;
import map.model.MapPoint;
import x8.model.GalbevanParams;

import java.util.List;

/**
 * 航点管理器
 *
 */
public class LinePointController extends BaseController {

    private LinePointPanel delegate;

    public int getCount() {
        // Returns 0 while no panel exists, so callers can ask before initialize() or start().
        return delegate == null ? 0 : delegate.getCount();
    }

    public int getSelectedIndex() {
        return delegate == null ? 0 : delegate.getSelectedIndex();
    }

    public int getCycleCount() {
        // Unlike getCount(), there is no null check here: calling before the panel exists throws
        // NullPointerException.
        return delegate.getCycleCount();
    }

    public int getCycleMode() {
        return delegate.getCycleMode();
    }

    public void setPage(int page) {
        delegate.setPage(page);
    }

    public void initialize(Activity activity, View view, SdkCommandSender sdkCommandSender) {
        // Replaces any existing panel. Because the delegate is then non-null, a later start() call
        // builds nothing and only calls setRunning().
        delegate = new LinePointPanel(activity,view,sdkCommandSender);
    }

    public boolean isVisible() {
        // Reports true, not false, while no panel exists.
        return delegate == null ? true : delegate.isVisible();
    }

    public void setSpeed(int speed) {
        delegate.setSpeed(speed);
    }

    public void showPoint(X8GalbeVanPointInfo pointInfo) {
        delegate.showPoint(pointInfo);
    }


    public void bindScene(LifecycleCallback fatherLifecycle, ControlSender controlSender, MapVideoController mapVideoController, GalbevanParams galbevanParams, GalbeVanPanel galbeVanPanel) {
        delegate.bindScene(fatherLifecycle,controlSender,mapVideoController,galbevanParams, galbeVanPanel);
    }

    public void refreshRange(int distance, float duration, List<MapPoint> points, GalbeVanPanel.RunMode runMode) {
        delegate.refreshRange(distance, duration, points, runMode);
    }


    // The panel is built on the view stored by attach(), not on the view argument.
    public void start(X8sMainActivity activity, View view, SdkCommandSender sdkCommandSender, List<MapPoint> points, ControlSender controlSender, boolean forward) {
        // Only the first call builds and fills the panel. After that, points and controlSender
        // from later calls are not applied.
        if(delegate == null){
            // this.view is whatever BaseController.attach() stored, since this class does not
            // override attach(). It is null if attach() was never called.
            delegate = new LinePointPanel(activity,this.view,sdkCommandSender);
            delegate.setItems(points);
            delegate.setSender(controlSender);
            delegate.setRunning(forward);
        }else {
            delegate.setRunning(forward);
        }

    }
}
