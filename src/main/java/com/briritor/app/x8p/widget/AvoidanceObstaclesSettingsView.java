/*
 * Settings panel for obstacle avoidance: a two-tab selector plus radar-display and alert-sound
 * switches. The tabs follow the aircraft's avoidance mode, which applyAvoidanceMode applies on
 * attach and on every change reported by the registered observer. Picking tab 0 asks for
 * confirmation and then may switch flight mode before requesting obstacle setting 1; picking tab 1
 * requests obstacle setting 0 directly. Switch changes are saved to shared preferences and posted
 * on the EventBus for other views.
 */
package com.briritor.app.x8p.widget;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;
import com.briritor.widget.X8ToastUtil;

import app.base.KeyValue;
import app.callback.CmdResult;
import app.control2.CommandSender;
import app.control2.ExtendedSender;
import app.core.AppContextHolder;
import app.core2.DroneHub;
import app.util2.AppLog;

import app.data.LampRepository;


/**
 * 避障设置
 *
 */
public class AvoidanceObstaclesSettingsView extends FrameLayout {

    public AvoidanceObstaclesSettingsView(Context context) {
        super(context);
        initView(context);
    }

    public AvoidanceObstaclesSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private ImageView backButton;
    private X8TabHost tabHost;

    private ImageView stateImage;
    private ImageView hintImage;

    /**
     * 避障模式：0 关闭，1 刹停，2 绕行
     */
    private int avoidanceMode;

    private SwitchButton radarSwitch;
    private SwitchButton soundSwitch;

