/*
 * Shows live aircraft status in the top-right strip and opens settings from it. Each icon, and the
 * battery ring, forwards a tap to a FlightState listener. The 4G area opens a link-type popup,
 * preceded by a notice dialog until the user opts out. While attached, the view polls the
 * aircraft's avoidance mode through CommandSender and stores it on the aircraft. It redraws the
 * avoidance icon from the aircraft's avoidanceMode listener and posts an EventBus event each time.
 * Battery and signal samples are pushed in by callers, and link and GPS icons are redrawn only
 * when a cached level changes.
 */
package com.briritor.app.x8p.widget;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.briritor.app.x8p.R;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.common.widget.CircleProgressBar;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;

import app.callbacks.FlightState;

import app.signal.FcConnectionState;
import app.signal.GpsSignalLevel;
import app.signal.RcSignalLevel;

import app.dialog2.ConfirmDialog;

import app.control2.CommandSender;
import app.control2.SecondarySender;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import app.ack.AckAvoidingObstaclesMode;
import app.ack.AutoFcBattery;
import app.ack.AutoFcSignalState;
import app.ack.AutoRelayHeart;
import app.ack.AutoRelayLinkType;

import app.image.TimeFormatter;

import app.util2.AppLog;

import app.base.KeyValue;

import app.core2.DroneHub;

import app.data.LampRepository;

/**
 * 信号状态显示控件
 */
public class X8MainTopRightView extends LinearLayout implements View.OnClickListener {

    private TextView modeText;
    private ImageView gpsIcon;
    private ImageView fpvSignalIcon;
    private ImageView handleSignalIcon;
    private ImageView avoidanceIcon;
    private FlightState listener;
    private View layout4g;
    private ImageView droneNetIcon;
    private ImageView phoneNetIcon;
    private TextView voltageText;
    private CircleProgressBar batteryProgress;
    /**
     * Ring text colours resolved in the constructor. They hold 0 only until then.
     */
    private int lowBatteryColor = 0;
    private int midBatteryColor = 0;
    private int highBatteryColor = 0;

    /**
     * Last level drawn for each source. IDEL forces a redraw on the next sample with any other
     * level.
     */
    private GpsSignalLevel gpsSignalLevel = GpsSignalLevel.IDEL;
    private RcSignalLevel rcSignalLevel = RcSignalLevel.IDEL;
    private FcConnectionState fcSignalState = FcConnectionState.IDEL;

    public X8MainTopRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with attachToRoot true, so its views become children of this view
        // and the lookups below can reach them.
        LayoutInflater.from(context).inflate(R.layout.x8s21_main_top_right, this, true);
        modeText = (TextView) findViewById(R.id.x8_iv_top_mode);
        gpsIcon = (ImageView) findViewById(R.id.x8_iv_top_gps);
        fpvSignalIcon = (ImageView) findViewById(R.id.x8_iv_top_fpv_signal);
        handleSignalIcon = (ImageView) findViewById(R.id.x8_iv_top_handle_signal);
        avoidanceIcon = (ImageView) findViewById(R.id.x8_iv_top_avoidance);
        droneNetIcon = (ImageView) findViewById(R.id.iv_drone_4g);
        layout4g = findViewById(R.id.layout_4g);
        phoneNetIcon = (ImageView) findViewById(R.id.iv_phone_net);
        voltageText = (TextView) findViewById(R.id.tv_voltage_time);
        batteryProgress = (CircleProgressBar) findViewById(R.id.custom_progress_battery);

        // Every tappable widget routes to onClick, which picks the action by view id.
        batteryProgress.setOnClickListener(this);
        gpsIcon.setOnClickListener(this);
        fpvSignalIcon.setOnClickListener(this);
        handleSignalIcon.setOnClickListener(this);
        modeText.setOnClickListener(this);
        avoidanceIcon.setOnClickListener(this);
        layout4g.setOnClickListener(this);

        lowBatteryColor = context.getResources().getColor(R.color.x8s21_circle_first_red);
        midBatteryColor = context.getResources().getColor(R.color.x8s21_circle_second_yellow);
        highBatteryColor = context.getResources().getColor(R.color.x8s21_circle_third_green);

        batteryProgress.setTextColor(highBatteryColor);

