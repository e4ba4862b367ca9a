/*
 * Shows live aircraft telemetry on the top-right bar and routes taps either to a
 * MainTopBarListener or, for the 4G group, to a popup that changes the relay link mode. Callers
 * push battery, GPS, remote-link and phone-network values, while 4G state is read from DroneHub's
 * image state each time set4gAvailable(true) runs. Obstacle avoidance runs as a loop while the
 * view is attached: pollTask queries the avoidance mode each period, the reply goes to the
 * aircraft through setAvoidanceMode, and avoidanceListener, registered on avoidanceMode, repaints
 * the icon and posts an EventBus event. Detaching stops the poll, unregisters the listener and
 * sets avoidanceMode back to 0.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.common.widget.CircleProgressBar;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;

import app.ack.AckAvoidingObstaclesMode;
import app.ack.AutoFcBattery;
import app.ack.AutoFcRelayInfo;
import app.ack.AutoFcSignalState;
import app.ack.AutoRelayHeart;
import app.ack.AutoRelayLinkType;
import app.base.KeyValue;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.command.FirmwareUpgrader;
import app.connect.FourGConnectManager;
import app.control2.CommandSender;
import app.control2.SecondarySender;
import app.core.AppConfig;
import app.core2.DroneHub;
import app.dialog2.ConfirmDialog;
import app.geo.TimeFormatter;
import app.data.LampRepository;
import app.signal.FcConnectionState;
import app.signal.GpsSignalLevel;
import app.signal.RcSignalLevel;
import app.ui.panel.MainTopBarListener;
import app.util2.AppLog;

public class X8MainTopRightView extends LinearLayout implements View.OnClickListener {
    private CircleProgressBar batteryBar;
    private TextView voltageText;
    private TextView modeText;
    private TextView text4g;
    private ImageView gpsIcon;
    /**
     * Last GPS level drawn; setFcSignal repaints the icon only when an incoming level differs from
     * it.
     */
    private GpsSignalLevel gpsSignalLevel = GpsSignalLevel.IDEL;
    private View layoutAvoidance;
    private ImageView fpvSignalIcon;
    private RcSignalLevel linkState = RcSignalLevel.IDEL;
    private ImageView remoteSignalIcon;
    private FcConnectionState avoidanceState = FcConnectionState.IDEL;
    private int redColor = 0;
    private int yellowColor = 0;
    private int greenColor = 0;
    /**
     * Built on the first 4G tap and then reused. The popup views below (switch4g, modeTabHost,
     * cannotCloseHint, loadingBar, droneStateText and phoneStateText) stay null until then, which
     * is why the update methods null-check them.
     */
    private PopupWindow popup;

    private ImageView avoidanceIcon;

    private MainTopBarListener listener;
    private ImageView drone4gIcon;
    private ImageView phoneNetIcon;
    private TextView droneStateText, phoneStateText;
    /**
     * Created only in showEnhanceTips and never cleared, so the enhance notice appears at most
     * once for each view instance.
     */
    private ConfirmDialog noticeDialog;

    private View layout4g;
    private SwitchButton switch4g;
    private X8TabHost modeTabHost;
    private TextView cannotCloseHint;
    private ProgressBar loadingBar;
    /**
     * Cached so that show4gPopup can paint the phone state text on a popup built after the last
     * updatePhoneNetwork call.
     */
    private boolean phoneNetworkOn;

    private final FirmwareUpgrader displayModel = new FirmwareUpgrader();

    /**
     * Started in onAttachedToWindow and stopped in onDetachedFromWindow;
     * getAvoidanceObstaclesState also reads its stopped state.
     */
    private final PeriodicTask pollTask;

    /**
     * Held in a field so the same listener object goes to both addObserver and removeObserver.
     * Writing this::onAvoidanceStateChanged at each call site can create two distinct objects, and
     * the observer would then stay registered.
     */
    private final LampRepository.AvoidanceConsumer avoidanceListener = this::onAvoidanceStateChanged;


    public X8MainTopRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.x8d_main_top_right, this, true);
        modeText = (TextView) findViewById(R.id.x8_iv_top_mode);
        gpsIcon = (ImageView) findViewById(R.id.x8_iv_top_gps);
        fpvSignalIcon = (ImageView) findViewById(R.id.x8_iv_top_fpv_signal);
        remoteSignalIcon = (ImageView) findViewById(R.id.x8_iv_top_handle_signal);
        avoidanceIcon = (ImageView) findViewById(R.id.x8_iv_top_avoidance);
        drone4gIcon = (ImageView) findViewById(R.id.iv_drone_4g);
        phoneNetIcon = (ImageView) findViewById(R.id.iv_phone_net);
        layout4g = findViewById(R.id.layout_4g);
        text4g = (TextView) findViewById(R.id.tv_4g);
        layoutAvoidance = findViewById(R.id.layout_avoidance);
        // The avoidance group is shown only for the X8V model and hidden for every other model.
        if (AppConfig.currentModel == AppConfig.AircraftModel.X8V) {
            layoutAvoidance.setVisibility(VISIBLE);
        } else {
            layoutAvoidance.setVisibility(GONE);
        }
        voltageText = (TextView) findViewById(R.id.tv_voltage_time);
        batteryBar = (CircleProgressBar) findViewById(R.id.custom_progress_battery);
        // Every tappable widget shares this view as its click handler, and onClick dispatches by
        // view id.
        batteryBar.setOnClickListener(this);
        gpsIcon.setOnClickListener(this);
        fpvSignalIcon.setOnClickListener(this);
        remoteSignalIcon.setOnClickListener(this);
        modeText.setOnClickListener(this);
        avoidanceIcon.setOnClickListener(this);
        layout4g.setOnClickListener(this);
        redColor = context.getResources().getColor(R.color.x8s21_circle_first_red);
        yellowColor = context.getResources().getColor(R.color.x8s21_circle_second_yellow);
        greenColor = context.getResources().getColor(R.color.x8s21_circle_third_green);
        batteryBar.setTextColor(greenColor);

        // 定时查询避障状态
        pollTask = PeriodicTask.builder()
                .setPeriod(1.0)
                .setHandlerTask(null, new Runnable() {
                    @Override
                    public void run() {
                        // Each tick sends one avoidance-mode query, and the reply is handled
                        // asynchronously in getAvoidanceObstaclesState.
                        getAvoidanceObstaclesState();
                    }
                })
                .build();
    }

    /**
     * 获取避障状态
     */
    private void getAvoidanceObstaclesState() {
        // Failed results are dropped, so the mode keeps its last value until a later query
        // succeeds.
        CommandSender.getInstance().getAvoidingObstaclesMode(new ResultCallback<AckAvoidingObstaclesMode>() {
            @Override
            public void onResult(CmdResult result, AckAvoidingObstaclesMode data) {
                if (result.success) {
                    // A reply can arrive after onDetachedFromWindow has stopped the task and set
                    // avoidanceMode to 0. Checking isStopped keeps that late reply from writing a
                    // stale mode back.
                    if (!pollTask.isStopped()) {
                        DroneHub.getInstance().getAircraft().setAvoidanceMode(data.getAvoidingMode());
                    }
                }
            }
        });
    }

    /**
     * 避障状态改变
     */
    private void onAvoidanceStateChanged(int state) {
        // Modes 0, 1 and 2 select the closed, brake and surround icons. Any other value keeps the
        // current icon but still counts as enabled in the event below.
        if (state == 0) {
            avoidanceIcon.setImageResource(R.drawable.x8s21_avoidance_close);
        } else if (state == 1) {
            avoidanceIcon.setImageResource(R.drawable.x8s21_avoidance_brake_normal);
        } else if (state == 2) {
            avoidanceIcon.setImageResource(R.drawable.x8s21_avoidance_surround_normal);
        }
        // Any nonzero state posts true under the x8d_avoidance_state_changed key, and 0 posts
        // false. For example, state 3 leaves the icon alone but posts true.
        if (state != 0) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new KeyValue<>("x8d_avoidance_state_changed", true));
        } else {
            org.greenrobot.eventbus.EventBus.getDefault().post(new KeyValue<>("x8d_avoidance_state_changed", false));
        }
    }

    /**
     * 显示4g弹窗提示
     */
    private void show4gPopup() {
        // Read on every tap so that the switch below reflects the link mode at the moment the
        // popup opens.
        AutoRelayLinkType linkTypeMsg = DroneHub.getInstance().getImageState().getRelayLinkType();
        // The popup and its listeners are built only once; later taps just refresh its state and
        // show it again.
        if (popup == null) {
            popup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.x8d_popwnd_4g_toggle, null);
            switch4g = contentView.findViewById(R.id.toggle_4g);
            switch4g.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
                @Override
                public void onSwitch(View view, boolean on) {
                    AppLog.info("4gswitch", "on " + on);
                    // The switch is flipped straight back, so the tap itself does not change what
                    // it shows; the next show4gPopup sets it from the reported link mode.
                    switch4g.setSwitchState(!on);
                    // on=true sends link type 0. on=false sends 1 and swaps the switch for the
                    // loading bar, and update4gState swaps them back once the P2P status is 3 and
                    // the data link type is not 1.
                    final int targetValue = on ? 0 : 1;
                    SecondarySender.getInstance().setRelayLinkType(targetValue, 0, 0, null);
                    if (!on) {
                        // 开启4g 显示加载动画
                        switch4g.setVisibility(INVISIBLE);
                        loadingBar.setVisibility(VISIBLE);
                        showEnhanceTips();
                    }
                }
            });
            modeTabHost = contentView.findViewById(R.id.th_4g_mode);
            modeTabHost.setOnSelectListener(new X8TabHost.OnSelectListener() {
                @Override
                public void onSelect(int currentId, String title, int oldId) {
                    // Selecting the tab that is already current sends nothing.
                    if (currentId == oldId) {
                        return;
                    }
                    // Tab 0 sends (0,0,0), tab 1 sends (1,0,0) and tab 2 sends (2,1,1); any other
                    // id sends nothing.
                    switch (currentId) {
                        case 0:
                            SecondarySender.getInstance().setRelayLinkType(0, 0, 0, null);
                            break;
                        case 1:
                            SecondarySender.getInstance().setRelayLinkType(1, 0, 0, null);
                            break;
                        case 2:
                            SecondarySender.getInstance().setRelayLinkType(2, 1, 1, null);
                            break;
                    }
                }
            });
            cannotCloseHint = contentView.findViewById(R.id.tv_can_not_close_hint);
            loadingBar = contentView.findViewById(R.id.progress_loading);
            droneStateText = contentView.findViewById(R.id.tv_drone_4g_state);
            phoneStateText = contentView.findViewById(R.id.tv_phone_net_state);

            popup.setContentView(contentView);
            popup.setFocusable(false);
            popup.setOutsideTouchable(true);
        }
        // Link mode 1 shows the switch as on; 0 or any other mode shows it as off.
        boolean on = linkTypeMsg.getLinkMode() == 0x01;
        switch4g.setSwitchState(on);
        // phoneStateText may have only just been created, so the cached network flag is applied
        // here.
        updatePhoneNetState(phoneNetworkOn);
        // Anchored to the top-end of the window that holds layout4g, offset by 68 and 100 pixels.
        popup.showAtLocation(layout4g, Gravity.TOP | Gravity.END, 68, 100);
        // Applies the immersive fullscreen flags to the popup's content, which hides the
        // navigation and status bars for it.
        popup.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // 获取焦点否则 无法触发点击外部消失
        popup.setFocusable(true);
        // 刷新popup
        popup.update();
    }

    /**
     * 开启增强网络提示
     */
    private void showEnhanceTips() {
        // Skipped once a confirm with the checkbox ticked has saved true under
        // x8d_4g_no_enhance_tips.
        if (SPStoreManager.getInstance().getBoolean("x8d_4g_no_enhance_tips")) {
            return;
        }
        // update4gState calls this on every refresh that reports link mode 1, so this guard keeps
        // it to a single dialog.
        if (noticeDialog != null) {
            return;
        }
        noticeDialog = new ConfirmDialog(getContext());
        noticeDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(boolean checkBox) {
                // The checkbox state is saved as given, so a confirm with the box unticked leaves
                // the notice allowed for later view instances.
                SPStoreManager.getInstance().saveBoolean("x8d_4g_no_enhance_tips", checkBox);
            }
        });
        noticeDialog.show();
        noticeDialog.setTitle(R.string.x8_use_4g_notice);
        noticeDialog.setMessageText(R.string.x8_4g_open_hint);
        noticeDialog.setSureText(R.string.x8_custom_dialog_commit);
    }

    /**
     * 设置4g文字颜色
     */
    private void setStateColor(int color) {
        // droneStateText exists only after the popup is built, while text4g sits in the bar and is
        // coloured unconditionally.
        if (droneStateText != null) {
            droneStateText.setTextColor(color);
        }
        text4g.setTextColor(color);
    }

    private void update4gState() {
        // Nothing changes until a link type has been reported.
        AutoRelayLinkType linkTypeMsg = DroneHub.getInstance().getImageState().getRelayLinkType();
        if (linkTypeMsg == null) {
            return;
        }

        // Used when no signal band applies, and forced back below when the P2P status is not 3.
        int p4gRes = R.string.x8s21_not_opened;
        float rsrp = linkTypeMsg.getRsrp();
        float rsrq = linkTypeMsg.getRsrq();

        // The bands are tested as bad, then weak, then strong, so the worse reading wins. rsrp -70
        // with rsrq -15 is weak, and rsrp -105 is bad whatever rsrq is.
        boolean bad = rsrp <= -100 || rsrq <= -17.5;
        boolean weak = (rsrp > -100 && rsrp < -80) || (rsrq > -17.5 && rsrq <= -12.5);
        boolean welloff = rsrp > -80 || rsrq > -12.5;

        if (bad) {
            p4gRes = R.string.x8_drone_4g_signal_bad;
            setStateColor(Color.RED);
            drone4gIcon.setImageResource(R.drawable.x8_drone_4g_bad);
        } else if (weak) {
            p4gRes = R.string.x8_drone_4g_signal_weak;
            setStateColor(yellowColor);
            drone4gIcon.setImageResource(R.drawable.x8_drone_4g_weak);
        } else if (welloff) {
            p4gRes = R.string.x8_drone_4g_signal_strong;
            setStateColor(Color.WHITE);
            drone4gIcon.setImageResource(R.drawable.x8_drone_4g_strong);
        }

        // P2P status 0 hides the 4G group and closes the popup if it is open.
        if (linkTypeMsg.getP2pLinkStatus() == 0) {
            layout4g.setVisibility(GONE);
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        } else {
            layout4g.setVisibility(VISIBLE);
        }

        // Link mode 0 shows the disabled icon, and mode 1 triggers the one-time enhance notice.
        if (linkTypeMsg.getLinkMode() == 0) {
            // 关闭4g显示图标
            drone4gIcon.setImageResource(R.drawable.x8_4g_not_enable);
        } else if (linkTypeMsg.getLinkMode() == 1) {
            showEnhanceTips();
        }

        // This runs after the mode check, so a P2P status other than 3 replaces even the disabled
        // icon with the no-network look and red text.
        if (linkTypeMsg.getP2pLinkStatus() != 3) {
            drone4gIcon.setImageResource(R.drawable.x8_phone_net_none);
            text4g.setTextColor(Color.RED);
            p4gRes = R.string.x8s21_not_opened;
        }
        // A nonzero quality adds a band suffix to the popup text. For example, a weak signal with
        // quality 3 gives the weak string followed by (B3), while quality 0 leaves the previous
        // text in place.
        if (linkTypeMsg.getLinkQuality() != 0) {
            String p4g = getContext().getString(p4gRes) + String.format("(B%s)", linkTypeMsg.getLinkQuality());
            if (droneStateText != null) {
                droneStateText.setText(p4g);
            }
        }

        // Data link type 1 locks the switch and the mode tabs and shows the cannot-close hint.
        // switch4g also serves as the sign that all the popup views exist, because they are
        // assigned in the same build block.
        if (linkTypeMsg.getDataLinkType() == 1) {
            // 禁止关闭4g
            if (switch4g != null) {
                switch4g.setEnabled(false);
                cannotCloseHint.setVisibility(VISIBLE);
                modeTabHost.setEnabled(false);
            }
        } else {
            if (switch4g != null) {
                // Otherwise the controls can be used only while FourGConnectManager reports a
                // connection.
                switch4g.setEnabled(FourGConnectManager.getInstance().isConnected());
                modeTabHost.setEnabled(FourGConnectManager.getInstance().isConnected());
                cannotCloseHint.setVisibility(INVISIBLE);
                // P2P status 3 ends the loading state that turning the switch started.
                if (linkTypeMsg.getP2pLinkStatus() == 3) {
                    switch4g.setVisibility(VISIBLE);
                    loadingBar.setVisibility(INVISIBLE);
                }
            }
        }

        if (modeTabHost != null) {
            // The selected tab index follows the link mode, and the onSelect guard ignores a
            // selection equal to the current one.
            modeTabHost.setSelect(linkTypeMsg.getLinkMode());
        }
    }

    /**
     * Does nothing before the popup exists; show4gPopup reapplies phoneNetworkOn when the popup
     * opens.
     */
    private void updatePhoneNetState(boolean flag) {
        if (phoneStateText != null) {
            if (flag) {
                phoneStateText.setText(R.string.x8_phone_has_network);
                phoneStateText.setTextColor(Color.WHITE);
            } else {
                phoneStateText.setText(R.string.x8_phone_no_network);
                phoneStateText.setTextColor(Color.RED);
            }
        }
    }

    /**
     * Restores the placeholders and clears the cached levels, so the next STRONG, MIDDLE or LOW
     * sample redraws the GPS icon; the remote icon is set to level 0.
     */
    public void reset() {
        modeText.setText(R.string.x8_na);
        voltageText.setText(R.string.x8_na);
        batteryBar.setTextColor(Color.GRAY);
        batteryBar.setText("--");
        batteryBar.setProgress(0);
        avoidanceState = FcConnectionState.IDEL;
        gpsSignalLevel = GpsSignalLevel.IDEL;
        linkState = RcSignalLevel.IDEL;
        fpvSignalIcon.setImageResource(R.drawable.x8s21_fpv_signal_disabled);
        remoteSignalIcon.setImageLevel(0);
        gpsIcon.setImageResource(R.drawable.x8s21_gps_signal_disabled);
    }

    /**
     * 更新遥控信号
     */
    public void updateRemoteSignal(AutoFcRelayInfo relayInfo) {
        // In AppConfig.testMode the remote icon is fixed at level 6. Otherwise positive rate
        // levels are drawn as they are, and zero or negative falls back to level 1.
        if (AppConfig.testMode) {
            remoteSignalIcon.setImageLevel(6);
        } else {
            int rateLevel = relayInfo.getRateLevel();
            if (rateLevel > 0) {
                remoteSignalIcon.setImageLevel(rateLevel);
            } else {
                remoteSignalIcon.setImageLevel(1);
            }
        }
    }

    /**
     * 更新手机网络
     */
    public void updatePhoneNetwork(boolean online) {
        // Cached for popups that open later.
        phoneNetworkOn = online;
        updatePhoneNetState(online);
        if (online) {
            phoneNetIcon.setImageResource(R.drawable.x8_phone_net_normal);
        } else {
            phoneNetIcon.setImageResource(R.drawable.x8_phone_net_none);
        }
    }

    /**
     * true re-reads the 4G state, which then sets visibility from the P2P status. false greys the
     * text, hides the group and dismisses the popup.
     */
    public void set4gAvailable(boolean available) {
        if (available) {
            layout4g.setEnabled(true);
            update4gState();
        } else {
            text4g.setTextColor(Color.GRAY);
            layout4g.setVisibility(GONE);
            if (popup != null) {
                popup.dismiss();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removeObserver and stop in onDetachedFromWindow, so each attach adds
        // exactly one registration and one running poll.
        DroneHub.getInstance().getAircraft().avoidanceMode.addObserver(avoidanceListener);
        pollTask.start();
    }

    @Override
    public void onClick(View v) {
        // Without a listener every tap is ignored, including the tap that would open the 4G popup.
        if (listener == null) {
            return;
        }
        int i = v.getId();
        // The GPS icon maps to onCompassClick, the FPV signal to onChannelClick, the battery to
        // onBatteryClick, the satellite-count text to onSettingClick, the remote icon to onRcClick
        // and the avoidance icon to onFcAdvancedClick.
        if (i == R.id.x8_iv_top_gps) {
            listener.onCompassClick();

        } else if (i == R.id.x8_iv_top_fpv_signal) {
            listener.onChannelClick();

        } else if (i == R.id.custom_progress_battery) {
            listener.onBatteryClick();

        } else if (i == R.id.x8_iv_top_mode) {
            listener.onSettingClick();

        } else if (i == R.id.x8_iv_top_handle_signal) {
            listener.onRcClick();

        } else if (i == R.id.x8_iv_top_avoidance) {
            listener.onFcAdvancedClick();

        } else if (i == R.id.layout_4g) {
            show4gPopup();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The observer is removed before avoidanceMode is set to 0, so that reset does not reach
        // onAvoidanceStateChanged here and posts no event from this view.
        DroneHub.getInstance().getAircraft().avoidanceMode.removeObserver(avoidanceListener);
        pollTask.stop();
        DroneHub.getInstance().getAircraft().avoidanceMode.setValue(0);
    }

    public void setListener(MainTopBarListener listener) {
        this.listener = listener;
    }

    public void setFcBattery(AutoFcBattery autoFcBattery) {
        // 飞机状态
        int percentage = autoFcBattery.getRemainPercentage();
        // 电量字不同颜色处理
        int returnBattery = DroneHub.getInstance().getAircraft().getLowBatteryThreshold();
        // 15% or less is red, up to and including the low-battery threshold is yellow, and
        // anything above it is green. With a threshold of 30, 15 is red, 30 is yellow and 31 is
        // green.
        if (percentage <= 15) {
            batteryBar.setTextColor(redColor);
        } else if (percentage <= returnBattery) {
            batteryBar.setTextColor(yellowColor);
        } else {
            batteryBar.setTextColor(greenColor);
        }
        // The voltage from formatTotalVoltage and the formatted remaining time share one TextView,
        // on two lines.
        String time = TimeFormatter.formatDuration(autoFcBattery.getRemainingTime());
        voltageText.setText(autoFcBattery.formatTotalVoltage() + "V" + "\n" + time);
        batteryBar.setText(String.valueOf(percentage));
        batteryBar.setProgress(percentage);
    }

    public void setRelayHeart(AutoRelayHeart relayHeart) {
    }

    public void setFcSignal(AutoFcSignalState autoFcSignalState) {
        // Samples are ignored while the flight controller is disconnected, so the last satellite
        // count and GPS icon stay on screen.
        if (!DroneHub.getInstance().getAircraft().isFcConnected()) {
            return;
        }
        modeText.setText(String.valueOf(autoFcSignalState.getSatelliteNumber()));
        if (gpsSignalLevel != autoFcSignalState.getGpsSignalLevel()) {
            gpsSignalLevel = autoFcSignalState.getGpsSignalLevel();
            // IDEL and any unlisted level keep the current icon, although the cache has already
            // taken the new level.
            switch (gpsSignalLevel) {
                case STRONG:
                    gpsIcon.setImageResource(R.drawable.x8s21_gps_signal_strong);
                    break;
                case MIDDLE:
                    gpsIcon.setImageResource(R.drawable.x8s21_gps_signal_middle);
                    break;
                case LOW:
                    gpsIcon.setImageResource(R.drawable.x8s21_gps_signal_weak);
                    break;
            }
        }
    }
}
