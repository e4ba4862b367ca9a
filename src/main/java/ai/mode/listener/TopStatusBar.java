/*
 * Drives the top bar of the flight screen. It fills text and colour from telemetry, heartbeat,
 * battery, signal and relay reports, and shows coordinates after a disconnect. Clicks are routed
 * to the FlightState listener. AppContextHolder.columnCount selects the layout: at 5,
 * updateStatusColor and updateGear share positionMode and gearShort to show "(mode | gear)";
 * otherwise updateGpsSourceColor shows the mode alone and updateGear does nothing. The coordinates
 * shown and stored by showLatLng come from the last updateTelemetry call, and initViews needs the
 * views that bindView looks up.
 */
package ai.mode.listener;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8p.widget.X8MainTopRightView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;

import app.ack.AutoFcBattery;
import app.ack.AutoFcHeart;
import app.ack.AutoFcSignalState;
import app.ack.AutoRelayHeart;
import app.ack.FlightStatus;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import app.callbacks.BaseViewController;
import app.callbacks.FlightState;

import config.AppConfig;

import app.control2.CommandSender;

import app.core.AppContextHolder;
import app.core2.DroneHub;

import app.dialog2.RoundOutlineProvider;
import app.dialog2.ToastUtils;

import app.format.UnitFormatter;

import app.util2.AppLog;

import java.util.Locale;

public class TopStatusBar extends BaseViewController implements View.OnClickListener{
    private ImageButton settingButton;
    private TextView vsText, hsText, heightText, distanceText, droneStateText, signalModeText , latLngText;
    private X8MainTopRightView topRightView;
    private FlightState stateListener;
    /**
     * Last telemetry report, replayed by refreshTelemetry; its coordinates are also stored in
     * latitude and longitude.
     */
    private FlightStatus lastStatus=null;
    /**
     * Set on every connect and cleared by the back button; onDisconnected shows the coordinates
     * only while it is true.
     */
    private boolean latLngShown=false;
    private X8sMainActivity activity;
    private double  latitude,longitude;
    private View stateLayout ;
    /**
     * positionMode is written by updateStatusColor and gearShort by updateGear, and each reads the
     * other's value to build the same "(mode | gear)" label. An empty gearShort means no gear has
     * been seen yet.
     */
    private String positionMode ="" , gearShort="";


    public TopStatusBar(View rootView) {
        super(rootView);
    }


    @Override
    public void initViews() {
        settingButton.setOnClickListener(this);
        latLngText.setOnClickListener(this);
    }
    //飞控电量
    public void updateBattery(AutoFcBattery flightBattery) {
        topRightView.setFcBattery(flightBattery);
    }
    //展示经纬度
    @Override
    public void onConnectionChanged(boolean connected) {
        if (connected) {
            if (DroneHub.getInstance().getAircraft().isAircraftReady()) {
                AppConfig.getInstance().setFlightState(0);
            } else {
                AppConfig.getInstance().setFlightState(1);
            }
            int gear = DroneHub.getInstance().getAircraft().getFlightMode();
            if (gear == 8) {
                showLatLng();
            } else {
                latLngText.setVisibility(View.GONE);
            }
            latLngShown = true;
        }
    }
    /** Shows the aircraft's last coordinates and keeps them for the find-drone screen. */
    private void showLatLng() {
        // Joins the last telemetry coordinates with a comma. Before any telemetry this is
        // "0.0,0.0", and the same string is saved under the stored key.
        String coordinates = latitude + "," + longitude;
        latLngText.setText(coordinates);
        latLngText.setVisibility(View.VISIBLE);
        SPStoreManager.getInstance().saveString("x8s21_drone_lost_coordinate", coordinates);
    }
    @SuppressLint("SetTextI18n")
    public void onDisconnected() {
        // Resets each telemetry field to N/A. Height and distance keep their last values.
        topRightView.reset();
        vsText.setText("VS N/A");
        hsText.setText("HS N/A");
        signalModeText.setText("(N/A)");
        droneStateText.setText(R.string.x8_fly_status_unconnect);
        stateLayout.setBackgroundColor(Color.TRANSPARENT);
        if (latLngShown) {
            showLatLng();
        }
    }

