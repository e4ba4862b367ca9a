/*
 * Base for panel controllers built around one root view. The constructor takes the context from
 * the root view, calls the subclass's bindView and initViews, then refreshState, which copies
 * aircraft, settings and connection state from the DroneHub singleton into protected flags for
 * subclasses to read. onShow and onHide only switch panelView's visibility when a subclass has set
 * it; the other lifecycle hooks are empty until overridden.
 */
package app.callbacks;

import android.content.Context;
import android.view.View;

import app.core2.DroneHub;

public abstract class BaseViewController implements ViewLifecycle {
    protected Context context;
    protected View rootView;
    protected boolean visible;
    protected View panelView;
    protected boolean isEnabledByDevice;
    protected boolean isRelayConnected;
    protected boolean hasSensor;
    protected boolean isLinked;

    private int deviceState;

    /**
     * bindView and initViews run inside this constructor, before the subclass's own field
     * initialisers and constructor body, so they must not rely on subclass fields set there.
     */
    public BaseViewController(View rootView) {
        this.rootView = rootView;
        this.context = rootView.getContext();
        bindView(rootView);
        initViews();
        refreshState();
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onHide() {
        if (panelView != null) {
            panelView.setVisibility(View.GONE);
        }
    }

    /**
     * Each source is null-checked on its own; when one is null, its flags keep their previous
     * values, which are false and 0 on the first call.
     */
    public void refreshState() {
        if (DroneHub.getInstance().getAircraft() != null) {
            this.isEnabledByDevice = DroneHub.getInstance().getAircraft().isDeviceEnabled();
            // The pages read this flag as "in the air" (compass calibration's in-sky tip, novice mode and
            // frequency points locked in flight).
            this.isRelayConnected = DroneHub.getInstance().getAircraft().isInSky();
            deviceState = DroneHub.getInstance().getAircraft().getDeviceState();
        }
        if (DroneHub.getInstance().getSettingsState() != null) {
            this.hasSensor = DroneHub.getInstance().getSettingsState().hasSensor();
        }
        if (DroneHub.getInstance().getConnectState() != null) {
            this.isLinked = DroneHub.getInstance().getConnectState().isConnectRelay();
        }
    }

    public String getTextById(int id) {
        return rootView != null ? rootView.getContext().getResources().getString(id) : "";
    }

    public boolean isBusy() {
        return deviceState == 2 || deviceState == 3;
    }

    public boolean isVisibleState() {
        return visible;
    }

    public void onConnectionChanged(boolean connected) {

    }

    public void onShow() {
        if (panelView != null) {
            panelView.setVisibility(View.VISIBLE);
        }
    }

    public void onDestroy() {

    }

    public boolean isShowing() {
        return visible;
    }
}
