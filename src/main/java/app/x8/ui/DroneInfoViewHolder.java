/*
 * Drives the drone-settings panel. bindView inflates the layout and looks up its widgets, and
 * initViews then attaches listeners to them, so bindView has to run first. onConnectionChanged
 * refreshes the error list, SD capacity and flight status when the drone is connected and the
 * panel is visible. It reads return height, lost-link action and stick mode from the aircraft once
 * per connection. User edits go through confirmation dialogs to CommandSender, and a successful
 * reply re-selects the matching tab or stores the value; fixed switch tables translate tab
 * positions to aircraft codes and back.
 */
package app.x8.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.map.ErrorCodeTable;
import app.adapter.ErrorCodeAdapter;
import app.callbacks.ActionCallback;
import app.callbacks.ViewGroupPanel;
import app.ack.AckGetFloatValue;
import app.ack.AckGetRcMode;
import app.ack.AutoFcHeart;
import app.ack.CameraStateAdvAck;
import app.ack.IntStatusAck;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CommandSender;
import app.control2.SdkCommandSender;
import app.core2.DroneHub;
import app.format.UnitFormatter;
import app.util2.AppLog;
import app.util2.SizeFormatter;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8p.widget.X8TabHost;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import x8.display.AlertItem;

import java.util.List;

/**
 * 无人机详情面板 ViewHolder
 * <p>
 * 包含：失联行为设置、摇杆模式切换、
 * 返航高度调整、SD卡容量显示、格式化操作、错误码列表、
 * 飞行状态显示。
 */
public class DroneInfoViewHolder extends ViewGroupPanel {

    /**
     * Taken from the parent view and used for resources, colours, the error table and most
     * dialogs.
     */
    private Context context;

    private X8TabHost disconnectMeasureTabs;

    private TextView inspectionResultText;
    private TextView flyPatternText;
    private View tipsLayout;
    private View signalTipsLayout;
    private TextView flyTipsText;

    /**
     * Turns the raw error codes from the settings state into AlertItem rows for the adapter.
     */
    private ErrorCodeTable errorCodeFormatter;
    private X8TabHost switchRockerTabs;
    private ErrorCodeAdapter errorCodeAdapter;
    private SeekBar returnAltitudeSeekBar;
    /**
     * Last slider value in height units, progress plus 30; it is sent to the aircraft only when a
     * drag ends.
     */
    private int returnAltitude;
    private TextView returnHeightText;
    private Button formatSdcardButton;
    private TextView sdCardCapacityText;

    /**
     * Receives the "more" click; while it is null that button does nothing.
     */
    private ActionCallback listener;

    /**
     * Connection from the previous onConnectionChanged call, so one-shot reads run only when the
     * drone connects. It starts false, so the first connected call also runs them.
     */
    private boolean wasConnected;

    public DroneInfoViewHolder(View parentView) {
        super(parentView);
        context = parentView.getContext();
        errorCodeFormatter = new ErrorCodeTable(context);
    }

