/*
 * Shows battery, link-strength, GPS and obstacle-avoidance state in the top-right status strip
 * from BatteryPlayback, SignalPlayback, AutoRelayHeart and avoidance samples that callers push in
 * through the setters. The view caches the last link and GPS levels, so an icon is redrawn only
 * when its level changes. The combined link icon depends on two cached levels. setFcSignal updates
 * one and setRelayHeart the other, so either call redraws the icon with the other's latest value.
 * reset and showNoSignal put every widget into its blank state and clear those caches to IDEL.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.common.widget.CircleProgressBar;

import app.callbacks.FlightState;

import app.signal.FcConnectionState;
import app.signal.GpsSignalLevel;
import app.signal.RcSignalLevel;

import app.image.TimeFormatter;

import app.playback.BatteryPlayback;
import app.ack.AutoRelayHeart;
import app.playback.SignalPlayback;

import app.core2.DroneHub;

import app.ack.AckAvoidingObstaclesMode;

public class X8MainTopRightFlightPlaybackView extends LinearLayout {

    private ImageView gpsIcon;
    private ImageView fpvSignalIcon;
    private ImageView handleSignalIcon;
    private TextView modeText;
    private CircleProgressBar batteryProgress;

    /**
     * Last level drawn for each source. Because they start at IDEL, a first sample at IDEL
     * triggers no redraw, while any other level does.
     */
    private FcConnectionState fcSignalState = FcConnectionState.IDEL;
    private TextView voltageText;
    private GpsSignalLevel gpsSignalLevel = GpsSignalLevel.IDEL;
    private RcSignalLevel rcSignalLevel = RcSignalLevel.IDEL;


    private FlightState listener;

    private ImageView avoidanceIcon;

    /**
     * Ring text colours, resolved once in the constructor and picked by setFcBattey from the
     * remaining percentage.
     */
    private int redColor;
    private int yellowColor;
    private int greenColor;

    public X8MainTopRightFlightPlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with attachToRoot true, so its views become children of this view
        // and the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.x8s21_main_top_right, this, true);

        batteryProgress = (CircleProgressBar) findViewById(R.id.custom_progress_battery);
        gpsIcon = (ImageView) findViewById(R.id.x8_iv_top_gps);
        fpvSignalIcon = (ImageView) findViewById(R.id.x8_iv_top_fpv_signal);
        modeText = (TextView) findViewById(R.id.x8_iv_top_mode);
        voltageText = (TextView) findViewById(R.id.tv_voltage_time);

        handleSignalIcon = (ImageView) findViewById(R.id.x8_iv_top_handle_signal);

        redColor = context.getResources().getColor(R.color.x8s21_circle_first_red);
        yellowColor = context.getResources().getColor(R.color.x8s21_circle_second_yellow);
        greenColor = context.getResources().getColor(R.color.x8s21_circle_third_green);

        // The ring text stays green until the first battery sample sets a colour.
        batteryProgress.setTextColor(greenColor);

        avoidanceIcon = (ImageView) findViewById(R.id.x8_iv_top_avoidance);


    }

    /**
     * Blanks the texts, greys the ring at zero with "--" and shows the disconnected icons. It also
     * clears the cached levels to IDEL, so the next sample with a different level redraws its
     * icon.
     */
    public void reset(){
        // RC信号状态重置
        fcSignalState = FcConnectionState.IDEL;

        // GPS信号状态重置
        gpsSignalLevel = GpsSignalLevel.IDEL;

        // 无人机收发端的信号状态重置
        rcSignalLevel = RcSignalLevel.IDEL;

        // 更新UI显示

        // 状态文本
        modeText.setText(R.string.x8_na);
        voltageText.setText(R.string.x8_na);

        // 电池进度条
        batteryProgress.setTextColor(Color.GRAY);
        batteryProgress.setText("--");
        batteryProgress.setProgress(0.0F);

        // 信号图标
        handleSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_disconnect);
        fpvSignalIcon.setImageResource(R.drawable.x8s21_fpv_signal_disabled);
        gpsIcon.setImageResource(R.drawable.x8_main_gps_single_unconnect);
    }

    /**
     * Blanks the widgets and resets the cached levels to IDEL, so the next sample whose level is
     * not IDEL redraws its icon.
     */
    public void showNoSignal(){
        fcSignalState = FcConnectionState.IDEL;
        gpsSignalLevel = GpsSignalLevel.IDEL;
        rcSignalLevel = RcSignalLevel.IDEL;

        // 更新UI显示
        // 状态文本
        modeText.setText(R.string.x8_na);
        voltageText.setText(R.string.x8_na);

        // 电池进度条
        batteryProgress.setTextColor(Color.GRAY);
        batteryProgress.setText("--");
        batteryProgress.setProgress(0.0F);

        // 信号图标
        handleSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_disconnect);
        fpvSignalIcon.setImageResource(R.drawable.x8s21_fpv_signal_disabled);
        gpsIcon.setImageResource(R.drawable.x8_main_gps_single_unconnect);
    }

    /**
     * 更新避障状态图标显示
     */
    public void setAvoidanceState(AckAvoidingObstaclesMode obstaclesMode) {
        int mode = obstaclesMode.getAvoidingMode();
        // Only modes 0, 1 and 2 have icons, so any other value leaves the previous icon in place.
        if (mode == 0) {
            avoidanceIcon.setImageResource(R.drawable.x8s21_avoidance_close);
        } else if (mode == 1) {
            avoidanceIcon.setImageResource(R.drawable.x8s21_avoidance_brake_normal);
        } else if (mode == 2) {
            avoidanceIcon.setImageResource(R.drawable.x8s21_avoidance_surround_normal);
        }
    }

    /**
     * 更新战机电池信息
     */
    public void setFcBattey(BatteryPlayback battery) {
        int progress = battery.getRemainPercentage();
        // The low-battery threshold is read from the shared aircraft on every sample, so a changed
        // threshold takes effect on the next call.
        int followLanding = DroneHub.getInstance().getAircraft().getLowBatteryThreshold();
        // Red at 15 or less, yellow below the threshold, green otherwise. With a threshold of 30,
        // a sample at 29 is yellow and one at 30 is green. With a threshold of 16 or lower the
        // yellow band is empty.
        if (progress <= 15){
            batteryProgress.setTextColor(redColor);//设置为红色
        }else if (progress < followLanding){
            batteryProgress.setTextColor(yellowColor);//设置为黄色
        }else {
            batteryProgress.setTextColor(greenColor);//设置为绿色
        }
        String remainingTime = TimeFormatter.formatSeconds(battery.getRemainingTime());
        // Two lines of text: the summed cell voltage followed by V, then the formatted remaining
        // time.
        voltageText.setText(battery.getCellVoltageSum() + "V" + "\n" + remainingTime);
        batteryProgress.setText(String.valueOf(progress));
        batteryProgress.setProgress(progress);
    }

    public void setFcSignal(SignalPlayback info) {
        // Only a changed level recomputes the link icon, which combines this level with the relay
        // level cached by setRelayHeart.
        if (info.getSignalLevel() != fcSignalState) {
            fcSignalState = info.getSignalLevel();
            // The two ordinals are added and mapped: a sum of 6 gives signal_1, and so on down to
            // 2, which gives signal_5. Any other sum gives signal_0. For example, ordinals 3 and 2
            // sum to 5 and show signal_2.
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
        // The raw strength number is written on every sample, even when the level is unchanged.
        modeText.setText(String.valueOf(info.getStrengthRaw()));
        if (gpsSignalLevel != info.getStrengthLevel()) {
            gpsSignalLevel = info.getStrengthLevel();
            // IDEL, or any level without a case, leaves the previous GPS icon in place.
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

    public void setRelayHeart(AutoRelayHeart info) {
        // Same combination as in setFcSignal, recomputed here with the cached flight-controller
        // level whenever the relay level changes.
        if (info.getLevel() != rcSignalLevel) {
            rcSignalLevel = info.getLevel();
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
    }
}