    //飞控状态
    public void updateFlightStatus(AutoFcHeart heartbeat) {
        // The colour method depends on the layout; only updateStatusColor includes the gear
        // letter.
        if (AppContextHolder.columnCount == 5) {
            updateStatusColor(heartbeat);
        } else {
            updateGpsSourceColor(heartbeat);
        }
        // The state text follows the flight phase. When grounded, it depends on take-off
        // capability. During phase two it shows taking off. While flying, control model 7 or 8
        // shows returning, 3 or phase four shows landing, and any other shows flying. If no phase
        // matches, the text is left unchanged.
        if (heartbeat.isFlightPhaseGrounded()) {
            if(heartbeat.isTakeOffCapable()){
                setDroneState(R.string.x8_fly_status_can_fly);
            }else{
                setDroneState(R.string.x8_fly_status_cannot_takeoff);
            }
        }else if (heartbeat.isFlightPhaseTwo()) {
            setDroneState(R.string.x8_fly_status_taking);
        } else if (heartbeat.isFlightPhaseFlying()) {
            if (heartbeat.getCtrlModel() == 7 || heartbeat.getCtrlModel() == 8) {
                setDroneState(R.string.x8_fly_status_returning);
            } else if (heartbeat.getCtrlModel() == 3 || heartbeat.isFlightPhaseFour()) {
                setDroneState(R.string.x8_fly_status_landing);
            }else{
                setDroneState(R.string.x8_fly_status_flying);
            }
        }
    }
    private void setDroneState(int resId) {
        this.droneStateText.setText(resId);
    }
    public void setTopRightEnabled(boolean show){
        this.topRightView.setPhoneNetwork(show);
    }
    public void onSpeedModeChanged(int i) {
    }
    /**
     * The listener receives settings, exit, drone-state and stop-live clicks and is also passed to
     * the top-right view; onClick uses it without a null check.
     */
    public void setGearListener(FlightState pm){
        stateListener=pm;
        this.topRightView.setListener(pm);
    }
    public void setActivity(X8sMainActivity activity){
        this.activity=activity;
    }
    /**
     * Example: gear 2 gives "S", turns speed mode on and, when the speed level is nonzero, sends
     * the avoidance-off command. A gear other than 1, 2 or 3 leaves the name and letter empty, so
     * the label becomes "(GPS | )".
     */
    public void updateGear(int gear) {
        if (AppContextHolder.columnCount != 5) return;
        String gearName = "";
        String modeShort = "";

        if (gear == 1) {
            gearName = getTextById(R.string.x8s21_fly_mode_smooth_low);
            DroneHub.getInstance().getAircraft().setSpeedMode(false);
            modeShort = "C";
        } else if (gear == 2) {
            gearName = getTextById(R.string.x8s21_fly_mode_sport_heigh);
            DroneHub.getInstance().getAircraft().setSpeedMode(true);
            if (DroneHub.getInstance().getAircraft().speedConfig.getLevel() != 0) {
                closeAvoidance();
            }
            modeShort = "S";
        } else if (gear == 3) {
            gearName = getTextById(R.string.x8s21_fly_mode_ordinary);
            DroneHub.getInstance().getAircraft().setSpeedMode(false);
            modeShort = "N";
        }

        String displayText = String.format(Locale.getDefault(), "(%s | %s)", positionMode, modeShort);
        signalModeText.setText(displayText);

        // The toast is skipped when gearShort is still empty, so the first gear report is silent.
        // Later reports toast even if the gear has not changed.
        if (!TextUtils.isEmpty(gearShort)) {
            ToastUtils.showToast(context, gearName, modeShort, 0);
        }
        AppLog.info("Gear", "current gear is " + gear);
        gearShort = modeShort;
    }

    @Override
    public void bindView(View rootView) {
        this.panelView = rootView.findViewById(R.id.main_top_bars);
        this.settingButton = rootView.findViewById(R.id.x8_ibtn_setting);

        this.vsText = rootView.findViewById(R.id.tv_vs);
        this.hsText = rootView.findViewById(R.id.tv_hs);
        this.heightText = rootView.findViewById(R.id.tv_height);
        this.distanceText = rootView.findViewById(R.id.tv_distance);

        this.droneStateText = rootView.findViewById(R.id.tv_drone_state);
        this.signalModeText = rootView.findViewById(R.id.tv_signal_mode);

        this.topRightView = rootView.findViewById(R.id.main_top_right_view);
        this.latLngText = rootView.findViewById(R.id.tv_top_disconnect_latlng);

        this.stateLayout = rootView.findViewById(R.id.layout_state);
        this.stateLayout.setOnClickListener(this);
        this.stateLayout.setOutlineProvider(new RoundOutlineProvider(8.0F));
        this.stateLayout.setClipToOutline(true);

        rootView.findViewById(R.id.ib_back).setOnClickListener(this);
    }
    public void updateRelayHeart(AutoRelayHeart heart) {
        this.topRightView.setRelayHeart(heart);
    }
    public void updateSignal(AutoFcSignalState signal) {
        this.topRightView.setFcSignal(signal);
    }
    /**
     * Speeds are divided by 100 before formatting, so a raw vertical speed of 250 is shown as 2.5.
     * Height and distance are passed to the formatter as received.
     */
    @SuppressLint("SetTextI18n")
    public void updateTelemetry(FlightStatus status) {
        String height = UnitFormatter.formatHeight(status.getHeight(), 1, false);
        String verticalSpeed = UnitFormatter.formatSpeed(status.getVerticalSpeed() / 100.0f, 1, false);
        this.vsText.setText("VS "  + verticalSpeed);

        this.heightText.setText( height);

        String distance = UnitFormatter.formatHeight( status.getDistance(), 1, false);
        String horizontalSpeed = UnitFormatter.formatSpeed(status.getHorizontalSpeed() / 100.0f, 1, false);
        this.hsText.setText("HS " + horizontalSpeed);

        this.distanceText.setText(distance);
        lastStatus=status;
        latitude=lastStatus.getLatitude();
        longitude=lastStatus.getLongitude();
    }