    @Override
    public void initViews() {
        returnAltitudeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 进度值相对返航高度偏移 30
                returnAltitude = progress + 30;
                // With the max of 90 set in bindView the value runs from 30 (progress 0) to 120
                // (progress 90); the label is redrawn on every change, including setProgress calls
                // from refreshReturnAltitude.
                returnHeightText.setText(UnitFormatter.formatHeight(returnAltitude, 0, false));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sending on release gives one setReturnHeight command per drag instead of one per
                // step.
                setReturnAltitude(returnAltitude);
            }
        });

        // Tab position maps to lost-link action: 0 to 1, 1 to 2, 2 to 0, and any other position
        // keeps 0. The tab is selected at once, while the aircraft setting changes only after the
        // dialog is confirmed.
        disconnectMeasureTabs.setOnSelectListener(new X8TabHost.TabSelectListener() {
            @Override
            public void onSelect(int position, String text, int index) {
                disconnectMeasureTabs.setSelect(index);
                int action = 0;
                switch (position) {
                    case 0:
                        action = 1;
                        break;
                    case 1:
                        action = 2;
                        break;
                    case 2:
                        action = 0;
                        break;
                }

                // The action picks the dialog text, and the same action is sent if the user
                // confirms.
                showLastActionDialog(action);
            }
        });

        switchRockerTabs.setOnSelectListener(new X8TabHost.TabSelectListener() {
            @Override
            public void onSelect(int position, String text, int index) {
                switchRockerTabs.setSelect(index);
                // The raw tab position is passed on; changeRemoteMode turns it into a mode code.
                showRcModelDialog(position);
            }
        });

        formatSdcardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFormatSdcardDialog();
            }
        });

        // Hides this panel before handing control to the listener.
        panelView.findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    onHide();
                    listener.onAction();
                }
            }
        });
    }


    @Override
    public void onConnectionChanged(boolean connected) {
        // The slider is re-enabled on every connected call, even while the panel is hidden; the
        // other refreshes run only when the panel is visible.
        if (connected) {
            returnAltitudeSeekBar.setEnabled(true);
            if (panelView.getVisibility() == View.VISIBLE) {
                // This heartbeat snapshot may be null, and updateFlightState then returns without
                // changing anything.
                AutoFcHeart inspection = DroneHub.getInstance().getAircraft().getAutoFcHeart();
                // Error codes are refreshed before updateFlightState, because that method checks
                // adapter.hasErrors() to override the status text.
                refreshErrorCodes();

                updateSdCardCapacity();
                updateFlightState(inspection);
                // The stick-mode tabs are enabled or disabled inside updateFlightState, according
                // to canSwitchRcMode.
                disconnectMeasureTabs.setEnabled(true);
            }
        } else {
            showDisconnected();
        }

        // Height, lost-link action and remote mode are read from the aircraft only on the
        // disconnected-to-connected transition, not on every call.
        if (connected && !wasConnected) {
            refreshReturnAltitude();
            refreshFlyModeTab();
            refreshRemoteMode();
        }

        // Stored after the check, so the next call compares against this call's state.
        wasConnected = connected;
    }

    /**
     * Replaces the readings with N/A and disables the three inputs; the format button, error list
     * and flight tips are left as they were.
     */
    public void showDisconnected() {
        inspectionResultText.setText(R.string.x8_fly_status_unconnect);
        inspectionResultText.setTextColor(context.getResources().getColor(R.color.x8_error_red));
        returnHeightText.setText(R.string.x8_na);
        sdCardCapacityText.setText(R.string.x8_na);
        disconnectMeasureTabs.setEnabled(false);
        switchRockerTabs.setEnabled(false);
        returnAltitudeSeekBar.setEnabled(false);
    }

    /**
     * Reverse of the initViews table: action 0 selects tab 2, action 2 selects tab 1, and any
     * other value, including 1, selects tab 0. A failed reply leaves the tabs unchanged.
     */
    public void refreshFlyModeTab() {
        CommandSender.getInstance().requestLostAction(new ResultCallback<IntStatusAck>() {
            @Override
            public void onResult(CmdResult result, IntStatusAck state) {
                if (result.isSuccess()) {
                    int action = state.getStatus();
                    switch (action) {
                        case 0:
                            disconnectMeasureTabs.setSelect(2);
                            break;
                        case 2:
                            disconnectMeasureTabs.setSelect(1);
                            break;
                        default:
                            disconnectMeasureTabs.setSelect(0);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void bindView(View parentView) {
        // Inflated with no root, so it is added to parentView by hand; parentView must be a
        // ViewGroup or the cast fails.
        panelView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.x8s21_main_all_setting_drone_info_state, null, false);
        if (panelView.getParent() == null) {
            ((ViewGroup) parentView).addView(panelView);
        }

        disconnectMeasureTabs = (X8TabHost) panelView.findViewById(R.id.th_disconnect_measure);
        inspectionResultText = (TextView) panelView.findViewById(R.id.tv_inspection_result);
        flyPatternText = (TextView) panelView.findViewById(R.id.tv_fly_pattern);
        tipsLayout = panelView.findViewById(R.id.layout_tips);
        signalTipsLayout = panelView.findViewById(R.id.layout_signal_tips);
        flyTipsText = (TextView) panelView.findViewById(R.id.tv_fly_tips);
        switchRockerTabs = (X8TabHost) panelView.findViewById(R.id.th_switch_rockers);
        RecyclerView errorCodeRecyclerView = (RecyclerView) panelView.findViewById(R.id.recycler_view_err_code);
        errorCodeRecyclerView.setLayoutManager(new LinearLayoutManager(parentView.getContext()));
        errorCodeAdapter = new ErrorCodeAdapter(parentView.getContext());
        errorCodeRecyclerView.setAdapter(errorCodeAdapter);
        returnAltitudeSeekBar = (SeekBar) panelView.findViewById(R.id.sb_return_altitude);
        returnHeightText = (TextView) panelView.findViewById(R.id.tv_return_height);
        // Together with the 30 offset, this gives a return-height range of 30 to 120.
        returnAltitudeSeekBar.setMax(90);
        formatSdcardButton = (Button) panelView.findViewById(R.id.btn_format_sdcard);
        sdCardCapacityText = (TextView) panelView.findViewById(R.id.tv_sd_card_capacity);
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    /**
     * On success it re-selects the tab with the same table as refreshFlyModeTab, so action 2 ends
     * on tab 1. On failure it does nothing.
     */
    public void setLastAction(int action) {
        CommandSender.getInstance().setLostAction(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object state) {
                if (result.isSuccess()) {
                    switch (action) {
                        case 0:
                            disconnectMeasureTabs.setSelect(2);
                            break;
                        case 2:
                            disconnectMeasureTabs.setSelect(1);
                            break;
                        default:
                            disconnectMeasureTabs.setSelect(0);
                            break;
                    }
                }
            }
        }, action);
    }

    /**
     * Only a successful reply updates the cached return height in the aircraft model; on failure
     * the slider stays where the user left it.
     */
    public void setReturnAltitude(int altitude) {
        CommandSender.getInstance().setReturnHeight(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object state) {
                if (result.isSuccess()) {
                    DroneHub.getInstance().getAircraft().setReturnHeight(altitude);
                }
            }
        }, altitude);
    }


    /**
     * 格式化 SD 卡确认对话框
     */
    private void showFormatSdcardDialog() {
        // The right button confirms and the left one only closes the dialog. The toast appears
        // only on a successful reply.
        new CustomDoubleDialog(context, context.getString(R.string.x8_sdcard_format_title),
                context.getString(R.string.x8_sdcard_format_tip),
                new CustomDoubleDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        SdkCommandSender.getInstance().requestCalibration(new ResultCallback() {
                            @Override
                            public void onResult(CmdResult result, Object state) {
                                if (result.isSuccess()) {
                                    X8ToastUtil.showToast(context, getTextById(R.string.x8_sdcard_format_rt), Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    }
                }).show();
    }

    /**
     * 刷新飞行器错误码界面
     */
    private void refreshErrorCodes() {
        // Read from the cached settings state, with no new request to the aircraft.
        List<X8ErrorCodeInfo> errorCodes = DroneHub.getInstance().getSettingsState().getErrorCodes();
        List<AlertItem> formattedErrors = errorCodeFormatter.update(errorCodes);
        // 通知错误码适配器更新数据
        if (errorCodeAdapter != null) {
            // The adapter is created in bindView, so it is null before that call.
            errorCodeAdapter.setErrors(formattedErrors);
        }
    }

    /**
     * Precedence runs from last to first. ctrlType sets the base text, any listed error then turns
     * it into a yellow caution, and a grounded aircraft that may not unlock ends on red "cannot
     * fly". For example, ctrlType 2 with errors shows the yellow caution while the signal tips
     * stay hidden.
     */
    private void updateFlightState(AutoFcHeart inspection) {
        if (inspection == null) {
            return;
        }


        // Re-evaluated on every update, so the tabs follow the aircraft's current permission.
        if (DroneHub.getInstance().getAircraft().canSwitchRcMode()) {
            switchRockerTabs.setEnabled(true);
        } else {
            switchRockerTabs.setEnabled(false);
        }

        int ctrlType = inspection.getCtrlType();
        // Values other than 1, 2 and 3 leave the status text and tips as they were. Case 2 hides
        // the signal tips, which hold the fly pattern and its tips.
        switch (ctrlType) {
            case 1:
                // 不可飞行 红色
                inspectionResultText.setText(R.string.x8_cannot_fly);
                inspectionResultText.setTextColor(context.getResources().getColor(R.color.x8_error_red));
                signalTipsLayout.setVisibility(View.VISIBLE);
                flyPatternText.setText(R.string.x8_atti_cautious_fly);
                flyPatternText.setTextColor(context.getResources().getColor(R.color.x8_error_red));
                flyTipsText.setText(R.string.x8_atti_cautious_fly_tips);
                break;
            case 2:
                // 正常
                signalTipsLayout.setVisibility(View.GONE);
                inspectionResultText.setText(R.string.x8_fc_state_normal);
                inspectionResultText.setTextColor(context.getResources().getColor(R.color.x8_normal_green));
                break;
            case 3:
                // 警告 黄色
                inspectionResultText.setText(R.string.x8_cautious_fly);
                inspectionResultText.setTextColor(context.getResources().getColor(R.color.x8_warn_yellow));
                signalTipsLayout.setVisibility(View.VISIBLE);
                flyPatternText.setText(R.string.x8_vpu_cautious_fly);
                flyPatternText.setTextColor(context.getResources().getColor(R.color.x8_warn_yellow));
                flyTipsText.setText(R.string.x8_vpu_cautious_fly_tips);
                break;
        }

        if (errorCodeAdapter != null && errorCodeAdapter.hasErrors()) {
            inspectionResultText.setText(R.string.x8_cautious_fly);
            inspectionResultText.setTextColor(context.getResources().getColor(R.color.x8_warn_yellow));
        }
        // Checked last, so a grounded aircraft that may not unlock always ends on red "cannot
        // fly", whatever ctrlType or the error list set.
        if (inspection.isFlightPhaseGrounded()) {
            if (!DroneHub.getInstance().getAircraft().isUnlockAllowed()) {
                inspectionResultText.setText(R.string.x8_cannot_fly);
                inspectionResultText.setTextColor(context.getResources().getColor(R.color.x8_error_red));
            }
        }
    }

    /**
     * 刷新 SD 卡剩余空间
     */
    private void updateSdCardCapacity() {
        // Null until a camera state is known; the capacity text and button then keep their
        // previous state.
        CameraStateAdvAck cameraState = DroneHub.getInstance().getLinkManager().getCameraStateAdv();
        if (cameraState == null) {
            return;
        }
        // SD state 3 shows N/A and disables formatting; any other state shows free and total
        // space.
        if (cameraState.getSdState() == 3) {
            sdCardCapacityText.setText(R.string.x8_na);
            formatSdcardButton.setEnabled(false);
        } else {
            String freeSpace = SizeFormatter.format(cameraState.getSdFreeSpace(), 1.048576E06, 1);
            String cardSize = SizeFormatter.format(cameraState.getSdTotalSpace(), 1.048576E06, 1);
            // Both parts come from SizeFormatter with the same divisor and one digit, and are
            // joined as free "/" total plus "G".
            String size = freeSpace + "/" + cardSize + "G";
            sdCardCapacityText.setText(size);
            formatSdcardButton.setEnabled(true);
        }
    }

    /**
     * 获取当前返航高度
     */
    private void refreshReturnAltitude() {
        CommandSender.getInstance().requestReturnHeight(new ResultCallback<AckGetFloatValue>() {
            @Override
            public void onResult(CmdResult result, AckGetFloatValue state) {
                if (result.isSuccess()) {
                    // The float is truncated, so 75.9 becomes 75 and progress 45. setProgress
                    // fires onProgressChanged with fromUser false, which updates the label and the
                    // field but sends no command.
                    int rtl = (int) state.getFloatValue();

                    int progress = rtl - 30;
                    returnAltitudeSeekBar.setProgress(progress);
                }
            }
        });
    }

    /**
     * 刷新控制器遥控方式
     */
    private void refreshRemoteMode() {
        CommandSender.getInstance().requestRcMode(new ResultCallback<AckGetRcMode>() {

            @Override
            public void onResult(CmdResult result, AckGetRcMode state) {
                AppLog.info("droneinfo", "获取遥控模式：" + result.success + ", " + state);
                // A null state stops here. Mode 1 selects tab 1, mode 2 selects tab 0 and mode 3
                // selects tab 2; any other mode leaves the tabs as they are.
                if (state == null) return;

                int rcMode = state.getMode();
                switch (rcMode) {
                    case 1:
                        switchRockerTabs.setSelect(1);
                        break;
                    case 2:
                        switchRockerTabs.setSelect(0);
                        break;
                    case 3:
                        switchRockerTabs.setSelect(2);
                        break;
                }
            }
        });
    }

    /**
     * Tab position maps to mode: 0 to 2, 1 to 1, 2 to 3, and any other position sends 0. On
     * success the mode is read back from the aircraft instead of being set on the tabs directly.
     */
    private void changeRemoteMode(final int action) {
        int mode = 0;
        switch (action) {
            case 0:
                mode = 2;
                break;
            case 1:
                mode = 1;
                break;
            case 2:
                mode = 3;
                break;
        }

        CommandSender.getInstance().setRcMode(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object state) {
                if (result.isSuccess()) {
                    refreshRemoteMode();
                }
            }
        }, (byte) mode);
    }


    /**
     * Action 1 uses the hover text, action 2 the leading text, and any other value, such as 0, the
     * return text.
     */
    private void showLastActionDialog(int action) {
        String dialogTitle = getTextById(R.string.x8_setting_fc_loastaction_tips_title);
        String dialogContent = getTextById(R.string.x8_setting_fc_loastaction_tips_content_back);
        if (action == 1) {
            dialogContent = getTextById(R.string.x8_setting_fc_loastaction_tips_content_hover);
        } else if (action == 2) {
            dialogContent = getTextById(R.string.x8_setting_fc_loastaction_tips_content_leading);
        }

        CustomDoubleDialog dialog = new CustomDoubleDialog(rootView.getContext(),
                dialogTitle, dialogContent,
                new CustomDoubleDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        setLastAction(action);
                    }
                });
        // The dialog cannot be dismissed by touching outside it, so the user must press one of its
        // two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Every mode shows the same text, and only the right button applies the change.
     */
    private void showRcModelDialog(int action) {
        new CustomDoubleDialog(context, getTextById(R.string.x8_rc_setting_model_dialog_title),
                getTextById(R.string.x8_rc_setting_model_dialog_content),
                new CustomDoubleDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        changeRemoteMode(action);
                    }
                }).show();
    }
}