    private ActionListener listener;

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.x8s21_main_fc_avoidance_setting, this, true);
        backButton = rootView.findViewById(R.id.img_return);
        tabHost = rootView.findViewById(R.id.th_avoidance_action);
        radarSwitch = rootView.findViewById(R.id.swb_show_radar);
        soundSwitch = rootView.findViewById(R.id.swb_toggle_sound);

        stateImage = rootView.findViewById(R.id.img_avoid_state);
        hintImage = rootView.findViewById(R.id.iv_avoid_pic);

        backButton.setOnClickListener(this::onReturnClicked);

        tabHost.setOnSelectListener((select, text, position) -> onActionSelected(context, select, text, position));
        radarSwitch.setOnSwitchListener(this::onRadarSwitched);
        soundSwitch.setOnSwitchListener(this::onSoundSwitched);


        // Both switches default to on when nothing has been saved.
        radarSwitch.setSwitchState(SPStoreManager.getInstance().getBoolean("x8s21_show_radar", true));
        soundSwitch.setSwitchState(SPStoreManager.getInstance().getBoolean("x8s21_avoidance_sound_switch", true));
    }

    private void onReturnClicked(View v) {
        if (listener != null) {
            listener.onBack();
        }
    }

    /**
     * select is the newly picked tab and position the one shown before; position is used to put
     * the tab back when the change is refused or cancelled.
     */
    private void onActionSelected(Context context, int select, String text, int position) {
        if (position == select) {
            return;
        }
        if (select == 0) {
            // With columnCount 5 the tab is reset right away, and sport mode stops the change with
            // a toast before any dialog opens.
            if (AppContextHolder.columnCount == 5) {
                tabHost.setSelect(position);
                if (DroneHub.getInstance().getAircraft().isSportMode()) {
                    X8ToastUtil.showToast(context, R.string.x8s21_avoid_not_support_sport, Toast.LENGTH_SHORT);
                    return;
                }
            }
            showBrakeStopDialog(position);
        } else {
            enableAvoidance();
        }
    }

    /**
     * isOn is the state before the tap, so the switch, the saved value and the event all use its
     * inverse. The radar event is true only when avoidance is not off (mode 0) and the switch is
     * turning on; otherwise false.
     */
    private void onRadarSwitched(View view, boolean isOn) {
        AppLog.info("AvoidanceObstaclesSettingsView", "ON:" + isOn);
        radarSwitch.setSwitchState(!isOn);
        if (avoidanceMode != 0 && !isOn) {
            EventBus.getDefault().post(new KeyValue<>("x8s21_toggle_show_radar", true));
        } else {
            EventBus.getDefault().post(new KeyValue<>("x8s21_toggle_show_radar", false));
        }
        SPStoreManager.getInstance().saveBoolean("x8s21_show_radar", !isOn);
    }

    /**
     * Left button, cancel and dismiss all restore the previous tab; only the right button starts
     * the mode change, whose command callbacks then set the final tab.
     */
    private void showBrakeStopDialog(int position) {
        Context context = getContext();

        String dialogTitle = context.getString(R.string.x8s21_avoid_brake_stop);
        String dialogContent = context.getString(R.string.x8s21_avoid_brake_stop_tips);
        CustomDoubleDialog dialog = new CustomDoubleDialog(getContext(), dialogTitle, dialogContent, new CustomDoubleDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                tabHost.setSelect(position);
            }

            @Override
            public void onRightClick() {
                switchToNormalMode();
            }
        });
        dialog.setOnCancelListener(dialogInterface -> onCancelBrakeDialog(position, dialogInterface));
        dialog.setOnDismissListener(dialogInterface -> onDismissBrakeDialog(position, dialogInterface));
        dialog.show();
    }

    private void onCancelBrakeDialog(int position, DialogInterface dialog) {
        tabHost.setSelect(position);
    }

    private void onDismissBrakeDialog(int position, DialogInterface dialog) {
        tabHost.setSelect(position);
    }

    /**
     * As with the radar switch, the stored and posted value is the inverse of the reported state.
     */
    private void onSoundSwitched(View view, boolean isOn) {
        soundSwitch.setSwitchState(!isOn);
        SPStoreManager.getInstance().saveBoolean("x8s21_avoidance_sound_switch", !isOn);
        EventBus.getDefault().post(new KeyValue<>("x8s21_toggle_avoidance_sound", !isOn));
    }

    /**
     * Sends obstacle setting 0 and notifies the extended sender at once, without waiting for the
     * reply; tab 1 and the toast follow only on success.
     */
    private void enableAvoidance() {
        CommandSender.getInstance().requestObstacleSet(0, this::onCloseAvoidanceResult);
        ExtendedSender.getInstance().notifyAvoidanceClosed(null);
    }

    private void onCloseAvoidanceResult(CmdResult result, Object args) {
        AppLog.info("AvoidanceObstaclesSettingsView", "关闭避障返回：" + result);
        if (result.success) {
            tabHost.setSelect(1);
            X8ToastUtil.showToast(getContext(), R.string.x8s21_close_avoidance_tips, Toast.LENGTH_SHORT);
        }
    }

    private void queryAvoidanceState() {
        CommandSender.getInstance().requestObstacleSet(1, this::onOpenAvoidanceResult);
    }

    /**
     * Reply to obstacle setting 1: success selects tab 0, failure falls back to tab 1.
     */
    private void onOpenAvoidanceResult(CmdResult result, Object args) {
        AppLog.info("AvoidanceObstaclesSettingsView", "打开避障返回：" + result);
        if (result.success) {
            tabHost.setSelect(0);
        } else {
            tabHost.setSelect(1);
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public interface ActionListener {
        void onBack();
    }

    /**
     * The current mode is applied before registering, so the panel is correct even if no change
     * arrives later.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyAvoidanceMode(DroneHub.getInstance().getAircraft().getAvoidanceMode());
        DroneHub.getInstance().getAircraft().avoidanceModeObservers.register(obstacleCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering with the same final callback instance stops updates from reaching a
        // detached view.
        DroneHub.getInstance().getAircraft().avoidanceModeObservers.unregister(obstacleCallback);
    }

    private final LampRepository.AvoidanceConsumer obstacleCallback = mode -> applyAvoidanceMode(mode);


    /**
     * Mode 0 selects tab 1 and mode 1 selects tab 0; mode 2 only changes the images and leaves the
     * tab as it is. Other values change nothing visible but are still stored.
     */
    private void applyAvoidanceMode(int mode) {
        if (mode == 0) {
            stateImage.setImageResource(R.drawable.x8s21_ic_avoidance_close);
            hintImage.setImageResource(R.drawable.x8s21_ic_avoidance_close_hint);
            tabHost.setSelect(1);
        } else if (mode == 1) {
            stateImage.setImageResource(R.drawable.x8s21_ic_avoidance_brake_stop);
            hintImage.setImageResource(R.drawable.x8s21_ic_avoidance_brake_stop_hint);
            tabHost.setSelect(0);
        } else if (mode == 2){
            stateImage.setImageResource(R.drawable.x8s21_ic_avoidance_surround);
            hintImage.setImageResource(R.drawable.x8s21_ic_avoidance_surround_hint);
        }

        avoidanceMode = mode;
    }
    private void onNormalModeResult(CmdResult result, Object args) {
        AppLog.info("AvoidanceObstaclesSettingsView", "切换到普通档=>" + result.success);
        if (result.success) {
            queryAvoidanceState();
        }
    }
    /**
     * In sport mode, setFlyMode(8, 0) is sent first and obstacle setting 1 is requested only after
     * it succeeds. The enabled notice is sent at once in both branches, before any reply.
     */
    private void switchToNormalMode() {
        if (DroneHub.getInstance().getAircraft().isSportMode()) {
            CommandSender.getInstance().setFlyMode(8, 0, this::onNormalModeResult);
        } else {
            queryAvoidanceState();
        }
        ExtendedSender.getInstance().notifyAvoidanceEnabled(null);
    }
    /**
     * Only the tabs and the radar switch are toggled; the sound switch stays usable.
     */
    public void setEnable(boolean enable) {
        tabHost.setEnabled(enable);
        radarSwitch.setEnabled(enable);

    }

    public void setRadarOn(boolean isOn) {
        radarSwitch.setSwitchState(isOn);
    }
}
