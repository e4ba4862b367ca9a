/*
 * Settings panel that shows the aircraft's flight readiness, error codes, SD card space and link
 * status, and edits the return height, lost-link action and stick mode. Relay events drive it:
 * onRelayChanged refreshes readiness, errors and SD data from DroneHub while the content is
 * visible, and each time the relay goes from disconnected to connected it queries the current
 * height, lost action and stick mode. Edits from the tabs pass through a confirmation
 * DoubleButtonDialog and then a CommandSender request, and each tab moves to its new value only in
 * the success callback. The view fields stay null until bindView runs, so initViews and the update
 * methods need it to run first.
 */
package app.x8d.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8TabHost;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.ConectState;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import app.ack.AckGetFloatValue;
import app.ack.AckGetRcMode;
import app.ack.AutoFcHeart;
import app.ack.CameraStateAdvAck;
import app.ack.IntStatusAck;
import app.ui.adapter.ErrorCodeAdapter;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CommandSender;
import app.control2.SdkCommandSender;
import app.core2.DroneHub;
import app.map.ErrorCodeTable;
import app.format.UnitFormatter;
import x8.display.AlertItem;
import app.ui.panel.ActionCallback;
import app.ui.panel.ToggleablePanel;
import app.util2.AppLog;
import app.util2.SizeFormatter;

import java.util.List;

public class DroneStatePanel extends ToggleablePanel {

    private Context context;
    /**
     * Holds the connectDevice value from the previous onRelayChanged call, not whether the panel
     * is on screen; the current-settings queries run only when it flips from false to true.
     */
    private boolean isShown;
    private X8TabHost disconnectMeasureTab; // 失控动作 设置
    private X8TabHost switchRockersTab; // 遥控器拨杆
    private TextView inspectionResult; // 自检结果
    private TextView flyPattern; // 模式
    private View tipsLayout; // tips 展示层
    private View signalTipsLayout; // tips 信号的提示
    private TextView flyTips; // tips 提示文本
    private TextView returnHeightText; // 返航高度
    private TextView sdCardCapacity; // SD 卡容量
    private Button formatButton; // 格式化 SD 卡
    /**
     * Stays null until bindView runs, which is why refreshErrorCodes and updateFlightState check
     * it before use.
     */
    private ErrorCodeAdapter errorCodeAdapter;
    private ErrorCodeTable errorCodeMapper;
    private SeekBar returnAltitudeBar; // 返航高度的 sb
    /**
     * Last bar position converted to metres as progress plus 30, so 30 to 120 with the bar max of
     * 90; it is sent to the drone when the user releases the bar.
     */
    private int returnAltitudeValue;

    private View connectLayout;
    private View notConnectLayout;
    private TextView disconnectTitle; // 连接标题
    private ImageView disconnectIcon; // 未连接时的 icon

    private TextView connectTitle;
    private TextView connectHint;
    private TextView connectCheck;
    private TextView connectCheckHint;


    private ActionCallback actionCallback;

    /**
     * Only the context and the error-code table are set up here; the views are created later in
     * bindView.
     */
    public DroneStatePanel(View view) {
        super(view);
        context = view.getContext();
        errorCodeMapper = new ErrorCodeTable(context);
    }

    /**
     * Reads the cached error list from DroneHub's settings state, maps it to display items and
     * hands them to the adapter; updateFlightState consults the adapter through hasErrors, so this
     * must run first for new errors to affect the readiness text.
     */
    private void refreshErrorCodes() {
        List<X8ErrorCodeInfo> errCodes = DroneHub.getInstance().getSettingsState().getErrorCodes();
        List<AlertItem> alertItems = errorCodeMapper.update(errCodes);
        if (errorCodeAdapter != null) {
            errorCodeAdapter.setErrors(alertItems);
        }
    }

