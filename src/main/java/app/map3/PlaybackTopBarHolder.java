/*
 * Drives the top bar of a flight-log playback screen: it shows height, home distance, vertical and
 * horizontal speed, the control-mode label with a coloured background, and a text for the drone's
 * flight state, all filled from playback samples passed into its update methods. The instance
 * registers on the default EventBus when it is built and stays registered until the back button or
 * onDestroy removes it. The collect button flips a shared collected flag, shows a loader and posts
 * the new state on the bus. The loader is closed and a toast shown only when a rename event comes
 * back to eventBusUI.
 */
package app.map3;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.X8MainTopRightFlightPlaybackView;
import com.briritor.widget.NetworkLoadManage;
import com.briritor.widget.X8ToastUtil;
import com.briritor.widget.impl.NoDoubleClickListener;

import app.ack.AckAvoidingObstaclesMode;
import app.base.KeyValue;
import app.callbacks.BaseViewController;
import app.callbacks.FinishCallback;
import app.core.AppContextHolder;
import app.core2.LinkState;
import app.format.UnitFormatter;
import app.playback.BatteryPlayback;
import app.playback.FlightStatePlayback;
import app.ack.AutoRelayHeart;
import app.playback.SignalPlayback;
import app.playback.SportStatePlayback;

import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlaybackTopBarHolder extends BaseViewController implements View.OnClickListener {

    private TextView heightText;
    private ImageView heightIcon;
    private TextView distanceText;
    private ImageView distanceIcon;
    private TextView vsText;
    private TextView hsText;
    private TextView signalModeText;
    private TextView droneStateText;
    /**
     * Last mode label written by updateFlightModeText; it survives between calls, so an
     * unrecognised control type shows the previous label again.
     */
    private String modeText = "";
    private SportStatePlayback flightData = null;
    private View stateLayout;
    private ImageButton collectButton;
    /**
     * Current collect state: set by the constructor, flipped by the collect button, and read by
     * eventBusUI to pick the toast.
     */
    private boolean collected;
    private ImageView backButton;
    private NetworkLoadManage loadManage;
    private FinishCallback callback;
    private int statusCode = 0;
    /**
     * Letter appended to the mode label in the five-column layout; it starts as "N" and only
     * updateCollectMode changes it.
     */
    private String collectMode = "N";
    private X8MainTopRightFlightPlaybackView topRightView;
    private final Activity activity;

    /**
     * The bus registration here must be undone by the back button or onDestroy. collectButton is
     * used as soon as super returns, so it must already be bound by then.
     */
    public PlaybackTopBarHolder(View panelView, boolean collected, Activity activity) {
        super(panelView);
        this.collected = collected;
        this.activity = activity;
        EventBus.getDefault().register(this);
        if (collected) {
            collectButton.setImageResource(R.drawable.x8_selector_flightlog_btn_collect_end);
        } else {
            collectButton.setImageResource(R.drawable.x8_selector_flightlog_btn_collect);
        }
    }

    private void setStatusText(int droneStatusResId) {
        droneStateText.setText(droneStatusResId);
    }

    @Override
    public void initViews() {
        collectButton.setOnClickListener(this);
        // Icon and flag flip at once, before any reply; the loader opened here stays up until the
        // rename event reaches eventBusUI.
        collectButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (loadManage == null) {
                    loadManage = new NetworkLoadManage();
                }
                loadManage.show(activity);
                if (collected) {
                    collectButton.setImageResource(R.drawable.x8_selector_flightlog_btn_collect);
                    collected = false;
                } else {
                    collectButton.setImageResource(R.drawable.x8_selector_flightlog_btn_collect_end);
                    collected = true;
                }

                // This KeyValue is also delivered to this instance's own eventBusUI, which ignores
                // it because its key is not the rename key.
                EventBus.getDefault().post(new KeyValue<>("x8_flightlog_event_key", collected));
            }
        });
        backButton.setOnClickListener(this);
        stateLayout.setOnClickListener(this);
    }

    /**
     * With MAIN thread mode the handler runs on the main thread whatever thread posted, so it can
     * touch views. Only the rename key triggers any action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusUI(KeyValue keyValue) {
        if (keyValue == null) {
            return;
        }
        if ("x8_flightlog_rename_file_event_key".equals(keyValue.getKey())) {
            NetworkLoadManage.dismiss();
            // The toast follows the flag as left by the last click: true gives the success text,
            // false gives the cancel text.
            if (collected) {

                X8ToastUtil.showToast(activity, activity.getString(R.string.x8_playback_collection_successful), Toast.LENGTH_SHORT);
            } else {
                X8ToastUtil.showToast(activity, activity.getString(R.string.x8_playback_collection_Cancel), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Differs from setUnconnectedState in that it resets the top-right view instead of showing no
     * signal, and it leaves the stateLayout background colour as it was.
     */
    public void showDisconnectedState() {
        topRightView.reset();
        signalModeText.setText("(N/A)");
        distanceText.setText(R.string.x8_na);
        heightText.setText(R.string.x8_na);
        distanceIcon.setBackgroundResource(R.drawable.x8_main_fly_distance_unconnect);
        heightIcon.setBackgroundResource(R.drawable.x8_main_fly_hight_unconnect);
        vsText.setText(R.string.x8_na);
        hsText.setText(R.string.x8_na);
        droneStateText.setText(R.string.x8_fly_status_unconnect);
    }

    public void setFcBattery(BatteryPlayback battery) {
        topRightView.setFcBattey(battery);
        battery.getRemainPercentage();
    }

    public void onFlightEvent(LinkState linkState, FlightStatePlayback flightState) {
    }

    /**
     * Clearing the background to transparent removes any mode colour set by the label methods.
     */
    public void setUnconnectedState() {
        topRightView.showNoSignal();
        distanceText.setText(R.string.x8_na);
        heightText.setText(R.string.x8_na);
        distanceIcon.setBackgroundResource(R.drawable.x8_main_fly_distance_unconnect);
        heightIcon.setBackgroundResource(R.drawable.x8_main_fly_hight_unconnect);
        vsText.setText(R.string.x8_na);
        hsText.setText(R.string.x8_na);
        droneStateText.setText(R.string.x8_fly_status_unconnect);
        signalModeText.setText("(N/A)");
        stateLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The label variant is picked by layout: five columns give "(mode | letter)", any other count
     * gives "(mode)".
     */
    public void updateFlightStatus(FlightStatePlayback fs, boolean obstacleOn) {
        if (AppContextHolder.columnCount == 5) {
            updateFlightModeText(fs);
        } else {
            updateSignalModeText(fs);
        }
        // On the ground, isPowerOrCtrlInvalid true gives the can-fly text and false the
        // cannot-take-off text. If the drone is neither on the ground, taking off nor airborne,
        // the previous status text stays.
        if (fs.isOnGround()) {
            if (fs.isPowerOrCtrlInvalid()) {
                setStatusText(R.string.x8_fly_status_can_fly);
            } else {
                setStatusText(R.string.x8_fly_status_cannot_takeoff);
            }
        } else if (fs.isTakingOff()) {
            setStatusText(R.string.x8_fly_status_taking);
        } else if (fs.isAirborne()) {
            // Control models 7 and 8 are checked first, so an airborne sample with model 7 shows
            // returning even when isReturningHome is true. isReturningHome with any other model
            // shows landing.
            if (fs.getCtrlModel() == 7 || fs.getCtrlModel() == 8) {
                setStatusText(R.string.x8_fly_status_returning);
            } else {
                if (fs.getCtrlModel() == 3 || fs.isReturningHome()) {
                    setStatusText(R.string.x8_fly_status_landing);
                } else {
                    setStatusText(R.string.x8_fly_status_flying);
                }
            }
        }
    }

    public void onModeChanged(int modeIndex) {
    }

    public void setCallback(FinishCallback callback) {
        this.callback = callback;
    }

    /**
     * Only acts in the five-column layout: 1 gives "C", 2 gives "S", 3 gives "N", and any other
     * value keeps the last letter. The label is not redrawn here; the letter appears on the next
     * updateFlightModeText.
     */
    public void updateCollectMode(int drivingMode) {
        if (AppContextHolder.columnCount != 5) {
            return;
        }
        if (drivingMode == 1) {
            collectMode = "C";
        } else if (drivingMode == 2) {
            collectMode = "S";
        } else if (drivingMode == 3) {
            collectMode = "N";
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button acts; clicks on stateLayout do nothing. Unregistering before
        // onFinish lets onDestroy find nothing left to remove. setCallback must have been called
        // first, or callback is null here.
        if (v.getId() == R.id.ib_back) {
            EventBus.getDefault().unregister(this);
            callback.onFinish();
        }
    }

    /**
     * Called from the playback screen's onDestroy, so that a screen closed by system back or by
     * the system leaves nothing on the bus; after the back button it is already off.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void updateRelayHeart(AutoRelayHeart relayHeartInfo) {
        topRightView.setRelayHeart(relayHeartInfo);
    }

    public void updateSignal(SignalPlayback signal) {
        topRightView.setFcSignal(signal);
    }

    public void updateSpeedInfo(SportStatePlayback sportState) {
        // Height and home distance are passed as they are. Both velocities are cast to float
        // before dividing by 100, so 250 becomes 2.5; integer division would give 2.
        String vsInfo = UnitFormatter.formatHeight((float) sportState.getHeight(), 1, false);
        String vsSpeed = UnitFormatter.formatSpeed((float) sportState.getDownVelocity() / 100, 1, false);
        vsText.setText("VS " + vsSpeed);
        heightText.setText(vsInfo);
        String hs_distance = UnitFormatter.formatHeight((float) sportState.getHomeDistance(), 1, false);
        String hs = UnitFormatter.formatSpeed((float) sportState.getGroupSpeed() / 100, 1, false);
        hsText.setText("HS " + hs);
        distanceText.setText(hs_distance);
        flightData = sportState;
    }

    public void updateLocation(AckAvoidingObstaclesMode mode) {
        topRightView.setAvoidanceState(mode);
    }

    /**
     * Types 1, 2 and 3 map to ATTI on the danger colour, GPS on the normal colour and VPU on the
     * warn colour. Any other type gives empty text on a transparent background. When
     * isPowerOrCtrlInvalid is false, the background is forced to the danger colour, so type 2 then
     * shows "(GPS)" on the danger colour.
     */
    public void updateSignalModeText(FlightStatePlayback fs) {
        int colorBg = R.color.transparent;
        String ctrlText = "";
        if (fs.getCtrlType() == 1) {
            colorBg = R.color.x8s21_danger_color;
            ctrlText = "(ATTI)";
        } else if (fs.getCtrlType() == 2) {
            colorBg = R.color.x8s21_normal_color;
            ctrlText = "(GPS)";
        } else if (fs.getCtrlType() == 3) {
            colorBg = R.color.x8s21_warn_color;
            ctrlText = "(VPU)";
        }
        if (!fs.isPowerOrCtrlInvalid()) {
            colorBg = R.color.x8s21_danger_color;
        }
        signalModeText.setText(ctrlText);
        stateLayout.setBackgroundColor(context.getResources().getColor(colorBg));
    }

    @Override
    public void bindView(View panelView) {
        // The field is narrowed to the inner flight_top_bars view. The lookups below search the
        // parameter, which is the whole view passed in.
        this.panelView = panelView.findViewById(R.id.flight_top_bars);
        collectButton = (ImageButton) panelView.findViewById(R.id.btn_collect);
        backButton = (ImageView) panelView.findViewById(R.id.ib_back);
        heightText = (TextView) panelView.findViewById(R.id.tv_height);
        heightIcon = (ImageView) panelView.findViewById(R.id.label_h);
        distanceText = (TextView) panelView.findViewById(R.id.tv_distance);
        distanceIcon = (ImageView) panelView.findViewById(R.id.label_d);
        vsText = (TextView) panelView.findViewById(R.id.tv_vs);
        hsText = (TextView) panelView.findViewById(R.id.tv_hs);
        signalModeText = (TextView) panelView.findViewById(R.id.tv_signal_mode);
        droneStateText = (TextView) panelView.findViewById(R.id.tv_drone_state);
        topRightView = (X8MainTopRightFlightPlaybackView) panelView.findViewById(R.id.main_top_right_view);
        stateLayout = panelView.findViewById(R.id.layout_state);
    }

    /**
     * Same colour rules as updateSignalModeText, but an unknown type keeps the last modeText
     * instead of blanking it. For example, type 1 with collectMode "S" shows "(ATTI | S)" on the
     * danger colour.
     */
    public void updateFlightModeText(FlightStatePlayback fs) {
        int colorBg = R.color.transparent;
        if (fs.getCtrlType() == 1) {
            modeText = "ATTI";
            colorBg = R.color.x8s21_danger_color;
        } else if (fs.getCtrlType() == 2) {
            modeText = "GPS";
            colorBg = R.color.x8s21_normal_color;
        } else if (fs.getCtrlType() == 3) {
            modeText = "VPU";
            colorBg = R.color.x8s21_warn_color;
        }
        if (!fs.isPowerOrCtrlInvalid()) {
            colorBg = R.color.x8s21_danger_color;
        }
        String ctrlText = String.format(Locale.getDefault(), "(%s | %s)", modeText, collectMode);
        signalModeText.setText(ctrlText);
        stateLayout.setBackgroundColor(context.getResources().getColor(colorBg));
    }
}