        // The task is built here but started only in onAttachedToWindow and stopped in
        // onDetachedFromWindow. Each tick asks the aircraft for its avoidance mode.
        delayedTask = PeriodicTask.builder().setPeriod(1.0).setHandlerTask(null, new Runnable() {
            @Override
            public void run() {
                getAvoidanceObstaclesState();
            }
        }).build();

    }


    private PeriodicTask delayedTask;//避障状态定时查询

    private void getAvoidanceObstaclesState() {
        // The reply arrives through the callback, and only a successful one is stored on the
        // aircraft.
        CommandSender.getInstance().getAvoidingObstaclesMode(new ResultCallback<AckAvoidingObstaclesMode>() {
            @Override
            public void onResult(CmdResult cmdResult, AckAvoidingObstaclesMode ackAvoidingObstaclesMode) {
                if (cmdResult.success) {
                    // 定时查询已停止时忽略返回结果
                    if (delayedTask.isStopped()) return;
                    DroneHub.getInstance().getAircraft().setAvoidMode(ackAvoidingObstaclesMode.getAvoidingMode());
                }
            }
        });
    }

    /**
     * Called through avoidanceListener with the aircraft's avoidance mode. Values are 0 for off, 1
     * for brake and 2 for detour.
     */
    private void updateAvoidanceIcon(int mode) {
        // 0x00--关闭，0x01--刹车模式，0x02--绕行模式
        if (mode == 0) {
            avoidanceIcon.setImageResource(R.drawable.x8s21_avoidance_close);
        } else if (mode == 1) {
            avoidanceIcon.setImageResource(R.drawable.x8s21_avoidance_brake_normal);
        } else if (mode == 2) {
            avoidanceIcon.setImageResource(R.drawable.x8s21_avoidance_surround_normal);
        }
        // Any non-zero mode posts TRUE, including one with no icon such as 3. Only 0 posts FALSE.
        if (mode != 0) {
            EventBus.getDefault().post(new KeyValue<>("x8s21_avoidance_state_changed", Boolean.TRUE));
        } else {
            EventBus.getDefault().post(new KeyValue<>("x8s21_avoidance_state_changed", Boolean.FALSE));
        }
    }


    private void showNetworkPopup() {
        // Link types are read once here. The 4G and data-link callbacks send values taken from
        // this snapshot; the auto/manual switch sends the latest ones.
        final AutoRelayLinkType linkType = DroneHub.getInstance().getImageState().getLatest();
        // The popup is built afresh on every open. Its state texts are kept in fields, so
        // setPhoneNetwork can update them while it is shown.
        final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final View popupWindowView = LayoutInflater.from(getContext()).inflate(R.layout.x8s21_popwnd_4g_toggle, null);
        final SwitchButton switch4g = popupWindowView.findViewById(R.id.toggle_4g);
        switch4g.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View v, boolean isSwitchOn) {
                AppLog.info("4gswitch", "on " + isSwitchOn);
                // The handler treats isSwitchOn as the state before the tap. It shows and stores
                // the inverse, and sends FPV link type 1 when the inverse is on and 0 when it is
                // off. So with isSwitchOn false, the switch turns on, true is saved and 1 is sent.
                switch4g.setSwitchState(!isSwitchOn);
                SPStoreManager.getInstance().saveBoolean("x8p_4g_fpv_enhance", !isSwitchOn);
                int currentRCMode = linkType.getDataLinkType();
                // The first argument is 1 in auto mode and 0 otherwise.
                SecondarySender.getInstance().setRelayLinkType(autoMode ? 1 : 0, currentRCMode, isSwitchOn ? 0 : 1, null);
            }
        });
        final SwitchButton button = popupWindowView.findViewById(R.id.swb_auto_manual);
        button.setSwitchState(autoMode);
        button.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View v, boolean isSwitchOn) {
                AppLog.info("sbAuto", "on " + isSwitchOn);
                // Same inversion as the 4G switch: autoMode becomes the inverse of the flag before
                // the command is sent.
                autoMode = !isSwitchOn;
                button.setSwitchState(!isSwitchOn);
                AutoRelayLinkType now = DroneHub.getInstance().getImageState().getLatest();
                SecondarySender.getInstance().setRelayLinkType(autoMode ? 1 : 0, now.getDataLinkType(), now.getFpvLinkType(), null);
            }
        });
        final ToggleButton dataLinkToggle = popupWindowView.findViewById(R.id.toggle_data_type);
        dataLinkToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user presses send a command. The setChecked call below also fires this
                // listener, and this check filters it out.
                if (!buttonView.isPressed()) return;
                byte currentFPVMode = linkType.getFpvLinkType();
                SecondarySender.getInstance().setRelayLinkType(autoMode ? 1 : 0, isChecked ? 1 : 0, currentFPVMode, null);
            }
        });

        // Initial states come from the snapshot, where a link type of 1 means on or checked.
        switch4g.setSwitchState(linkType.getFpvLinkType() == 1);
        dataLinkToggle.setChecked(linkType.getDataLinkType() == 1);

        droneNetStateText = popupWindowView.findViewById(R.id.tv_drone_4g_state);
        phoneNetStateText = popupWindowView.findViewById(R.id.tv_phone_net_state);

        // Fills the phone network text at once from the last value given to setPhoneNetwork.
        updatePhoneNetText(phoneNetConnected);

        // 设置 PopupWindow 的视图内容
        popupWindow.setContentView(popupWindowView);

        // The popup is shown while not focusable, given the immersive full-screen flags, and only
        // then made focusable and updated. This order puts the flags on the content before the
        // popup can take focus.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        // 设置 PopupWindow 的显示位置
        popupWindow.showAtLocation(layout4g, Gravity.TOP | Gravity.END, 60, 100);
        popupWindow.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    private TextView droneNetStateText;
    private TextView phoneNetStateText;
    private boolean phoneNetConnected;
    private boolean autoMode;
    /**
     * Kept in a final field so the same instance is added on attach and removed on detach.
     */
    private final LampRepository.AvoidanceConsumer avoidanceListener = mode -> updateAvoidanceIcon(mode);

    private void showLayout4gTips() {
        // Once the user has opted out of the notice, the popup opens directly.
        if (SPStoreManager.getInstance().getBoolean("x8p_4g_no_enhance_tips")) {
            showNetworkPopup();
            return;
        }

        ConfirmDialog noticeDialog = new ConfirmDialog(getContext());
        noticeDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(boolean isNoTips) {
                // The opt-out flag is saved as given on every confirm, and then the popup opens.
                SPStoreManager.getInstance().saveBoolean("x8p_4g_no_enhance_tips", isNoTips);
                showNetworkPopup();
            }
        });
        noticeDialog.show();
        noticeDialog.setTitle(R.string.x8_use_4g_notice);
        noticeDialog.setMessageText(R.string.x8_use_4g_hint);
    }

    private void updatePhoneNetText(boolean hasNetwork) {
        // Null until the popup has been opened once.
        if (phoneNetStateText != null) {
            if (hasNetwork) {
                phoneNetStateText.setText(R.string.x8_phone_has_network);
                // Opaque white when connected, opaque red when not.
                phoneNetStateText.setTextColor(0xFFFFFFFF);
            } else {
                phoneNetStateText.setText(R.string.x8_phone_no_network);
                phoneNetStateText.setTextColor(0xFFFF0000);
            }
        }
    }

    /**
     * Blanks the texts and the battery ring, and clears the cached levels to IDEL so the next
     * differing level redraws its icon. The avoidance and network icons keep their current images.
     */
    public void reset(){
        // 更新UI显示
        // 状态文本
        modeText.setText(R.string.x8_na);
        voltageText.setText(R.string.x8_na);

        // 电池进度条
        batteryProgress.setTextColor(Color.GRAY);
        batteryProgress.setText("--");
        batteryProgress.setProgress(0.0F);

        // RC信号状态重置
        fcSignalState = FcConnectionState.IDEL;
        // GPS信号状态重置
        gpsSignalLevel = GpsSignalLevel.IDEL;
        // 无人机收发端的信号状态重置
        rcSignalLevel = RcSignalLevel.IDEL;
        // 信号图标
        fpvSignalIcon.setImageResource(R.drawable.x8s21_fpv_signal_disabled);
        handleSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_disconnect);
        gpsIcon.setImageResource(R.drawable.x8s21_gps_signal_disabled);

    }

    public void setPhoneNetwork(boolean isPhoneNetConnected) {
        // The value is remembered so a popup opened later starts with this state.
        phoneNetConnected = isPhoneNetConnected;
        updatePhoneNetText(isPhoneNetConnected);
        if (isPhoneNetConnected) {
            phoneNetIcon.setImageResource(R.drawable.x8_phone_net_normal);
        } else {
            phoneNetIcon.setImageResource(R.drawable.x8_phone_net_none);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal and stop in onDetachedFromWindow, so polling and redraws run
        // only while the view is attached.
        DroneHub.getInstance().getAircraft().avoidanceMode.addListener(avoidanceListener);
        delayedTask.start();
    }

    @Override
    public void onClick(View view) {
        // Without a listener every tap is ignored, the 4G area included.
        if (listener == null) return;
        int viewid = view.getId();

        if (viewid == R.id.x8_iv_top_gps) {
            listener.onCalibration();
        } else if (viewid == R.id.x8_iv_top_fpv_signal) {
            listener.onChannelSettings();
        } else if (viewid == R.id.custom_progress_battery) {
            listener.onBatterySettings();
        } else if (viewid == R.id.x8_iv_top_mode) {
            listener.onFlightSettings();
        } else if (viewid == R.id.x8_iv_top_handle_signal) {
            listener.onRcSettings();
        } else if (viewid == R.id.x8_iv_top_avoidance) {
            listener.onSafetySettings();
        } else if (viewid == R.id.layout_4g) {
            showLayout4gTips();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DroneHub.getInstance().getAircraft().avoidanceMode.removeListener(avoidanceListener);
        delayedTask.stop();
        // This runs after the listener is removed, so this view's avoidance icon keeps its last
        // mode.
        DroneHub.getInstance().getAircraft().avoidanceMode.setValue(0x00);
    }

    /**
     * 更新战机电池信息
     */
    public void setFcBattery(AutoFcBattery battery) {
        int progress = battery.getRemainPercentage();
        // A value equal to this threshold is still yellow. With a threshold of 30, 30 is yellow
        // and 31 is green, and 15 or less is red.
        int followLanding = DroneHub.getInstance().getAircraft().getLowPower();
        if (progress <= 15){
            batteryProgress.setTextColor(lowBatteryColor);//设置为红色
        }else if (progress <= followLanding){
            batteryProgress.setTextColor(midBatteryColor);//设置为黄色
        }else {
            batteryProgress.setTextColor(highBatteryColor);//设置为绿色
        }
        String remainingTime = TimeFormatter.formatSeconds(battery.getRemainingTime());
        // Two lines of text: the formatted total voltage followed by V, then the formatted
        // remaining time.
        voltageText.setText(battery.formatTotalVoltage() + "V\n" + remainingTime);
        batteryProgress.setText(String.valueOf(progress));
        batteryProgress.setProgress(progress);
    }

    public void setFcSignal(AutoFcSignalState info) {
        // Nothing is updated, not even the satellite count, while the aircraft is disconnected or
        // the power state has no relay signal info.
        if (!DroneHub.getInstance().getAircraft().isConnected()) return;
        AutoRelayHeart relayHeart = DroneHub.getInstance().getPowerState().getSignalInfo();
        if (relayHeart == null) return;

        boolean changedRc = false;
        boolean changedFc = false;
        // The relay level is read from the power state here, not passed in through setRelayHeart.
        if (relayHeart.getLevel() != rcSignalLevel) {
            changedRc = true;
        }
        if (changedRc) {
            rcSignalLevel = relayHeart.getLevel();
        }

        if (fcSignalState != info.getRfSignalLevel()) {
            changedFc = true;
        }
        if (changedFc) {
            fcSignalState = info.getRfSignalLevel();
        }

        // The icon is redrawn when either level changed. The ordinal sum maps 6 to signal_1, and
        // so on down to 2 for signal_5, with any other sum giving signal_0. For example, ordinals
        // 4 and 2 give signal_1.
        if (changedRc || changedFc) {
            int signalLevel = rcSignalLevel.ordinal() + fcSignalState.ordinal();
            switch (signalLevel) {
                case 6:
                    handleSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_1);
                    break;
                case 5:
                    handleSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_2);
                    break;
                case 4:
                    handleSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_3);
                    break;
                case 3:
                    handleSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_4);
                    break;
                case 2:
                    handleSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_5);
                    break;
                default:
                    handleSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_0);
                    break;
            }
        }

        // The satellite count is written on every sample, even when the GPS level is unchanged.
        modeText.setText(String.valueOf(info.getSatelliteNumber()));
        if (gpsSignalLevel != info.getGpsSignalLevel()) {
            gpsSignalLevel = info.getGpsSignalLevel();
            // IDEL, or any level without a case, keeps the previous GPS icon. So after reset, the
            // disabled icon stays until a STRONG, MIDDLE or LOW level arrives.
            switch (gpsSignalLevel) {
                case STRONG:
                    gpsIcon.setImageResource(R.drawable.x8s21_gps_signal_strong);
                    break;
                case LOW:
                    gpsIcon.setImageResource(R.drawable.x8s21_gps_signal_weak);
                    break;
                case MIDDLE:
                    gpsIcon.setImageResource(R.drawable.x8s21_gps_signal_middle);
                    break;
                default:
                    break;
            }
        }
    }

    public void setListener(FlightState listener) {
        this.listener = listener;
    }

    /**
     * Relay levels reach this view through setFcSignal, which reads them from the power state.
     */
    public void setRelayHeart(AutoRelayHeart info) {
    }
}
