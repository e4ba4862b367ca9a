/*
 * Shows the gimbal advanced setup panel, with a gain slider and a three-axis tuning button that
 * are enabled only while the device is connected; the tuning button also needs isVersionSupported.
 * Making the panel visible (onDestroy) reads the current gain through the CameraSender into the
 * slider, and confirming the slider writes the value back. The tuning button sends zero motor
 * parameters and, on success, hides the panel and hands off to the tuning listener. wasConnected
 * and initialized keep repeated connection callbacks from redoing work.
 */
package app.x8.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.X8ValueSeakBarWithTip;

import app.ack.AckGimbalGain;
import app.callbacks.QuadCallback;
import app.callbacks.TripleCallback;
import app.callbacks.ViewGroupPanel;
import app.control2.CameraSender;
import app.core2.DroneHub;

/**
 * desc:云台
 */
public class GimbalAdvancedHolder extends ViewGroupPanel {

    private ImageView returnImage;
    X8ValueSeakBarWithTip gimbalGainBar;

    private Button tuningButton;

    private TripleCallback backListener;
    private QuadCallback tuningListener;
    private CameraSender gimbalController;
    /**
     * Starts false, so an initial disconnected callback is treated as no change and returns early.
     */
    private boolean wasConnected = false;
    /**
     * Stops onConnectionChanged from fetching the gain more than once. loadGainValue called from
     * onDestroy does not set it.
     */
    private boolean initialized = false;

    public GimbalAdvancedHolder(View rootView) {
        super(rootView);
    }

    /**
     * The controls are enabled to match the connection first. The gain is requested only when
     * connected and a controller is set. After a successful load, the slider's confirm button is
     * disabled because the slider already shows the device value.
     */
    private void loadGainValue() {
        boolean canUseAdvanced = DroneHub.getInstance().getDeviceState().isConnected();
        applyEnabledState(canUseAdvanced);
        if (canUseAdvanced && gimbalController != null) {
            gimbalController.requestGimbalGain((result, data) -> {
                if (!result.isSuccess()) {
                    return;
                }
                AckGimbalGain gain = (AckGimbalGain) data;
                gimbalGainBar.setProgress(gain.getGain());
                gimbalGainBar.setImbConfirmEnable(false);
            });
        }
    }

    @Override
    public void initViews() {
        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelView.setVisibility(View.GONE);
                backListener.onThirdAction();
            }
        });
        tuningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel hides and the tuning listener runs only if the zero-parameter command
                // succeeds.
                gimbalController.setMotorParams(0, 0.0F, 0.0F, 0.0F, (result, data) -> {
                    if (result.success) {
                        panelView.setVisibility(View.GONE);
                        tuningListener.onThree();
                    }
                });
            }
        });
        gimbalGainBar.setConfirmListener(new X8ValueSeakBarWithTip.ConfirmListener() {
            @Override
            public void onConfirm(float value) {
                // The value sent comes from getCurrentValue truncated to int (12.7 becomes 12),
                // not from the listener argument. Confirm is disabled again only after the device
                // accepts it.
                if (!DroneHub.getInstance().getDeviceState().isConnected()) {
                    return;
                }
                gimbalController.setGimbalGain((int) gimbalGainBar.getCurrentValue(), (result, data) -> {
                    if (result.isSuccess()) {
                        gimbalGainBar.setImbConfirmEnable(false);
                    }
                });
            }
        });
    }

    @Override
    public void onHide() {
        super.onHide();
        visible = false;
    }

    @Override
    public void onConnectionChanged(boolean connected) {

        if (wasConnected == connected) {
            return;
        }
        wasConnected = connected;

        // While the panel is hidden, only wasConnected is recorded. A later call with the same
        // value is then skipped and does not reapply the enabled state.
        if (visible) {
            applyEnabledState(connected);
            if (connected && !initialized) {
                loadGainValue();
                initialized = true;
            }
        }
    }

    /**
     * Each time the panel is shown, the gain is loaded again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        visible = true;
        loadGainValue();
    }

    public void setController(CameraSender gimbalController) {
        this.gimbalController = gimbalController;
    }

    public void setBackListener(TripleCallback backListener) {
        this.backListener = backListener;
    }

    public void setTuningListener(QuadCallback tuningListener) {
        this.tuningListener = tuningListener;
    }
    @Override
    public void bindView(View root) {
        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        panelView = inflater.inflate(R.layout.x8s21_main_general_item_advanced_setup_layout, (ViewGroup) root, true);
        returnImage = panelView.findViewById(R.id.btn_return);
        gimbalGainBar = panelView.findViewById(R.id.vsb_gimbal_gain);
        tuningButton = panelView.findViewById(R.id.x8_btn_three_axis_tuning);
    }

    /**
     * Example: connected but isVersionSupported false leaves the slider enabled and the tuning
     * button disabled at alpha 0.4.
     */
    public void applyEnabledState(boolean enabled ) {
        gimbalGainBar.setViewEnable(enabled);

        boolean isA17Above = DroneHub.getInstance().getDeviceState().isVersionSupported();
        if (enabled && isA17Above) {
            tuningButton.setAlpha(1f);
            tuningButton.setEnabled(true);
        } else {
            tuningButton.setAlpha(0.4f);
            tuningButton.setEnabled(false);
        }
    }
}