    private void updateFlightState(AutoFcHeart fcHeart) {
        if (fcHeart == null) return;
        // The stick-mode tab follows the aircraft's switchable flag each time this method runs,
        // and in this panel this is the only place that enables it again after showUnconnected.
        if (DroneHub.getInstance().getAircraft().isRcModeSwitchable()) {
            switchRockersTab.setEnabled(true);
        } else {
            switchRockersTab.setEnabled(false);
        }

        // Control types other than these three leave the texts and colours as they were. Case 0x02
        // hides the signal tips but does not reset flyPattern or flyTips.
        switch (fcHeart.getCtrlType()) {
            case 0x01: { // ATTI模式不能飞行
                inspectionResult.setText(R.string.x8_cannot_fly);
                inspectionResult.setTextColor(context.getResources().getColor(R.color.x8_error_red));
                signalTipsLayout.setVisibility(View.VISIBLE);
                flyPattern.setText(R.string.x8_atti_cautious_fly);
                flyPattern.setTextColor(context.getResources().getColor(R.color.x8_error_red));
                flyTips.setText(R.string.x8_atti_cautious_fly_tips);
                break;
            }
            case 0x03: { // VPU模式警惕飞行
                inspectionResult.setText(R.string.x8_cautious_fly);
                inspectionResult.setTextColor(context.getResources().getColor(R.color.x8_warn_yellow));
                signalTipsLayout.setVisibility(View.VISIBLE);
                flyPattern.setText(R.string.x8_vpu_cautious_fly);
                flyPattern.setTextColor(context.getResources().getColor(R.color.x8_warn_yellow));
                flyTips.setText(R.string.x8_vpu_cautious_fly_tips);
                break;
            }
            case 0x02: { // 飞行状态正常
                signalTipsLayout.setVisibility(View.GONE);
                inspectionResult.setText(R.string.x8_fc_state_normal);
                inspectionResult.setTextColor(context.getResources().getColor(R.color.x8_normal_green));
                break;
            }
        }

        // These two checks run after the switch and overwrite its result, so the last match wins:
        // a normal state with active errors shows cautious yellow, and a grounded aircraft whose
        // flight limit is not lifted shows cannot-fly red whatever came before.
        if (errorCodeAdapter != null && errorCodeAdapter.hasErrors()) {
            inspectionResult.setText(R.string.x8_cautious_fly);
            inspectionResult.setTextColor(context.getResources().getColor(R.color.x8_warn_yellow));
        }
        if (fcHeart.isFlightPhaseGrounded() && !DroneHub.getInstance().getAircraft().isFlightLimitLifted()) {
            inspectionResult.setText(R.string.x8_cannot_fly);
            inspectionResult.setTextColor(context.getResources().getColor(R.color.x8_error_red));
        }

    }

    private void updateSdCardInfo() {
        CameraStateAdvAck cameraState = DroneHub.getInstance().getLinkManager().getCameraStateAdv();
        if (cameraState == null) return;
        // SD state 0x03 shows N/A and disables formatting; every other state shows the space and
        // enables the button.
        if (cameraState.getSdState() == 0x03) {
            sdCardCapacity.setText(R.string.x8_na);
            formatButton.setEnabled(false);
            return;
        }
        // Free and total space go through the same SizeFormatter arguments and are joined as
        // free/total with a single G suffix at the end.
        String capacity = SizeFormatter.format(cameraState.getSdFreeSpace(), 1024 * 1024.0, 1) + "/" + SizeFormatter.format(cameraState.getSdTotalSpace(), 1024 * 1024.0, 1) + "G";
        sdCardCapacity.setText(capacity);
        formatButton.setEnabled(true);
    }

    private void subscribeAltitude() {
        // Only a successful reply updates the panel; on failure the text and bar keep their
        // previous values.
        CommandSender.getInstance().getReturnHeight(new ResultCallback<AckGetFloatValue>() {
            @Override
            public void onResult(CmdResult result, AckGetFloatValue data) {
                if (result.isSuccess()) {
                    // The float is truncated, then shifted into bar range. For example, 75.8
                    // becomes 75 and then progress 45. SeekBar clamps the result, so heights under
                    // 30 show as 0 and heights over 120 show as 90. The text shows the height
                    // received (30 m leaves the bar at 0, which calls no listener).
                    int h = (int) data.getFloatValue();
                    returnHeightText.setText(UnitFormatter.formatHeight(h, 0, false));
                    h = h - 30;
                    // When the progress actually changes, onProgressChanged runs with fromUser
                    // false and rewrites the text as progress plus 30 but sends nothing; only
                    // onStopTrackingTouch sends a height.
                    returnAltitudeBar.setProgress(h);
                }
            }
        });
    }


