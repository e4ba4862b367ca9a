/*
 * Shows the gimbal settings item, inflated from a ViewStub on the first onResume. It has
 * calibration, horizontal trim, advanced setting and reset buttons and a pitch speed limit slider.
 * Clicks on calibration, trim and advanced setting go to the GimbalActionListener, while the
 * slider and the reset dialog talk to the aircraft through the CameraSender. Connection changes
 * enable or dim the controls, and the first connection edge while shown loads the pitch speed
 * limit once. readyFlag and itemView keep connection updates from touching views before inflation.
 */
package app.x8d.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8ValueSeakBarView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;

import app.device.DeviceCommand;

import app.ack.AckGetPitchSpeed;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CameraSender;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.ui.panel.BasePanel;
import app.ui.panel.GimbalActionListener;

public class GimbalItemPanel extends BasePanel implements View.OnClickListener {
    private Context context;
    private View itemView;
    private ViewStub viewStub;
    private Button gimbalCalibrationButton;
    private Button horizontalTrimButton;
    private X8ValueSeakBarView pitchSpeedLimitBar;
    private GimbalActionListener listener;
    /**
     * Set after the pitch limit load triggered by a connection change, so later reconnections do
     * not reload it.
     */
    private boolean dataLoaded = false;
    Button restParamsButton;
    LinearLayout advancedSettingLayout;
    private CommandSender gimbalController;
    private CameraSender gimbalPresenter;
    DoubleButtonDialog resetDialog;
    ProgressBar restLoadingBar;
    /**
     * Last connection state reported to onRelayChanged, used to ignore repeats.
     */
    private boolean wasConnected = false;

    /**
     * Enables or disables the controls for the current link. When connected, it reads the pitch
     * speed limit; on success the slider shows it and its confirm control is turned off. A failed
     * read leaves the slider as it was.
     */
    private void syncGimbalState() {
        boolean isConnect = DroneHub.getInstance().getAircraft().isConnected();
        updateButtonStates(isConnect);
        if (isConnect && gimbalPresenter != null) {

            gimbalPresenter.requestPitchSpeedLimit(new ResultCallback<AckGetPitchSpeed>() {
                @Override
                public void onResult(CmdResult result, AckGetPitchSpeed speed) {
                    if (result.isSuccess()) {
                        pitchSpeedLimitBar.setProgress(speed.getSpeed());
                        pitchSpeedLimitBar.setImbConfirmEnable(false);
                    }
                }
            });
        }
    }

