package app.ui.panel;

import android.content.Context;
import android.view.View;

import com.briritor.x8sdk.entity.ConectState;

import app.core2.DroneHub;

/**
 * BasePanel
 * ----------
 * Abstract base class for UI panels.
 * Caches state flags read from DroneHub and toggles the visibility of its content view.
 */
public abstract class BasePanel implements PanelLifecycle {

    // ========= Core references ==================================================

    /** Context of the root view */
    protected Context context;

    /** Root view of the panel */
    protected View rootView;

    /** The view shown and hidden by {@link #show()} and {@link #hide()} */
    protected View contentView;

    // ========= Drone-related states ============================================

    /** Whether GPS is currently enabled on the aircraft */
    protected boolean isGpsEnabled;

    /** Whether compass sensor is active */
    protected boolean isCompassEnabled;

    /** True if the device is connected */
    protected boolean isDeviceConnected;

    /** Flag returned by {@link #isReady()} */
    protected boolean readyFlag;

    /** True if the connection goes through the relay */
    protected boolean isRelayConnected;

    /** Internal cached connection state */
    private int connectState;

    // =================================================================================
    // Constructor
    // =================================================================================

    public BasePanel(View rootView) {
        // A null rootView throws on the next line, so later null checks on rootView only matter if
        // a subclass clears it.
        this.rootView = rootView;
        this.context = rootView.getContext();

        // Setup internal references
        bindView(rootView);
        // bindView and initViews run from this constructor, before subclass field initializers,
        // and before refreshState, so the state flags still hold defaults here.
        initViews();

        // Synchronize all functional states from the drone hub
        refreshState();
    }

    // =================================================================================
    // Lifecycle Hooks — To be overridden by subclasses if needed
    // =================================================================================

    public void onModeExited() {}

    public void onStop() {}

    public void onResume() {}

    // =================================================================================
    // Visibility Control
    // =================================================================================

    /** Show the panel */
    public void show() {
        // show and hide do nothing until a subclass assigns contentView.
        if (contentView != null) contentView.setVisibility(View.VISIBLE);
    }

    /** Show the panel and let it refresh what it shows ({@link #onShow()}). */
    public void open() {
        show();
        onShow();
    }

    /** Called by {@link #open()} after the content view is visible. */
    public void onShow() {}

    /** Hide the panel */
    public void hide() {
        if (contentView != null) contentView.setVisibility(View.GONE);
    }

    // =================================================================================
    // State Synchronization
    // =================================================================================

    /**
     * refreshState()
     * Reads the aircraft, settings and connection flags from DroneHub.
     */
    public void refreshState() {
        // Each source is null-checked on its own; a null source leaves its flags at their previous
        // values instead of resetting them.
        if (DroneHub.getInstance().getAircraft() != null) {
            isGpsEnabled = DroneHub.getInstance().getAircraft().isGpsEnabled();
            isCompassEnabled = DroneHub.getInstance().getAircraft().isCompassEnabled();
            // connectState is only read by isBusy.
            connectState = DroneHub.getInstance().getAircraft().getStateCode();
        }

        if (DroneHub.getInstance().getSettingsState() != null) {
            isDeviceConnected = DroneHub.getInstance().getSettingsState().isDeviceConnected();
        }

        if (DroneHub.getInstance().getConnectState() != null) {
            isRelayConnected = DroneHub.getInstance().getConnectState().isConnectRelay();
        }
    }

    // =================================================================================
    // Connection Callbacks (Drone/Controller)
    // =================================================================================

    /**
     * Called when the connection state changes.
     */
    public void onConnectStateChanged(ConectState state) {
        // Override in subclasses to update panel-specific visuals
    }

    /**
     * Called when the relay connection status changes.
     */
    public void onRelayChanged(boolean connected) {
    }


    // =================================================================================
    // Utility Methods
    // =================================================================================

    /**
     * Shortcut for retrieving a string from resource by ID
     */
    public String getText(int resId) {
        // Returns an empty string when rootView is null instead of throwing.
        return rootView != null ? rootView.getContext().getResources().getString(resId) : "";
    }


    public boolean isBusy(){
        // Only state codes 2 and 3 count as busy; the code stays 0 until refreshState finds an
        // aircraft.
        return connectState == 2 || connectState == 3;
    }

    public boolean isReady(){
        // readyFlag is never assigned in this class, so this is false unless a subclass sets it.
        return readyFlag;
    }
}