    private void queryRemoteMode() {
        CommandSender.getInstance().getRcMode(new ResultCallback<AckGetRcMode>() {
            @Override
            public void onResult(CmdResult result, AckGetRcMode data) {
                // The reply is logged before the null check, so every reply leaves a log line,
                // including ones without data.
                AppLog.info("droneinfo", "获取遥控模式：" + result.success + ", " + data);
                if (data == null) {
                    return;
                }
                // Drone mode 1 selects tab 1, mode 2 selects tab 0 and mode 3 selects tab 2;
                // setRemoteMode uses the inverse table. Any other mode leaves the tab where it is.
                switch (data.getMode()) {
                    case 1: {
                        switchRockersTab.setSelect(1);
                        break;
                    }
                    case 2: {
                        switchRockersTab.setSelect(0);
                        break;
                    }
                    case 3: {
                        switchRockersTab.setSelect(2);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    private void setRemoteMode(final int mode) { // 对应的是选中的 pos， 所以需要用该 pos 来决定请求值是多少
        // Tab position 0 sends code 2, position 1 sends 1 and position 2 sends 3, the inverse of
        // queryRemoteMode; any other position falls through and sends 0.
        int code = 0;
        switch (mode) {
            case 0: {
                code = 2;
                break;
            }
            case 1: {
                code = 1;
                break;
            }
            case 2: {
                code = 3;
                break;
            }
            default: break;
        }

        CommandSender.getInstance().setRcMode(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                // On success the mode is read back instead of being selected here, so the tab
                // shows what the drone reports; a failure leaves the tab on the position restored
                // in the select listener.
                if (result.isSuccess()) {
                    queryRemoteMode();
                }
            }
        }, (byte) code);
    }

    private void showLastActionDialog(final int action) { // 失联动作
        // Action codes match setLostAction: 1 shows the hover text, 2 the landing text, and
        // anything else, including 0, the return-home text. Only the right button sends the
        // command; the left button does nothing, and touches outside cannot dismiss the dialog.
        String title = getText(R.string.x8_setting_fc_loastaction_tips_title);
        String content = null;
        if (action == 1) { // 悬停
            content = getText(R.string.x8_setting_fc_loastaction_tips_content_hover);
        } else if (action == 2) { // 降落
            content = getText(R.string.x8_setting_fc_loastaction_tips_content_leading);
        } else { // 返航
            content = getText(R.string.x8_setting_fc_loastaction_tips_content_back);
        }
        DoubleButtonDialog doubleButtonDialog = new DoubleButtonDialog(rootView.getContext(), title, content, new DoubleButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                setLostAction(action);
            }
        });
        doubleButtonDialog.setCanceledOnTouchOutside(false);
        doubleButtonDialog.show();
    }

    private void showRemoteModeDialog(final int mode) {
        // Same confirm pattern as the lost-action dialog: only the right button calls
        // setRemoteMode, with the tab position the user picked.
        new DoubleButtonDialog(context, getText(R.string.x8_rc_setting_model_dialog_title), getText(R.string.x8_rc_setting_model_dialog_content), new DoubleButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                setRemoteMode(mode);
            }
        }).show();
    }

