/*
 * A status bar view for the top right of the screen that shows battery, control-link signal,
 * flight mode, GPS and obstacle-avoidance state, and forwards taps on its icons to a listener. The
 * caller pushes battery and signal data through the setters. While the view is attached to a
 * window, a repeating timer asks the flight controller for the avoidance state, writes each answer
 * into the shared flight state, and a listener on that state swaps the avoidance icon. The
 * last-seen signal levels are cached so that the signal and GPS icons are redrawn only when a
 * level changes, and resetDisplay clears both the caches and the shown values.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.interfaces.X8MainTopRightListener;
import com.briritor.app.x8s21.utils.TimeFormatUtils;
import com.briritor.common.widget.CircleProgressBar;
import com.briritor.kernel.command.callback.CommandResult;
import com.briritor.kernel.command.callback.UiCallback;
import com.briritor.kernel.utils.StateObservable;
import com.briritor.x8sdk.controller.FcController;
import com.briritor.x8sdk.dataparser.AvoidanceObstaclesState;
import com.briritor.x8sdk.dataparser.FcBattery;
import com.briritor.x8sdk.dataparser.FcSignal;
import com.briritor.x8sdk.dataparser.RelayHeart;
import com.briritor.x8sdk.enums.FcSignalLevel;
import com.briritor.x8sdk.enums.GpsSignalLevel;
import com.briritor.x8sdk.enums.RelaySignalLevel;
import com.briritor.x8sdk.state.CameraStateHolder;

import com.briritor.common.timer.RepeatTimer;

public class X8MainTopRightView extends LinearLayout implements View.OnClickListener {
    private ImageView fpvSignalIcon, handleSignalIcon, gpsIcon, avoidanceIcon;
    private TextView voltageTimeText;   //显示飞控的工作电压、剩余时间
    private CircleProgressBar batteryProgress;
    private TextView modeText;
    private X8MainTopRightListener listener;
    /**
     * The cached levels start at IDEL, so the first reading that differs triggers a redraw;
     * resetDisplay sets them back to IDEL for the same reason.
     */
    private GpsSignalLevel gpsSignal = GpsSignalLevel.IDEL;
    private RelaySignalLevel fcState = RelaySignalLevel.IDEL;
    private FcSignalLevel linkState = FcSignalLevel.IDEL;
    /**
     * These are resolved once in the constructor and pick the battery text color in setFcBattery.
     */
    private int colorLow = 0, colorMid = 0, colorHigh = 0;
    /**
     * This timer is started in onAttachedToWindow and stopped in onDetachedFromWindow, so polling
     * runs only while the view is on screen.
     */
    private final RepeatTimer obstacleMonitor;

    public X8MainTopRightView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.x8s21_main_top_right, this, true);
        modeText = (TextView) findViewById(R.id.x8_iv_top_mode);
        gpsIcon = (ImageView) findViewById(R.id.x8_iv_top_gps);
        fpvSignalIcon = (ImageView) findViewById(R.id.x8_iv_top_fpv_signal);
        handleSignalIcon = (ImageView) findViewById(R.id.x8_iv_top_handle_signal);
        avoidanceIcon = (ImageView) findViewById(R.id.x8_iv_top_avoidance);
        voltageTimeText = (TextView) findViewById(R.id.tv_voltage_time);
        batteryProgress = (CircleProgressBar) findViewById(R.id.custom_progress_battery);
        batteryProgress.setOnClickListener(this);
        gpsIcon.setOnClickListener(this);
        fpvSignalIcon.setOnClickListener(this);
        handleSignalIcon.setOnClickListener(this);
        modeText.setOnClickListener(this);
        avoidanceIcon.setOnClickListener(this);
        colorLow = context.getResources().getColor(R.color.x8s21_circle_first_red);
        colorMid = context.getResources().getColor(R.color.x8s21_circle_second_yellow);
        colorHigh = context.getResources().getColor(R.color.x8s21_circle_third_green);
        // The battery text stays green until the first battery reading arrives.
        batteryProgress.setTextColor(colorHigh);

        // Polls the obstacle avoidance state once per second while attached
        RepeatTimer.Builder builder = RepeatTimer.builder();
        builder.setInterval(1.0);
        builder.setTask(null, () -> {
            getAvoidanceObstaclesState();
        });
        obstacleMonitor = builder.build();
    }


    private void getAvoidanceObstaclesState() {
        // The request is asynchronous. On success the result goes into the shared flight state
        // rather than to the icon, and avoidanceListener reacts to that change; a failed result is
        // ignored, so the icon keeps its last state.
        FcController.getInstance().requestAvoidanceObstaclesState(new UiCallback<AvoidanceObstaclesState>() {
            @Override
            public void onResult(CommandResult result, AvoidanceObstaclesState avoidanceState) {
                if (result.success) {
                    CameraStateHolder.getInstance().getFlightState().setAvoidanceState(avoidanceState.getState());
                }
            }
        });
    }

    /**
     * Values 0, 1 and 2 map to the close, brake and surround icons; any other value leaves the
     * icon as it was.
     */
    private final StateObservable.Listener avoidanceListener = state -> {
        if (state == 0) {
            avoidanceIcon.setImageResource(R.drawable.x8s21_avoidance_close);
        } else if (state == 1) {
            avoidanceIcon.setImageResource(R.drawable.x8s21_avoidance_brake_normal);
        } else if (state == 2) {
            avoidanceIcon.setImageResource(R.drawable.x8s21_avoidance_surround_normal);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is removed again on detach, so the shared state holder does not keep a
        // reference to a view that is no longer shown.
        CameraStateHolder.getInstance().getFlightState().avoidanceState.addListener(avoidanceListener);
        obstacleMonitor.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CameraStateHolder.getInstance().getFlightState().avoidanceState.removeListener(avoidanceListener);
        obstacleMonitor.stop();
    }

    public void setFcBattery(FcBattery fcBattery) {
        int capacity = fcBattery.getCapacity();                            //剩余的百分比，通过监听电池的值，修改UI显示
        int minCapacity = CameraStateHolder.getInstance().getFlightState().getLowBatteryThreshold();
        // A capacity of 15 or less is always red, even when the low-battery threshold is lower.
        // For example, with a threshold of 30, a capacity of 10 is red, 20 is yellow and 40 is
        // green. If the threshold is 15 or less, the yellow branch can never be reached.
        if (capacity <= 15) {
            batteryProgress.setTextColor(colorLow);
        } else if (capacity <= minCapacity) {
            batteryProgress.setTextColor(colorMid);
        } else {
            batteryProgress.setTextColor(colorHigh);
        }
        String leaveTime = TimeFormatUtils.formatTime(fcBattery.getRemainingTime());
        // The voltage goes on the first line and the formatted remaining time on the second.
        voltageTimeText.setText(fcBattery.getVoltage() + "V\n" + leaveTime);
        batteryProgress.setText(String.valueOf(capacity));
        batteryProgress.setProgress(capacity);
    }


    public void setFcSignal(FcSignal fcSignal) {
        // Both early returns also skip the mode and GPS updates below, so those keep their last
        // values while disconnected or when there is no relay heartbeat.
        if (!CameraStateHolder.getInstance().getFlightState().isConnected()) return;
        RelayHeart rcState = CameraStateHolder.getInstance().getRelayState().getRelayHeart();
        if (rcState == null) return;
        // isFc tracks changes in the relay heartbeat level and isRc tracks changes in the flight
        // controller link level; the caches are updated before the icon is chosen from both.
        boolean isFc = rcState.getSignalLevel() != fcState, isRc = linkState != fcSignal.getFcSignalLevel();
        if (isFc) fcState = rcState.getSignalLevel();
        if (isRc)
            linkState = fcSignal.getFcSignalLevel();
        if (isFc || isRc) {
            // The two ordinals are added, and a higher sum gives fewer bars. For example, ordinals
            // 1 and 2 give a sum of 3 and the four-bar icon. A sum of 6 shows one bar, 2 shows
            // five bars, and any other sum shows the zero-bar icon.
            switch (linkState.ordinal() + fcState.ordinal()) {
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
        // The mode text is rewritten on every call that gets past the connection checks, whether
        // or not it changed.
        modeText.setText(String.valueOf(fcSignal.getMode()));
        if (gpsSignal != fcSignal.getGpsSignalLevel()) {
            gpsSignal = fcSignal.getGpsSignalLevel();
            // Only STRONG, MIDDLE and LOW have icons. For any other level the cache is still
            // updated but the previous icon stays.
            switch (gpsSignal) {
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

    public void setRelayHeart(RelayHeart relaySignal) {
    }

    public void setListener(X8MainTopRightListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View viewId) {
        // Without a listener, every tap is ignored.
        if (listener == null) return;
        int id = viewId.getId();
        if (id == R.id.x8_iv_top_gps) {
            listener.onGpsClick();
        } else if (id == R.id.x8_iv_top_fpv_signal) {
            listener.onFpvSignalClick();
        } else if (id == R.id.custom_progress_battery) {
            listener.onBatteryClick();
        } else if (id == R.id.x8_iv_top_mode) {
            listener.onModeClick();
        } else if (id == R.id.x8_iv_top_handle_signal) {
            listener.onRcSignalClick();
        }
    }

    /**
     * Besides showing placeholders, this resets the three cached levels, so the next setFcSignal
     * call redraws the signal and GPS icons even if the levels match what was shown before the
     * reset.
     */
    public void resetDisplay() {
        modeText.setText(R.string.x8_na);
        voltageTimeText.setText(R.string.x8_na);
        batteryProgress.setTextColor(Color.GRAY);
        batteryProgress.setText("--");
        batteryProgress.setProgress(0.0F);
        linkState = FcSignalLevel.IDEL;
        gpsSignal = GpsSignalLevel.IDEL;
        fcState = RelaySignalLevel.IDEL;
        fpvSignalIcon.setImageResource(R.drawable.x8s21_fpv_signal_disabled);
        handleSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_disconnect);
        gpsIcon.setImageResource(R.drawable.x8s21_gps_signal_disabled);
    }

}
