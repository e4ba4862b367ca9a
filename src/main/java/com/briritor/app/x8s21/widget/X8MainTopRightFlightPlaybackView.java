/*
 * Shows aircraft status during flight playback: a battery ring, voltage with remaining time,
 * flight mode, and GPS and remote-signal icons, all from a layout inflated into this LinearLayout.
 * Data arrives through setFcBattey and setFcSingal. The signal path caches the last link, remote
 * and GPS states in fields and swaps icons only when one changes. reset returns the cache to IDEL
 * and shows placeholders, so the next state that differs repaints the icons; showDisconnected
 * shows the same placeholders but keeps the cache.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.interfaces.MainTopBarListener;
import com.briritor.app.x8s21.utils.TimeFormatUtils;
import com.briritor.common.widget.CircleProgressBar;
import com.briritor.x8sdk.data.LinkHeartbeat;
import com.briritor.x8sdk.data.fc.FcBatteryInfo;
import com.briritor.x8sdk.data.fc.FcSignalInfo;
import com.briritor.x8sdk.data.fc.RelayHeartbeat;
import com.briritor.x8sdk.manager.CameraStateHolder;
import com.briritor.x8sdk.state.GpsSignalState;
import com.briritor.x8sdk.state.LinkSignalState;
import com.briritor.x8sdk.state.RemoteSignalState;

public class X8MainTopRightFlightPlaybackView extends LinearLayout{
    private CircleProgressBar batteryProgress;
    private TextView voltageText;
    private TextView modeText;
    private ImageView gpsIcon;
    private ImageView fpvSignalIcon;
    private ImageView remoteSignalIcon;

    /**
     * Last states applied to the icons; each update is compared against these so images are
     * reloaded only on change.
     */
    private RemoteSignalState remoteState = RemoteSignalState.IDEL;
    private GpsSignalState gpsState = GpsSignalState.IDEL;
    private LinkSignalState fcState = LinkSignalState.IDEL;

    /**
     * Battery text colors, resolved once from resources.
     */
    private int colorRed;
    private int colorYellow;
    private int colorGreen;

    public X8MainTopRightFlightPlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.x8s21_main_top_right, this, true);

        batteryProgress = (CircleProgressBar) findViewById(R.id.custom_progress_battery);
        gpsIcon = (ImageView) findViewById(R.id.x8_iv_top_gps);
        fpvSignalIcon = (ImageView) findViewById(R.id.x8_iv_top_fpv_signal);
        modeText = (TextView) findViewById(R.id.x8_iv_top_mode);
        voltageText = (TextView) findViewById(R.id.tv_voltage_time);
        remoteSignalIcon = (ImageView) findViewById(R.id.x8_iv_top_handle_signal);

        colorRed = context.getResources().getColor(R.color.x8s21_circle_first_red);
        colorYellow = context.getResources().getColor(R.color.x8s21_circle_second_yellow);
        colorGreen = context.getResources().getColor(R.color.x8s21_circle_third_green);
        batteryProgress.setTextColor(colorGreen);
    }

    public void setListener(MainTopBarListener listener) {
    }

    public void reset(){
        remoteState = RemoteSignalState.IDEL;
        gpsState = GpsSignalState.IDEL;
        fcState = LinkSignalState.IDEL;

        modeText.setText(R.string.x8_na);
        voltageText.setText(R.string.x8_na);
        batteryProgress.setTextColor(Color.GRAY);
        batteryProgress.setText("--");
        batteryProgress.setProgress(0);
        remoteSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_disconnect);
        fpvSignalIcon.setImageResource(R.drawable.x8s21_fpv_signal_disabled);
        gpsIcon.setImageResource(R.drawable.x8_main_gps_single_unconnect);
    }

    /**
     * Cached states are left as they are, so afterwards a signal update that matches the cache
     * will not replace the placeholder icons; reset is the call that makes the icons follow the
     * next update.
     */
    public void showDisconnected(){
        modeText.setText(R.string.x8_na);
        voltageText.setText(R.string.x8_na);
        batteryProgress.setTextColor(Color.GRAY);
        batteryProgress.setText("--");
        batteryProgress.setProgress(0);
        remoteSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_disconnect);
        fpvSignalIcon.setImageResource(R.drawable.x8s21_fpv_signal_disabled);
        gpsIcon.setImageResource(R.drawable.x8_main_gps_single_unconnect);
    }


    public void setRelayHeart(RelayHeartbeat heartbeat) {

    }

    public void setFcBattey(FcBatteryInfo batteyInfo) {
        // Color thresholds: 15 or less is red, below the aircraft's low-battery threshold is
        // yellow, and anything else is green. Example with a threshold of 30: 10 is red, 20
        // yellow, 50 green. With a threshold of 15 or lower, yellow never appears.
        int progress = batteyInfo.getCapacity();
        int lowBatteryThreshold = CameraStateHolder.getInstance().getAircraftState().getLowBatteryThreshold();
        if( progress <= 15){
            batteryProgress.setTextColor(colorRed);
        }else if(progress < lowBatteryThreshold){
            batteryProgress.setTextColor(colorYellow);
        }else{
            batteryProgress.setTextColor(colorGreen);
        }
        String tip = TimeFormatUtils.formatTime(batteyInfo.getRemainingTime());
        // Two lines: the voltage with a V suffix, then the remaining time as formatted by
        // TimeFormatUtils.
        voltageText.setText(batteyInfo.getVoltage() + "V\n" + tip);
        batteryProgress.setText(String.valueOf(progress));
        batteryProgress.setProgress(progress);
    }


    public void setFcSingal(FcSignalInfo s) {
        // Nothing is updated, not even the mode text, while the aircraft is disconnected or no
        // link heartbeat exists.
        if (!CameraStateHolder.getInstance().getAircraftState().isConnected()) return;
        LinkHeartbeat fcHeartBeat = CameraStateHolder.getInstance().getHeartbeatManager().getLinkHeartbeat();
        if (null == fcHeartBeat) return;

        boolean fcStateChanged = false;
        boolean remoteStateChanged = false;

        // The link state comes from the heartbeat manager rather than from the incoming signal
        // info; the two are cached separately, so a change in either triggers an icon update.
        if (fcHeartBeat.getLinkSignalState() != fcState)
            fcStateChanged = true;
        if (fcStateChanged)
            fcState = fcHeartBeat.getLinkSignalState();
        if (remoteState != s.getRemoteSignalState())
            remoteStateChanged = true;
        if (remoteStateChanged)
            remoteState = s.getRemoteSignalState();

        if (fcStateChanged || remoteStateChanged) {
            // combined link and remote signal quality selects the bar icon
            int st = fcState.ordinal() + remoteState.ordinal();
            switch (st) {
                case 2:
                    remoteSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_5);
                    break;
                case 3:
                    remoteSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_4);
                    break;
                case 4:
                    remoteSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_3);
                    break;
                case 5:
                    remoteSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_2);
                    break;
                default:
                    remoteSignalIcon.setImageResource(R.drawable.x8s21_rc_signal_0);
                    break;
            }
        }

        // The mode text is refreshed on every connected update, unlike the icons.
        modeText.setText(String.valueOf(s.getMode()));
        if (gpsState != s.getGpsSignalState()) {
            gpsState = s.getGpsSignalState();
            // States other than MIDDLE, LOW and STRONG are still cached but leave the current icon
            // unchanged.
            switch (gpsState){
                case MIDDLE:
                    gpsIcon.setImageResource(R.drawable.x8s21_gps_signal_middle);
                    break;
                case LOW:
                    gpsIcon.setImageResource(R.drawable.x8s21_gps_signal_weak);
                    break;
                case STRONG:
                    gpsIcon.setImageResource(R.drawable.x8s21_gps_signal_strong);
                    break;
                default:
                    break;
            }
        }
    }

}