    /**
     * Needs gimbalPresenter to be set. Either outcome shows a toast and then re-syncs, so the
     * slider shows the value after the reset.
     */
    private void resetGimbalParams() {

        gimbalPresenter.resetGimbalParams(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack) {
                if (result.isSuccess()) {
                    X8ToastUtil.showToast(context,getText(R.string.x8_gimbale_settting_rest_params_result_success),Toast.LENGTH_SHORT);
                } else {
                    X8ToastUtil.showToast(context,getText(R.string.x8_gimbale_settting_rest_params_result_failed),Toast.LENGTH_SHORT);
                }
                syncGimbalState();
            }
        });
    }

    public GimbalItemPanel(View rootView) {
        super(rootView);
        this.context = rootView.getContext();
    }

    /**
     * The confirm listener is attached only if gimbalPresenter is set when this runs. onResume
     * calls this only on first inflation, so the presenter must be set before the first onResume.
     */
    @Override
    public void initViews() {

        if (gimbalPresenter != null && pitchSpeedLimitBar != null) {
            pitchSpeedLimitBar.setConfirmListener(new X8ValueSeakBarView.ConfirmListener() {
                @Override
                public void onConfirm(float value) {
                    if (gimbalPresenter != null && DroneHub.getInstance().getAircraft().isConnected()) {
                        // The slider value is cast to int, so 12.7 is sent as 12.
                        gimbalPresenter.setPitchSpeedLimit((int) pitchSpeedLimitBar.getCurrentValue(), new ResultCallback() {
                            @Override
                            public void onResult(CmdResult cmdResult, Object output) {
                                // A null output is ignored. Any result code other than 0x10 turns
                                // the confirm control off; 0x10 leaves it on.
                                if (output == null) return;
                                if (((DeviceCommand) output).getResultCode() != 0x10) {

                                    pitchSpeedLimitBar.setImbConfirmEnable(false);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        if (itemView == null) return;
        itemView.setVisibility(View.GONE);
        readyFlag = false;
    }

    @Override
    public void onRelayChanged(boolean connected) {
        // Same-state notifications return early. wasConnected is recorded even while not ready or
        // before inflation.
        if (wasConnected == connected) return;
        wasConnected = connected;
        // Views update only while the panel is shown and inflated.
        if (!readyFlag || itemView == null) return;
        updateButtonStates(connected);
        if (connected && !dataLoaded) {
            syncGimbalState();
            dataLoaded = true;
        }
    }

    // Inflates the stub on first show.
    @Override
    public void onResume() {
        if (itemView == null) {
            View contentView = this.viewStub.inflate();
            itemView = contentView.findViewById(R.id.x8_rl_main_gimbal_item);
            gimbalCalibrationButton = contentView.findViewById(R.id.btn_gimbal_calibration);
            horizontalTrimButton = contentView.findViewById(R.id.btn_horizontal_trim);
            pitchSpeedLimitBar = contentView.findViewById(R.id.vsb_pitching_speed_limit);
            restParamsButton = contentView.findViewById(R.id.btn_rest_params);
            restLoadingBar = contentView.findViewById(R.id.pb_restsystem_loading);
            advancedSettingLayout = contentView.findViewById(R.id.x8_ll_advanced_setting);
            restParamsButton.setOnClickListener(this);
            gimbalCalibrationButton.setOnClickListener(this);
            horizontalTrimButton.setOnClickListener(this);
            advancedSettingLayout.setOnClickListener(this);
            // This load does not set dataLoaded, so the next connection edge while shown loads the
            // limit once more.
            syncGimbalState();
            this.initViews();
        }
        itemView.setVisibility(View.VISIBLE);
        readyFlag = true;
    }

    public void setGimbalController(CommandSender gimbalController) {
        this.gimbalController = gimbalController;
    }

    public void setGimbalPresenter(CameraSender gimbalPresenter) {
        this.gimbalPresenter = gimbalPresenter;
    }

    public void setListener(GimbalActionListener listener) {
        this.listener = listener;
    }

    /**
     * The trim button and the slider follow the connected argument, while the reset button also
     * needs isAvailable. For example, connected true with isAvailable false leaves trim enabled
     * but reset disabled. Disabled buttons are dimmed to 0.4 alpha.
     */
    public void updateButtonStates(boolean connected) {
        if (itemView == null) return;
        horizontalTrimButton.setEnabled(connected);
        pitchSpeedLimitBar.setViewEnable(connected);
        boolean isConnect = DroneHub.getInstance().getAircraft().isAvailable();
        restParamsButton.setEnabled(isConnect && connected);
        restParamsButton.setAlpha(isConnect && connected ? 1.0f : 0.4f);
        if (connected) {
            horizontalTrimButton.setAlpha(1.0f);
        } else {
            horizontalTrimButton.setAlpha(0.4f);
        }
    }

    /**
     * The dialog is built once and reused. Confirming resets the gimbal and stores FALSE under
     * sp_key_not_tips; the left button does nothing here.
     */
    public void showResetDialog() {
        if (resetDialog == null) {
            resetDialog = new DoubleButtonDialog(context, context.getString(R.string.x8_gimbal_setting_gimbal_reset_params),
                    context.getString(R.string.x8_gimbale_settting_rest_params_content), context.getString(R.string.x8_general_rest),
                    new DoubleButtonDialog.ButtonClickListener() {
                        @Override
                        public void onLeftClick() {

                        }

                        @Override
                        public void onRightClick() {
                            resetGimbalParams();
                            SPStoreManager.getInstance().saveObject("sp_key_not_tips", Boolean.FALSE);
                        }
                    });
        }
        resetDialog.show();
    }

    /**
     * The advanced setting branch calls listener without a null check, so listener must be set
     * before that row can be clicked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_gimbal_calibration) {
            if (listener != null) listener.onGimbalCalibration();
        } else if (v.getId() == R.id.btn_horizontal_trim) {
            if (listener != null) listener.onHorizontalTrim();
        } else if (v.getId() == R.id.btn_rest_params) {
            showResetDialog();
        } else if (v.getId() == R.id.x8_ll_advanced_setting) {
            listener.onAdvancedSetting();
        }
    }

    /**
     * Only finds the stub; inflation waits for the first onResume, and onStop does nothing before
     * that.
     */
    @Override
    public void bindView(View rootView) {
        viewStub = rootView.findViewById(R.id.stub_gimbal_item);
    }
}
