package com.briritor.app.x8p.controls.camera;

import android.view.View;

import com.briritor.app.x8p.R;

import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.ack.AckCameraCurrentParameters;
import app.ack.CameraStateAdvAck;
import app.callbacks.SettingsCallback;
import app.control2.SdkCommandSender;
import app.control2.SessionHandler;

/**
 * The camera settings drawer of the flight screen. It hosts one page at a time: exposure (EV, ISO
 * and shutter), the camera parameter list with its options, and the other settings (grid, SD card,
 * reset, decoding, histogram). Closing it tells the listener whether the screen's bars should come
 * back.
 */
public class CameraSettings2 {

    /** The page the drawer opens on. */
    public enum MenuType {
        /** EV, ISO and shutter. */
        normal,
        /** The video resolution options of the parameter list. */
        videoresolution,
        /** The photo size options of the parameter list. */
        photosize,
        /** Grid, SD card, reset, decoding and histogram. */
        other
    }

    private final View container;
    private final CameraParamsPanel exposurePanel;
    private final CameraSettingsHolder settingsHolder;
    private final CameraOtherSettingHolder otherHolder;
    private SettingsCallback listener;
    private SessionHandler sessionHandler;
    private SdkCommandSender commander;
    private boolean showing;
    private boolean droneConnected;

    public CameraSettings2(View rootView) {
        container = rootView.findViewById(R.id.rl_camera_settings);
        exposurePanel = new CameraParamsPanel(rootView);
        settingsHolder = new CameraSettingsHolder(rootView);
        otherHolder = new CameraOtherSettingHolder(rootView);
        exposurePanel.onHide();
        settingsHolder.onHide();
        otherHolder.onHide();
        container.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return showing;
    }

    /** Opens the drawer on a page; the pages not shown are hidden. */
    public void openPage(MenuType page) {
        showing = true;
        container.setVisibility(View.VISIBLE);
        if (page == MenuType.normal) {
            settingsHolder.onHide();
            otherHolder.onHide();
            exposurePanel.onShow();
            exposurePanel.onConnectionChanged(droneConnected);
        } else if (page == MenuType.other) {
            exposurePanel.onHide();
            settingsHolder.onHide();
            otherHolder.onShow();
            otherHolder.onConnectionChanged(droneConnected);
        } else {
            exposurePanel.onHide();
            otherHolder.onHide();
            settingsHolder.onShow();
            if (page == MenuType.photosize) {
                settingsHolder.refreshPhotoSize();
            } else {
                settingsHolder.refreshVideoResolution();
            }
            // After the option list exists (its first opening makes it), so that it takes input too.
            settingsHolder.onConnectionChanged(droneConnected);
        }
    }

    /** The camera key of the remote: opens the parameter list, or closes the drawer. */
    public void toggleSettings() {
        if (showing) {
            hideSettings(true);
            return;
        }
        showing = true;
        container.setVisibility(View.VISIBLE);
        exposurePanel.onHide();
        otherHolder.onHide();
        settingsHolder.onShow();
        settingsHolder.onConnectionChanged(droneConnected);
    }

    /**
     * Closes the drawer. showBars is handed to the listener, which brings the screen's bars back
     * when it is true.
     */
    public void hideSettings(boolean showBars) {
        exposurePanel.onHide();
        settingsHolder.onHide();
        otherHolder.onHide();
        container.setVisibility(View.GONE);
        showing = false;
        if (sessionHandler != null) {
            sessionHandler.setEnabled(false);
        }
        if (listener != null) {
            listener.onEnabledChanged(showBars);
        }
    }

    /**
     * Re-reads the camera's parameters into the open page, then asks the camera for its current
     * ones (camera 2/8) and hands them to the pages and the screen.
     */
    public void refreshSettings() {
        settingsHolder.notifyParamsChanged();
        if (showing) {
            exposurePanel.restoreTabSelection();
            otherHolder.refreshFreeSpace();
        }
        if (commander != null && droneConnected) {
            commander.requestSettings((result, data) -> {
                if (result != null && result.isSuccess() && data instanceof AckCameraCurrentParameters) {
                    container.post(() -> applyParams((AckCameraCurrentParameters) data));
                }
            });
        }
    }

    private void applyParams(AckCameraCurrentParameters params) {
        X8CameraParamsValue.getInstance().setAckCameraCurrentParameters(params);
        exposurePanel.updateParams(params);
        settingsHolder.applyAckParams(params);
        if (listener != null) {
            listener.onItemChosen(params);
        }
    }

    public void onCameraState(CameraStateAdvAck state) {
        if (state != null) {
            otherHolder.updateSdcardInfo(state);
        }
    }

    /** The ISO the remote's dial stepped to. */
    public void setIsoValue(String iso) {
        exposurePanel.setIsoValue(iso);
    }

    /** The EV the remote's dial stepped to. */
    public void setEv(String ev) {
        exposurePanel.setEv(ev);
    }

    public void setSessionHandler(SessionHandler sessionHandler) {
        this.sessionHandler = sessionHandler;
    }

    public void setCommander(SdkCommandSender commander) {
        this.commander = commander;
        exposurePanel.setController(commander);
        settingsHolder.setCommander(commander);
        otherHolder.setPresenter(commander);
    }

    public void setParamListener(SettingsCallback listener) {
        this.listener = listener;
        exposurePanel.setListener(listener);
        settingsHolder.setListener(listener);
        otherHolder.setListener(listener);
    }

    /** Without a drone the pages stay readable but take no changes. */
    public void setDroneConnected(boolean connected) {
        droneConnected = connected;
        exposurePanel.onConnectionChanged(connected);
        settingsHolder.onConnectionChanged(connected);
        otherHolder.onConnectionChanged(connected);
    }

    public void release() {
        if (sessionHandler != null) {
            sessionHandler.stop();
        }
        exposurePanel.onDestroy();
        settingsHolder.onDestroy();
        otherHolder.onDestroy();
    }
}
