/*
 * Shows recorded telemetry on the top-right bar during flight playback. Callers push battery, GPS,
 * remote-link and 4G samples into the update and set methods, and each method repaints only its
 * own widgets. The constructor inflates the shared top-right layout, caches its children and hides
 * the obstacle-avoidance icon. Two values carry across calls: gpsSignalLevel lets setFcSignal skip
 * redrawing an unchanged GPS icon, and relayMode is set by update4gState and read by the next
 * updateRemoteSignal. reset and clearDisplay both put the widgets back to placeholders, but only
 * reset also clears the cached levels.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.common.widget.CircleProgressBar;

import app.ack.AckAvoidingObstaclesMode;
import app.ack.AutoFcRelayInfo;
import app.ack.AutoRelayLinkType;
import app.core2.DroneHub;
import app.geo.TimeFormatter;
import app.playback.BatteryPlayback;
import app.ack.AutoRelayHeart;
import app.playback.SignalPlayback;
import app.signal.FcConnectionState;
import app.signal.GpsSignalLevel;
import app.signal.RcSignalLevel;
import callbacks.ToolCallback;

/**
 * Top-right telemetry bar shown during flight playback.
 * Unlike X8MainTopRightView it has no popup and no click handling.
 */
public class X8MainTopRightFlightPlaybackView extends LinearLayout {

    // ── Battery ──────────────────────────────────────────────────────────────
    private CircleProgressBar batteryBar;
    private TextView voltageText;
    private int redColor;
    private int yellowColor;
    private int greenColor;

    // ── GPS ──────────────────────────────────────────────────────────────────
    private ImageView gpsIcon;
    /**
     * Last GPS level drawn; setFcSignal compares against it and replaces the icon only when the
     * level changes. IDEL matches no case in that switch, so starting from it makes the first real
     * level repaint.
     */
    private GpsSignalLevel gpsSignalLevel = GpsSignalLevel.IDEL;
    private TextView modeText;

    // ── FPV ──────────────────────────────────────────────────────────────────
    private ImageView fpvSignalIcon;

    // ── Remote ───────────────────────────────────────────────────────────────
    private ImageView remoteSignalIcon;
    private RcSignalLevel linkState = RcSignalLevel.IDEL;

    // ── 4G (display only — no popup interaction) ─────────────────────────────
    private boolean relayMode;
    private ImageView drone4gIcon;
    private TextView text4g;
    private View layout4g;
    private ImageView phoneNetIcon;

    // ── Obstacle avoidance (display only) ────────────────────────────────────
    private ImageView avoidanceIcon;
    private FcConnectionState avoidanceState = FcConnectionState.IDEL;

    private ToolCallback listener;

    public X8MainTopRightFlightPlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root and attachToRoot true places the layout's views inside this
        // LinearLayout, so the findViewById calls below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.x8d_main_top_right, this, true);

        batteryBar = (CircleProgressBar) findViewById(R.id.custom_progress_battery);
        gpsIcon = (ImageView) findViewById(R.id.x8_iv_top_gps);
        fpvSignalIcon = (ImageView) findViewById(R.id.x8_iv_top_fpv_signal);
        modeText = (TextView) findViewById(R.id.x8_iv_top_mode);
        voltageText = (TextView) findViewById(R.id.tv_voltage_time);
        remoteSignalIcon = (ImageView) findViewById(R.id.x8_iv_top_handle_signal);

        redColor = context.getResources().getColor(R.color.x8s21_circle_first_red);
        yellowColor = context.getResources().getColor(R.color.x8s21_circle_second_yellow);
        greenColor = context.getResources().getColor(R.color.x8s21_circle_third_green);
        batteryBar.setTextColor(greenColor);

        // obstacle avoidance — hidden in playback
        avoidanceIcon = (ImageView) findViewById(R.id.x8_iv_top_avoidance);
        avoidanceIcon.setVisibility(GONE);

