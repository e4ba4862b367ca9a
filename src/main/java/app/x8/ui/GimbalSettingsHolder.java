/*
 * Controls the gimbal settings item. Its views are inflated from a ViewStub the first time the
 * item is shown (onDestroy). It reads and writes the pitch speed limit through the CameraSender,
 * enables controls by connection state, and passes calibration, horizontal trim and
 * advanced-setting taps to the QuadCallback listener. The reset button is enabled only when
 * isVersionSupported also holds. It asks for confirmation, resets the gimbal parameters, toasts
 * the result and reloads the limit. bindView must run before the first show.
 */
package app.x8.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8p.widget.X8ValueSeakBarView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;

import app.ack.AckGetPitchSpeed;
import app.callback.ResultCallback;
import app.callbacks.BaseViewController;
import app.callbacks.QuadCallback;
import app.control2.CameraSender;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.device.DeviceCommand;

/**
 * desc:云台
 */
public class GimbalSettingsHolder extends BaseViewController implements View.OnClickListener {
    private  CameraSender gimbalController;
    private  QuadCallback gimbalListener;
    /** 刷新避免多次回调 **/
    private boolean wasConnected = false;
    /**
     * Ensures onConnectionChanged fetches the pitch limit at most once. The fetch done on first
     * inflation does not set it.
     */
    private boolean dataRequested = false;
    private Button calibrationButton;
    private Button horizontalTrimButton;
    private X8ValueSeakBarView pitchSpeedBar;
    Button restParamsButton;
    ProgressBar restProgress;
    LinearLayout advancedLayout;
    private ViewStub stub;
    CustomDoubleDialog resetDialog;
    View gimbalItemView;
    private Context viewContext;

    /**
     * Only stored here; nothing in this class reads it.
     */
    private CommandSender stateProvider;
    public GimbalSettingsHolder(View rootView) {
        super(rootView);
        // Kept for the toasts and the reset dialog, which are built outside any view callback.
        viewContext = rootView.getContext();
    }

    /**
     * The controls are enabled to match the connection first. The limit is fetched only when
     * connected and a controller is set, and the slider's confirm button is disabled after the
     * device value is shown.
     */
    private void loadPitchLimit() {
        boolean canUseAdvanced = DroneHub.getInstance().getDeviceState().isConnected();
        applyEnabledState(canUseAdvanced);
        if (canUseAdvanced && gimbalController != null) {
            gimbalController.requestPitchSpeedLimit((ResultCallback<AckGetPitchSpeed>) (result, ack) -> {
                if (!result.isSuccess()) {
                    return;
                }
                pitchSpeedBar.setProgress(ack.getSpeed());
                pitchSpeedBar.setImbConfirmEnable(false);
            });
        }
    }
    /**
     * The limit is reloaded whether the reset succeeds or fails, so the slider always reflects the
     * device afterwards.
     */
    private void resetParams(){

        gimbalController.resetGimbalParams((result, data) -> {
            if (result.isSuccess()) {
                X8ToastUtil.showToast(viewContext, getTextById(R.string.x8_gimbale_settting_rest_params_result_success), Toast.LENGTH_SHORT);
            } else {
                X8ToastUtil.showToast(viewContext, getTextById(R.string.x8_gimbale_settting_rest_params_result_failed), Toast.LENGTH_SHORT);
            }
            loadPitchLimit();
        });
    }

    @Override
    public void initViews() {
        // onDestroy calls this only on first inflation. If the controller is not set by then, the
        // slider gets no confirm listener.
        if (gimbalController == null || pitchSpeedBar == null) {
            return;
        }
        pitchSpeedBar.setConfirmListener(new X8ValueSeakBarView.ConfirmListener() {
            @Override
            public void onConfirm(float value) {

                if (gimbalController == null || !DroneHub.getInstance().getDeviceState().isConnected()) {
                    return;
                }
                // The slider value is truncated to int before sending. A null reply is ignored
                // before the cast to DeviceCommand.
                gimbalController.setPitchSpeedLimit((int) pitchSpeedBar.getCurrentValue(), (result, data) -> {
                    if (data == null) {
                        return;
                    }
                    // 返回码为16时不禁用确认按钮
                    if (((DeviceCommand) data).getResultCode() != 16)
                        pitchSpeedBar.setImbConfirmEnable(false);
                });
            }
        });
    }