    public void refreshTelemetry() {
        if(lastStatus!=null){
            updateTelemetry(lastStatus);
        }
    }

    /**
     * Control type 1, 2 or 3 selects the danger, normal or warning colour with the ATTI, GPS or
     * VPU label. Any other type gives a transparent background and an empty label. Being grounded
     * without take-off capability forces the danger colour.
     */
    public void updateGpsSourceColor(AutoFcHeart heart) {
        int color=R.color.transparent;
        String modeName="";
        if(heart.getCtrlType() == 1) {
            color = R.color.x8s21_danger_color;
            modeName="(ATTI)";
        }else if(heart.getCtrlType() == 2) {
            color = R.color.x8s21_normal_color;
            modeName="(GPS)";
        }else if(heart.getCtrlType() == 3) {
            color = R.color.x8s21_warn_color;
            modeName="(VPU)";
        }
        if(heart.isFlightPhaseGrounded() && !heart.isTakeOffCapable()){ color = R.color.x8s21_danger_color;}
        this.signalModeText.setText(modeName);
        this.stateLayout.setBackgroundColor(this.context.getResources().getColor(color));
    }

    //飞行状态
    public void updateStatusColor(AutoFcHeart heartbeat) {
        // Unlike updateGpsSourceColor, an unknown control type leaves positionMode at its previous
        // value, so the label keeps the last known mode.
        int color=R.color.transparent;
        if(heartbeat.getCtrlType() == 1) {
            color = R.color.x8s21_danger_color;
            positionMode="ATTI";
        }else if(heartbeat.getCtrlType() == 2) {
            color = R.color.x8s21_normal_color;
            positionMode="GPS";
        }else  if(heartbeat.getCtrlType() == 3) {
            color = R.color.x8s21_warn_color;
            positionMode="VPU";
        }
        if(heartbeat.isFlightPhaseGrounded() && !heartbeat.isTakeOffCapable()){ color = R.color.x8s21_danger_color;}
        String displayText = String.format(Locale.getDefault(), "(%s | %s)", positionMode, gearShort);
        this.signalModeText.setText(displayText);
        this.stateLayout.setBackgroundColor(this.context.getResources().getColor(color));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.x8_ibtn_setting) {
            stateListener.onFcSettings();
        } else if (id == R.id.ib_back) {
            // Leaving also clears latLngShown, so a disconnect that comes after it shows no
            // coordinates.
            latLngText.setVisibility(View.GONE);
            latLngShown = false;
            stateListener.onExit();
        } else if (id == R.id.tv_top_disconnect_latlng) {
            copyLatLng();
        } else if (id == R.id.live_time_tv) {
            showStopLiveDialog();
        } else if (id == R.id.layout_state) {
            stateListener.onDroneState();
        }
    }
    private void showStopLiveDialog() {
        CustomDoubleDialog dialog = new CustomDoubleDialog(rootView.getContext(), getTextById(R.string.x8_controller_stop_live_title),
                getTextById(R.string.x8_controller_stop_live_content), new CustomDoubleDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {
            }
            @Override
            public void onRightClick() {
                if (stateListener != null) {
                    stateListener.onStopLive();
                }
            }
        });
        dialog.show();
    }
    /**
     * Needs setActivity to have been called; it copies the text currently shown, not the stored
     * coordinates.
     */
    private void copyLatLng() {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, latLngText.getText());
        clipboardManager.setPrimaryClip(clipData);
        Context activityContext = activity;
        X8ToastUtil.showToast(activityContext, activityContext.getApplicationContext().getString(R.string.x8_fly_status_disconnect_copy_latlng_of_clip), Toast.LENGTH_SHORT);
    }
    /**
     * Sends obstacle-avoidance value 0, and the tip toast appears only when the command succeeds.
     */
    private void closeAvoidance() {
        CommandSender.getInstance().setObstacleAvoidance(0, new ResultCallback() {
            @Override
            public void onResult(CmdResult result,Object data) {
                AppLog.info("mainTop","关闭避障返回："+result);
                if (result.success) {
                    X8ToastUtil.showToast(context, R.string.x8s21_close_avoidance_tips, Toast.LENGTH_SHORT);
                }
            }
        });
    }

}
