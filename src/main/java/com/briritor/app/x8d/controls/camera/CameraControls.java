package com.briritor.app.x8d.controls.camera;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.ack.AckCameraCurrentParameters;
import app.ack.CameraStateAdvAck;
import app.control2.SdkCommandSender;
import app.control2.SessionHandler;
import app.ui.panel.ModeListener;

/**
 * The camera settings side panel of the flight screen. It holds the parameter list
 * (CameraParamsPanel2, whose option lists run in X8CameraSubParamsController and CameraOptionPanel)
 * and the other-settings page (grid, SD card, reset: CameraOtherSettingPanel). openMode shows the
 * page a bottom-bar button asked for; the header shows flight speed and height while the panel
 * covers the top bar.
 */
public class CameraControls {

    /** What the bottom bar asked to open. */
    public enum Mode {
        normal, other, videoresolution, photosize
    }

    private final View panelView;
    private final TextView firstText;
    private final TextView secondText;
    private final CameraParamsPanel2 paramsPanel;
    private final CameraOtherSettingPanel otherPanel;

    private Mode mode = Mode.normal;
    private boolean showing;
    private boolean connected;
    private SessionHandler sessionHandler;
    private SdkCommandSender sender;
    private ModeListener listener;

    public CameraControls(View mainView) {
        ViewGroup container = mainView.findViewById(R.id.x8d_camera_controls_container);
        panelView = LayoutInflater.from(mainView.getContext()).inflate(R.layout.x8d_camera_controls, container, false);
        container.addView(panelView);
        firstText = panelView.findViewById(R.id.x8d_camera_controls_first_text);
        secondText = panelView.findViewById(R.id.x8d_camera_controls_second_text);
        panelView.findViewById(R.id.x8d_camera_controls_close).setOnClickListener(v -> setOpen(true));
        paramsPanel = new CameraParamsPanel2(panelView);
        otherPanel = new CameraOtherSettingPanel(panelView);
        paramsPanel.hide();
        otherPanel.hide();
        panelView.setVisibility(View.GONE);
    }

    public void setSdkSender(SdkCommandSender sender) {
        this.sender = sender;
        paramsPanel.setParamsProvider(sender);
        otherPanel.setCameraCommander(sender);
    }

    public void setModeListener(ModeListener listener) {
        this.listener = listener;
        paramsPanel.setListener(listener);
        otherPanel.setListener(listener);
    }

    /** The remote controller's camera-key session; the panel holds it while it lives. */
    public void setSessionHandler(SessionHandler sessionHandler) {
        this.sessionHandler = sessionHandler;
    }

    /** Shows the page for mode: the list, the other settings, or the list opened on one option. */
    public void openMode(Mode mode) {
        this.mode = mode;
        showing = true;
        panelView.setVisibility(View.VISIBLE);
        if (mode == Mode.other) {
            paramsPanel.hide();
            otherPanel.open();
        } else {
            otherPanel.hide();
            paramsPanel.open();
            if (mode == Mode.videoresolution) {
                paramsPanel.selectVideoResolution();
            } else if (mode == Mode.photosize) {
                paramsPanel.selectPhotoSize();
            }
        }
        paramsPanel.onRelayChanged(connected);
        otherPanel.onRelayChanged(connected);
    }

    /**
     * Closes the panel (as the x8p twin's hideSettings(showBars)); showBars goes to the listener
     * (onSwitch), which brings the screen's bars back when it is true.
     */
    public void setOpen(boolean showBars) {
        hide();
        if (listener != null) {
            listener.onSwitch(showBars);
        }
    }

    /**
     * The screen's refresh (camera back online, onStop): asks the camera for its current
     * parameters (camera 2/8) and hands them to the list, the stored values and the screen.
     */
    public void close() {
        if (sender != null && connected) {
            sender.requestSettings((result, data) -> {
                if (result != null && result.isSuccess() && data instanceof AckCameraCurrentParameters) {
                    panelView.post(() -> applyParams((AckCameraCurrentParameters) data));
                }
            });
        }
    }

    private void applyParams(AckCameraCurrentParameters params) {
        X8CameraParamsValue.getInstance().setAckCameraCurrentParameters(params);
        updateParams(params);
        if (listener != null) {
            listener.onStateChanged(params);
        }
    }

    private void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        paramsPanel.hide();
        otherPanel.hide();
        panelView.setVisibility(View.GONE);
    }

    /** The remote controller's camera key: opens the list, or closes what is open. */
    public void toggleCameraPanel() {
        if (showing) {
            setOpen(true);
        } else {
            openMode(Mode.normal);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void setFirstText(String text) {
        firstText.setText(text);
    }

    public void setSecondText(String text) {
        secondText.setText(text);
    }

    /** Without the camera link the pages show their values but take no changes. */
    public void setConnected(boolean connected) {
        this.connected = connected;
        paramsPanel.onRelayChanged(connected);
        otherPanel.onRelayChanged(connected);
    }

    public void updateParams(AckCameraCurrentParameters params) {
        paramsPanel.updateParams(params);
    }

    public void updateCameraState(CameraStateAdvAck ack) {
        otherPanel.updateStorageInfo(ack);
    }

    public void release() {
        hide();
        sessionHandler = null;
    }
}