    @Override
    public void onHide() {
        // Hiding before the first inflation does nothing, because no views exist yet.
        if (gimbalItemView == null) {
            return;
        }
        gimbalItemView.setVisibility(View.GONE);
        visible = false;
    }

    @Override
    public void onConnectionChanged(boolean connected) {

        // Only real transitions pass. Repeated calls with the same value are skipped even if the
        // item has since become visible.
        if (wasConnected == connected) {
            return;
        }
        wasConnected = connected;

        // Enabling and loading both need the inflated views, hence the gimbalItemView check.
        if (visible&&gimbalItemView!=null) {
            applyEnabledState(connected);
            if (connected && !dataRequested) {
                loadPitchLimit();
                dataRequested = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        // A ViewStub can be inflated only once, so the null check limits inflation, listener setup
        // and the first limit load to the first show. Later shows only toggle visibility.
        if (gimbalItemView == null) {
            View inflated = stub.inflate();
            gimbalItemView = inflated.findViewById(R.id.x8_rl_main_gimbal_item);
            calibrationButton = inflated.findViewById(R.id.btn_gimbal_calibration);
            horizontalTrimButton = inflated.findViewById(R.id.btn_horizontal_trim);
            pitchSpeedBar = inflated.findViewById(R.id.vsb_pitching_speed_limit);
            restParamsButton = inflated.findViewById(R.id.btn_rest_params);
            restProgress = inflated.findViewById(R.id.pb_restsystem_loading);
            advancedLayout = inflated.findViewById(R.id.x8_ll_advanced_setting);

            restParamsButton.setOnClickListener(this);
            calibrationButton.setOnClickListener(this);
            horizontalTrimButton.setOnClickListener(this);
            advancedLayout.setOnClickListener(this);
            loadPitchLimit();
            initViews();

        }
        gimbalItemView.setVisibility(View.VISIBLE);
        visible = true;
    }

    public void setStateProvider(CommandSender stateProvider) {
        this.stateProvider = stateProvider;
    }

    public void setController(CameraSender gimbalController) {
        this.gimbalController = gimbalController;
    }

    public void setGimbalListener(QuadCallback gimbalListener) {
        this.gimbalListener = gimbalListener;
    }

    @Override
    public void bindView(View view) {
        stub = view.findViewById(R.id.stub_gimbal_item);

    }

    /**
     * Does nothing before inflation. Example: connected with isVersionSupported false enables trim
     * and the slider, but leaves reset disabled at alpha 0.4.
     */
    public void applyEnabledState(boolean enabled) {
        if (gimbalItemView != null) {
            horizontalTrimButton.setEnabled(enabled);
            pitchSpeedBar.setViewEnable(enabled);
            boolean isA17Above = DroneHub.getInstance().getDeviceState().isVersionSupported();
            restParamsButton.setEnabled(isA17Above&&enabled);
            restParamsButton.setAlpha(isA17Above&&enabled?1f:0.4f);
            if (enabled) {
                horizontalTrimButton.setAlpha(1f);
            } else {
                horizontalTrimButton.setAlpha(0.4f);
            }
        }
    }


    /**
     * The dialog is built once and reused. Its right button runs the reset and stores
     * Boolean.FALSE under "sp_key_not_tips"; its left button does nothing.
     */
    public void showResetDialog() {
        if (resetDialog == null) {
            resetDialog = new CustomDoubleDialog(viewContext, viewContext.getString(R.string.x8_gimbal_setting_gimbal_reset_params)
                    , viewContext.getString(R.string.x8_gimbale_settting_rest_params_content)
                    , viewContext.getString(R.string.x8_general_rest)
                    , new CustomDoubleDialog.ButtonClickListener() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick() {
                    resetParams();
                    SPStoreManager.getInstance().saveObject("sp_key_not_tips", Boolean.FALSE);
                }
            });
        }
        resetDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Calibration, trim and advanced taps are forwarded to the listener as onTwo, onFour and
        // onOne. Reset is handled locally through the dialog.
        int i = v.getId();
        if (i == R.id.btn_gimbal_calibration) {
            if (gimbalListener != null) {
                gimbalListener.onTwo();
            }

        } else if (i == R.id.btn_horizontal_trim) {
            if (gimbalListener != null) {
                gimbalListener.onFour();
            }

        } else if (i == R.id.btn_rest_params) {
            showResetDialog();

        } else if (i == R.id.x8_ll_advanced_setting) {
            gimbalListener.onOne();

        }
    }
}