    private void confirmFormatSdCard() { // 格式化 sd 卡
        new DoubleButtonDialog(context, context.getString(R.string.x8_sdcard_format_title),
                context.getString(R.string.x8_sdcard_format_tip),
                new DoubleButtonDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        // The right button sends this request through SdkCommandSender; only a
                        // successful result shows the completion toast, and a failure shows
                        // nothing.
                        SdkCommandSender.getInstance().requestCalibration(new ResultCallback() {
                            @Override
                            public void onResult(CmdResult result, Object data) {
                                if (result.isSuccess()) {
                                    X8ToastUtil.showToast(context, getText(R.string.x8_sdcard_format_rt), Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    }
                }).show();
    }

    @Override
    public void initViews() {
        // Bar progress 0 to 90 maps to 30 to 120 m. The text follows every change, but the command
        // is sent once, when the finger lifts, not on each step.
        returnAltitudeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                returnAltitudeValue = progress + 30;
                String hms = UnitFormatter.formatHeight(returnAltitudeValue, 0, false);
                returnHeightText.setText(hms);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setReturnAltitude(returnAltitudeValue);
            }
        });

        disconnectMeasureTab.setOnSelectListener(new X8TabHost.OnSelectListener() {
            @Override
            public void onSelect(int selectPos, String text, int mode) {
                // The tab is set to the mode argument right away and moves to the new position
                // only in setLostAction's success callback, so a cancelled dialog or a failed
                // request leaves it unchanged. Position 0 maps to action 1, position 1 to action
                // 2, and any other position to action 0.
                disconnectMeasureTab.setSelect(mode);
                int action = selectPos == 0 ? 1 : (selectPos == 1 ? 2 : 0);
                showLastActionDialog(action);
            }
        });
        switchRockersTab.setOnSelectListener(new X8TabHost.OnSelectListener() {
            @Override
            public void onSelect(int selectPos, String text, int mode) {
                // As with the lost-action tab, the selection is put back first and changes only
                // after the drone accepts and queryRemoteMode reads the mode back.
                switchRockersTab.setSelect(mode);
                showRemoteModeDialog(selectPos);
            }
        });

        formatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmFormatSdCard();
            }
        });

        contentView.findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback the click does nothing at all, not even hiding the panel.
                if (actionCallback != null) {
                    hide();
                    actionCallback.onMoreClick();
                }
            }
        });

    }

    @Override
    public void onConnectStateChanged(ConectState state) {
        // Only INVISIBLE skips the update; a GONE content view is still updated.
        if (contentView.getVisibility() == View.INVISIBLE) {

            return;
        }
        // Three states: no relay shows the remote-controller hints, relay without drone shows the
        // drone-connection hints, and relay with drone shows the connected layout.
        if (!state.isConnectRelay()) { // 未连接中继的情况
            notConnectLayout.setVisibility(View.VISIBLE);
            connectLayout.setVisibility(View.GONE);

            disconnectTitle.setText(R.string.x8_rc_not_connect);
            disconnectIcon.setImageResource(R.drawable.x8_img_rc_not_connected);

            connectTitle.setText(R.string.x8_phone_connect_rc);
            connectHint.setText(R.string.x8_phone_connect_rc_hint);
            connectCheck.setText(R.string.x8_connect_rc_check);
            connectCheckHint.setText(R.string.x8_connect_rc_check_hint);
        } else { //  有连接中继的情况
            if (!state.isConnectDrone() && state.isConnectRelay()) { // 连接中继，但是未连接无人机
                notConnectLayout.setVisibility(View.VISIBLE);
                connectLayout.setVisibility(View.GONE);

                disconnectTitle.setText(R.string.x8_drone_not_connect);
                disconnectIcon.setImageResource(R.drawable.x8_img_drone_not_connect);

                connectTitle.setText(R.string.x8_connnect_drone_step);
                connectHint.setText(R.string.x8_connect_drone_hint);
                connectCheck.setText(R.string.x8_connect_drone_attention);
                connectCheckHint.setText(R.string.x8_connect_drone_attention_hint);
            } else { // 连接到无人机
                notConnectLayout.setVisibility(View.GONE);
                connectLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRelayChanged(boolean connectDevice) {
        // Connecting enables the height bar even when the panel is hidden, but the readiness,
        // error and SD refresh and the lost-action tab run only while the content is VISIBLE.
        // Error codes are refreshed before updateFlightState so its hasErrors check sees the new
        // list.
        if (connectDevice) {
            returnAltitudeBar.setEnabled(true);
            if (contentView.getVisibility() == View.VISIBLE) {
                AutoFcHeart fcHeart = DroneHub.getInstance().getAircraft().getFcHeart();
                refreshErrorCodes();
                updateSdCardInfo();
                updateFlightState(fcHeart);
                disconnectMeasureTab.setEnabled(true); // 可用
            }
        } else {
            showUnconnected();
        }
        // For calls with false, true, true, the three queries run only on the second call; after
        // another false, the next true queries again.
        if (connectDevice && !isShown) { // 刚连接上时查询当前设置
            subscribeAltitude();
            syncMeasureTab();
            queryRemoteMode();
        }
        isShown = connectDevice;
    }

    /**
     * This disables all three controls. On reconnect, onRelayChanged re-enables the
     * lost-action tab and the return altitude bar directly.
     */
    public void showUnconnected() { // 显示没有连接的状态
        // Texts change to their disconnected values; flyPattern, flyTips and the tips layouts keep
        // whatever updateFlightState last set.
        inspectionResult.setText(R.string.x8_fly_status_unconnect);
        inspectionResult.setTextColor(context.getResources().getColor(R.color.x8_error_red));
        returnHeightText.setText(R.string.x8_na);
        sdCardCapacity.setText(R.string.x8_na);
        disconnectMeasureTab.setEnabled(false);
        switchRockersTab.setEnabled(false);
        returnAltitudeBar.setEnabled(false);
    }

    public void syncMeasureTab() {
        // Drone status 0 selects tab 2, status 2 selects tab 1 and any other status selects tab 0.
        // This is the same mapping setLostAction uses, so the tab agrees with the actions the
        // select listener sends.
        CommandSender.getInstance().getLostAction(new ResultCallback<IntStatusAck>() {
            @Override
            public void onResult(CmdResult result, IntStatusAck data) {
                if (result.isSuccess()) {
                    int state = data.getStatus();
                    int tabState = 0;
                    if (state == 0) {
                        tabState = 2;
                    } else if (state == 2) {
                        tabState = 1;
                    }
                    disconnectMeasureTab.setSelect(tabState);
                }
            }
        });
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    @Override
    public void bindView(View rootView) {
        // The layout is inflated without a parent and then added to rootView, which must be a
        // ViewGroup or the cast throws. Every view field the other methods use is assigned in this
        // method.
        contentView = LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.x8d_main_all_setting_drone_info_state, null, false);
        if (contentView.getParent() == null) {
            ((ViewGroup) rootView).addView(contentView);
        }
        disconnectMeasureTab = contentView.findViewById(R.id.th_disconnect_measure);
        inspectionResult = contentView.findViewById(R.id.tv_inspection_result);
        flyPattern = contentView.findViewById(R.id.tv_fly_pattern);
        tipsLayout = contentView.findViewById(R.id.layout_tips);
        signalTipsLayout = contentView.findViewById(R.id.layout_signal_tips);
        flyTips = contentView.findViewById(R.id.tv_fly_tips);
        switchRockersTab = contentView.findViewById(R.id.th_switch_rockers);

        RecyclerView errCodeRecyclerView = contentView.findViewById(R.id.recycler_view_err_code);
        errCodeRecyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        errorCodeAdapter = new ErrorCodeAdapter(rootView.getContext());
        errCodeRecyclerView.setAdapter(errorCodeAdapter);

        returnAltitudeBar = contentView.findViewById(R.id.sb_return_altitude);
        returnHeightText = contentView.findViewById(R.id.tv_return_height);
        // A max of 90 gives the 30 to 120 m range once onProgressChanged adds 30.
        returnAltitudeBar.setMax(90);

        formatButton = contentView.findViewById(R.id.btn_format_sdcard);
        sdCardCapacity = contentView.findViewById(R.id.tv_sd_card_capacity);

        connectLayout = contentView.findViewById(R.id.layout_connect);
        notConnectLayout = contentView.findViewById(R.id.layout_not_connect);

        disconnectTitle = contentView.findViewById(R.id.tv_disconnect_title); // 没有连接标题
        disconnectIcon = contentView.findViewById(R.id.iv_disconnect);

        connectTitle = contentView.findViewById(R.id.tv_connect_title);
        connectHint = contentView.findViewById(R.id.tv_connect_hint);
        connectCheck = contentView.findViewById(R.id.tv_connect_check);
        connectCheckHint = contentView.findViewById(R.id.tv_connect_check_hint);
    }

    public void setLostAction(final int action) { // 设置失控动作
        // Unlike the stick mode, the tab is set from the requested action on success instead of
        // being read back: action 0 selects tab 2, action 2 tab 1 and any other action tab 0. A
        // failure leaves the tab unchanged.
        CommandSender.getInstance().setLostAction(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    int state = 0;
                    if (action == 0) {
                        state = 2;
                    } else if (action == 2) {
                        state = 1;
                    }
                    disconnectMeasureTab.setSelect(state);
                }
            }
        }, action);
    }

    public void setReturnAltitude(final int altitude) { // 设置返航高度
        // On success the height is stored in DroneHub's aircraft model; on failure nothing is
        // reverted, so the bar and text keep the value the user dragged to.
        CommandSender.getInstance().setReturnHeight(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    DroneHub.getInstance().getAircraft().setReturnHeight(altitude);
                }
            }
        }, altitude);
    }
}