        // 4G — no click handling in playback
        drone4gIcon = (ImageView) findViewById(R.id.iv_drone_4g);
        phoneNetIcon = (ImageView) findViewById(R.id.iv_phone_net);
        text4g = (TextView) findViewById(R.id.tv_4g);
        layout4g = findViewById(R.id.layout_4g);
    }

    public void setListener(ToolCallback listener) {
        this.listener = listener;
    }

    /**
     * Puts the battery, voltage, satellite text and signal icons back to their no-data look and
     * also drops the cached avoidance, GPS and link levels, so after a reset the next STRONG,
     * MIDDLE or LOW sample redraws the GPS icon.
     */
    public void reset() {
        avoidanceState = FcConnectionState.IDEL;
        gpsSignalLevel = GpsSignalLevel.IDEL;
        linkState = RcSignalLevel.IDEL;
        modeText.setText(R.string.x8_na);
        voltageText.setText(R.string.x8_na);
        batteryBar.setTextColor(Color.GRAY);
        batteryBar.setText("--");
        batteryBar.setProgress(0);
        remoteSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_disconnect);
        fpvSignalIcon.setImageResource(R.drawable.x8s21_fpv_signal_disabled);
        gpsIcon.setImageResource(R.drawable.x8_main_gps_single_unconnect);
    }

    /**
     * Paints the same placeholders as reset but keeps gpsSignalLevel, so if the next sample
     * carries the level already cached, setFcSignal leaves the disconnected GPS icon in place.
     */
    public void clearDisplay() {
        modeText.setText(R.string.x8_na);
        voltageText.setText(R.string.x8_na);
        batteryBar.setTextColor(Color.GRAY);
        batteryBar.setText("--");
        batteryBar.setProgress(0);
        remoteSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_disconnect);
        fpvSignalIcon.setImageResource(R.drawable.x8s21_fpv_signal_disabled);
        gpsIcon.setImageResource(R.drawable.x8_main_gps_single_unconnect);
    }

    /**
     * 更新遥控信号
     */
    public void updateRemoteSignal(AutoFcRelayInfo relayInfo) {
        // relayMode comes from the latest update4gState call, so a relay data link reported there
        // pins the remote icon to level 6 whatever relayInfo says.
        if (relayMode) {
            remoteSignalIcon.setImageLevel(6);// 中继状态 设置最好信号
        } else {
            // Positive rate levels are used directly as the drawable level, and zero or negative
            // falls back to level 1. For example, 4 draws level 4 and 0 draws level 1.
            int rateLevel = relayInfo.getRateLevel();
            if (rateLevel > 0) {
                remoteSignalIcon.setImageLevel(rateLevel);
            } else {
                remoteSignalIcon.setImageLevel(1);
            }
        }
    }

    /**
     * 更新避障状态
     */
    public void updateAvoidance(AckAvoidingObstaclesMode avoidingObstacleBean) {
        // Modes 0, 1 and 2 select the closed, brake and surround icons, and any other value keeps
        // the current icon. The constructor made the icon GONE, so these changes show only if
        // something makes it visible again.
        int avoidingMode = avoidingObstacleBean.getAvoidingMode();
        if (avoidingMode == 0) {
            avoidanceIcon.setImageResource(R.drawable.x8s21_avoidance_close);
        } else if (avoidingMode == 1) {
            avoidanceIcon.setImageResource(R.drawable.x8s21_avoidance_brake_normal);
        } else if (avoidingMode == 2) {
            avoidanceIcon.setImageResource(R.drawable.x8s21_avoidance_surround_normal);
        }
    }

    public void setRelayHeart(AutoRelayHeart relayHeartInfo) {
    }

    /**
     * 更新4g信号
     */
    public void update4gState(AutoRelayLinkType linkType) {
        if (linkType == null) {
            return;
        }

        // 更新图标信号
        float rsrp = linkType.getRsrp();
        float rsrq = linkType.getRsrq();

        // The bands are tested as bad, then weak, then strong, so the worse of the two readings
        // wins. rsrp -70 with rsrq -15 is weak because rsrq lies in (-17.5, -12.5], rsrp -90 with
        // rsrq -10 is weak through rsrp, and rsrp -105 is bad whatever rsrq is.
        boolean bad = rsrp <= -100 || rsrq <= -17.5;
        boolean weak = (rsrp > -100 && rsrp < -80) || (rsrq > -17.5 && rsrq <= -12.5);
        boolean welloff = rsrp > -80 || rsrq > -12.5;

        if (bad) {
            text4g.setTextColor(Color.RED);
            drone4gIcon.setImageResource(R.drawable.x8_drone_4g_bad);
        } else if (weak) {
            text4g.setTextColor(yellowColor);
            drone4gIcon.setImageResource(R.drawable.x8_drone_4g_weak);
        } else if (welloff) {
            text4g.setTextColor(Color.WHITE);
            drone4gIcon.setImageResource(R.drawable.x8_drone_4g_strong);
        }

        // A P2P status of 0 hides the whole 4G group, and any other status shows it.
        if (linkType.getP2pLinkStatus() == 0) {
            layout4g.setVisibility(GONE);
        } else {
            layout4g.setVisibility(VISIBLE);
        }

        // This runs after the signal colouring, so any status other than 3 overwrites the band
        // icon and colour with the no-network look.
        if (linkType.getP2pLinkStatus() != 3) {
            drone4gIcon.setImageResource(R.drawable.x8_phone_net_none);
            text4g.setTextColor(Color.RED);
        }

        // Checked last, so link mode 0 replaces whichever icon was chosen above, including the
        // no-network one.
        if (linkType.getLinkMode() == 0) {
            drone4gIcon.setImageResource(R.drawable.x8_4g_not_enable);
        }

        // Kept for the next updateRemoteSignal call. Data link type 1 sets it, and any other type
        // clears it.
        relayMode = linkType.getDataLinkType() == 1;
    }

    public void setFcBattey(BatteryPlayback batteryPlayback) {
        // 15% or less is red, below the aircraft's low-battery threshold is yellow, and anything
        // else is green. With a threshold of 30, 15 gives red, 29 gives yellow and 30 gives green.
        int percentage = batteryPlayback.getRemainPercentage();
        int returnBattery = DroneHub.getInstance().getAircraft().getLowBatteryThreshold();
        if (percentage <= 15) {
            batteryBar.setTextColor(redColor);
        } else if (percentage < returnBattery) {
            batteryBar.setTextColor(yellowColor);
        } else {
            batteryBar.setTextColor(greenColor);
        }
        // The cell voltage sum and the formatted remaining time share one TextView, on two lines.
        String time = TimeFormatter.formatDuration(batteryPlayback.getRemainingTime());
        voltageText.setText(batteryPlayback.getCellVoltageSum() + "V" + "\n" + time);
        batteryBar.setText(String.valueOf(percentage));
        batteryBar.setProgress(percentage);
    }

    public void setFcSignal(SignalPlayback signalPlayback) {
        // The raw strength number is written on every sample; only the icon below waits for a
        // level change.
        modeText.setText(String.valueOf(signalPlayback.getStrengthRaw()));
        if (gpsSignalLevel != signalPlayback.getStrengthLevel()) {
            gpsSignalLevel = signalPlayback.getStrengthLevel();
            // IDEL and any level not listed here leave the icon as it was, although the cache
            // above has already taken the new level.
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
