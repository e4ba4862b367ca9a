/*
 * Fills the top bar of the playback screen from samples pushed in through its update methods.
 * Height, distance and speed text are formatted here, flight state picks a status string and a
 * source label, and battery, signal, relay and avoidance data go straight to the top-right view.
 * The collect star flips a local flag, posts it on the default EventBus and shows a loading
 * spinner, which eventBusUI dismisses when a rename event comes back. The holder registers on the
 * bus when built and is taken off by the back button or onDestroy.
 */
package app.drone.map;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.X8MainTopRightFlightPlaybackView;
import com.briritor.widget.NetworkLoadManage;
import com.briritor.widget.X8ToastUtil;
import com.briritor.widget.impl.NoDoubleClickListener;

import app.ack.AckAvoidingObstaclesMode;
import app.ack.AutoFcRelayInfo;
import app.ack.AutoRelayLinkType;
import app.base.KeyValue;
import app.core.AppContextHolder;
import app.core2.LinkState;
import app.format.UnitFormatter;
import app.playback.BatteryPlayback;
import app.playback.FlightStatePlayback;
import app.ack.AutoRelayHeart;
import app.playback.SignalPlayback;
import app.playback.SportStatePlayback;
import app.callbacks.FinishCallback;
import app.ui.panel.BasePanel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;

public class PlaybackTopBarHolder extends BasePanel implements View.OnClickListener {

    private ImageButton collectButton;
    private ImageView backButton;
    private TextView heightText;
    private TextView distanceText;
    private TextView vsText;
    private TextView hsText;
    private TextView stateText;
    private TextView signalModeText;
    private X8MainTopRightFlightPlaybackView topRightView;
    private ImageView heightLabel;
    private ImageView distanceLabel;
    private View stateLayout;
    /**
     * Called by onClick after unregistering, so it must be set before the back button is tapped.
     */
    private FinishCallback backListener;
    private NetworkLoadManage loadManager;

    /**
     * Last source shown in the five-column label; a control type other than 1, 2 or 3 keeps the
     * previous value.
     */
    private String signalSource = "";
    /**
     * Seeded by the constructor, flipped on each collect tap, and read by eventBusUI to choose the
     * success or cancel toast.
     */
    private boolean collected;
    private SportStatePlayback lastSpeed = null;

    /**
     * Letter shown after the source in the five-column label; see setCollectMode.
     */
    private String collectMode = "N";

    private int pendingCount = 0;

    private final Activity activity;

    /**
     * Registration happens here, so each instance needs the back button or onDestroy to unregister
     * it; the star starts filled when isCollected is true.
     */
    public PlaybackTopBarHolder(View root,boolean isCollected,Activity mContext){
        super(root);
        this.collected=isCollected;
        this.activity = mContext;
        EventBus.getDefault().register(this);
        if (isCollected){
            collectButton.setImageResource(R.drawable.x8_selector_flightlog_btn_collect_end);
        }else{
            collectButton.setImageResource(R.drawable.x8_selector_flightlog_btn_collect);
        }
    }

    private void setStateText(int resId) {
        stateText.setText(resId);
    }

    /**
     * The collect tap flips collected and its icon before posting, so the posted value is the new
     * state, e.g. true right after collecting; the spinner stays up until eventBusUI handles the
     * rename event.
     */
    @Override
    public void initViews() {
        collectButton.setOnClickListener(this);
        collectButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (loadManager == null) {
                    loadManager = new NetworkLoadManage();
                }
                NetworkLoadManage.show(activity);
                if (collected){
                    collectButton.setImageResource(R.drawable.x8_selector_flightlog_btn_collect);
                    collected=false;
                }else{
                    collectButton.setImageResource(R.drawable.x8_selector_flightlog_btn_collect_end);
                    collected=true;
                }
                EventBus.getDefault().post(new KeyValue<>("x8_flightlog_event_key",collected));
            }
        });

        backButton.setOnClickListener(this);
        stateLayout.setOnClickListener(this);
    }

    /**
     * EventBus delivers this on the main thread, where the spinner and toast calls belong. Keys
     * other than the rename key are ignored, and the toast reads collected as it stands when the
     * event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusUI(KeyValue event) {
        if (event==null){
            return;
        }
        if ("x8_flightlog_rename_file_event_key".equals(event.getKey())){
            NetworkLoadManage.dismiss();
            if (collected){
                X8ToastUtil.showToast(activity,activity.getString(R.string.x8_playback_collection_successful),Toast.LENGTH_SHORT);
            }else{
                X8ToastUtil.showToast(activity,activity.getString(R.string.x8_playback_collection_Cancel),Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 重置显示状态
     */
    public void resetDisplay() {
        // Unlike showDisconnected, this resets rather than clears the top-right view and leaves
        // the state layout's background untouched.
        topRightView.reset();
        signalModeText.setText("(N/A)");
        distanceText.setText(R.string.x8_na);
        heightText.setText(R.string.x8_na);
        distanceLabel.setBackgroundResource(R.drawable.x8_main_fly_distance_unconnect);
        heightLabel.setBackgroundResource(R.drawable.x8_main_fly_hight_unconnect);
        vsText.setText(R.string.x8_na);
        hsText.setText(R.string.x8_na);
        stateText.setText(R.string.x8_fly_status_unconnect);
    }


    /**
     * 更新电池状态
     */
    public void updateBattery(BatteryPlayback batteryInfo) {
        topRightView.setFcBattey(batteryInfo);
        batteryInfo.getRemainPercentage();
    }



    public void onMissionUpdate(LinkState linkState, FlightStatePlayback mStateModel) {
    }

    /**
     * 显示断开连接状态
     */
    public void showDisconnected() {
        // Also clears the state background that updateSourceLabel colors.
        topRightView.clearDisplay();
        distanceText.setText(R.string.x8_na);
        heightText.setText(R.string.x8_na);
        distanceLabel.setBackgroundResource(R.drawable.x8_main_fly_distance_unconnect);
        heightLabel.setBackgroundResource(R.drawable.x8_main_fly_hight_unconnect);
        vsText.setText(R.string.x8_na);
        hsText.setText(R.string.x8_na);
        stateText.setText(R.string.x8_fly_status_unconnect);
        signalModeText.setText("(N/A)");
        stateLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 更新飞行状态
     */
    public void updateFlightState(FlightStatePlayback mStateModel, boolean canFly) {
        // Five columns selects the label that also shows the collect mode letter.
        if (AppContextHolder.columnCount == 5) {
            updateSourceLabelWithMode(mStateModel);
        } else {
            updateSourceLabel(mStateModel);
        }

        // 飞行状态显示
        if (mStateModel.isOnGround()) {
            // On the ground, a true isPowerOrCtrlInvalid() shows can-fly and false shows
            // cannot-take-off; false also forces the danger color in the source label.
            if(mStateModel.isPowerOrCtrlInvalid()){
                setStateText(R.string.x8_fly_status_can_fly);
            }else{
                setStateText(R.string.x8_fly_status_cannot_takeoff);
            }
        } else if(mStateModel.isTakingOff()){
            setStateText(R.string.x8_fly_status_taking);
        } else if (mStateModel.isAirborne()) {
            // Models 7 and 8 are tested first, so they read returning even when isReturningHome()
            // is true; model 3 or isReturningHome() reads landing.
            if (mStateModel.getCtrlModel() == 7 || mStateModel.getCtrlModel() == 8) {
                setStateText(R.string.x8_fly_status_returning);
            } else if (mStateModel.getCtrlModel()==3||mStateModel.isReturningHome()) {
                setStateText(R.string.x8_fly_status_landing);
            } else {
                setStateText(R.string.x8_fly_status_flying);
            }
            // Colors change only while airborne, so on the ground both texts keep the color set by
            // the last airborne sample.
            if (mStateModel.getCtrlModel() == 20) {
                int blue = Color.parseColor("#04ED8A");
                hsText.setTextColor(blue);
                distanceText.setTextColor(blue);
            }else{
                hsText.setTextColor(Color.WHITE);
                distanceText.setTextColor(Color.WHITE);
            }
        }
    }

    public void onCountChanged(int count) {
    }

    public void setBackListener(FinishCallback mBackListener) {
        this.backListener=mBackListener;
    }

    /**
     * Ignored unless five columns are shown; 1 gives C, 2 gives S, 3 gives N and other values keep
     * the current letter. The label picks it up on the next updateSourceLabelWithMode call, e.g.
     * type 2 then a GPS sample shows (GPS | S).
     */
    public void setCollectMode(int collectFileType) {
        if (AppContextHolder.columnCount!=5){
            return;
        }
        if (collectFileType==1){
            collectMode="C";
        }else if (collectFileType==2){
            collectMode="S";
        }else if (collectFileType==3){
            collectMode="N";
        }
    }

    public void onHomePoint(AutoFcRelayInfo relayInfoModel) {
        topRightView.updateRemoteSignal(relayInfoModel);
    }


    /**
     * Unregistering first means the later onDestroy finds the holder already off the bus.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back) {
            EventBus.getDefault().unregister(this);
            backListener.onFinish();
        }
    }

    /**
     * Called from the playback screen's onDestroy, so that a screen closed by system back or by
     * the system leaves nothing on the bus; after the back button it is already off.
     */
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onRcStatus(AutoRelayLinkType model) {
        topRightView.update4gState(model);
    }

    public void updateRelayHeart(AutoRelayHeart relayHeartInfo) {
        topRightView.setRelayHeart(relayHeartInfo);
    }

    public void updateSignal(SignalPlayback signalInfo) {
        topRightView.setFcSignal(signalInfo);
    }

    /**
     * Velocities are divided by 100 before formatting, so a raw down velocity of 250 is passed as
     * 2.5; height and home distance go in unscaled.
     */
    public void updateSpeed(SportStatePlayback mMotionModel) {
        String height = UnitFormatter.formatHeight(mMotionModel.getHeight(),1,false);
        String vspeed = UnitFormatter.formatSpeed(mMotionModel.getDownVelocity()/100f,1,false);
        vsText.setText("VS "+vspeed);
        heightText.setText(height);
        String homeDistance = UnitFormatter.formatHeight(mMotionModel.getHomeDistance(),1,false);
        String hspeed = UnitFormatter.formatSpeed(mMotionModel.getGroupSpeed()/100f,1,false);
        hsText.setText("HS "+hspeed);
        distanceText.setText(homeDistance);
        lastSpeed=mMotionModel;
    }

    public void updateLinkStatus(AckAvoidingObstaclesMode model) {
        topRightView.updateAvoidance(model);
    }

    /**
     * Every other method assumes these lookups have run, including contentView from the base
     * panel.
     */
    @Override
    public void bindView(View rootView) {
        contentView = rootView.findViewById(R.id.flight_top_bars);
        collectButton=(ImageButton) rootView.findViewById(R.id.btn_collect);
        backButton= (ImageView) rootView.findViewById(R.id.ib_back);
        heightText = (TextView) rootView.findViewById(R.id.tv_height);
        heightLabel= (ImageView) rootView.findViewById(R.id.label_h);
        distanceText = (TextView) rootView.findViewById(R.id.tv_distance);
        distanceLabel= (ImageView) rootView.findViewById(R.id.label_d);
        vsText = (TextView) rootView.findViewById(R.id.tv_vs);
        hsText = (TextView) rootView.findViewById(R.id.tv_hs);
        signalModeText = (TextView) rootView.findViewById(R.id.tv_signal_mode);
        stateText = (TextView) rootView.findViewById(R.id.tv_drone_state);
        topRightView = (X8MainTopRightFlightPlaybackView) rootView.findViewById(R.id.main_top_right_view);
        stateLayout = rootView.findViewById(R.id.layout_state);
    }

    /**
     * Type 1 shows (ATTI) on the danger color, 2 (GPS) on normal, 3 (VPU) on warning, and any
     * other type empty text on transparent; a false isPowerOrCtrlInvalid() then overrides the
     * color with danger.
     */
    public void updateSourceLabel(FlightStatePlayback data) {
        int status = R.color.transparent;

        String signal_mode = "";
        if (data.getCtrlType() == 1) {
            signal_mode = "(ATTI)";
            status = R.color.x8s21_danger_color;
        } else if (data.getCtrlType() == 2) {
            signal_mode = "(GPS)";
            status = R.color.x8s21_normal_color;
        }else if (data.getCtrlType() == 3){
            signal_mode = "(VPU)";
            status = R.color.x8s21_warn_color;
        }

        if (!data.isPowerOrCtrlInvalid()) {
            status =  R.color.x8s21_danger_color;
        }

        signalModeText.setText(signal_mode);
        // status is a color resource id, resolved to a color value here.
        stateLayout.setBackgroundColor(this.context.getResources().getColor(status));
    }

    /**
     * Same colors as updateSourceLabel, but the source text persists in signalSource and is joined
     * with collectMode, e.g. type 2 and mode C give (GPS | C).
     */
    public void updateSourceLabelWithMode(FlightStatePlayback data) {
        int status = R.color.transparent;

        if (data.getCtrlType() == 1) {
            signalSource = "ATTI";
            status = R.color.x8s21_danger_color;
        } else if (data.getCtrlType() == 2) {
            signalSource = "GPS";
            status = R.color.x8s21_normal_color;
        }else if (data.getCtrlType() == 3){
            signalSource = "VPU";
            status = R.color.x8s21_warn_color;
        }

        if (!data.isPowerOrCtrlInvalid()) {
            status =  R.color.x8s21_danger_color;
        }

        String signal_mode = String.format(Locale.getDefault(), "(%s | %s)", signalSource, collectMode);
        signalModeText.setText(signal_mode);
        stateLayout.setBackgroundColor(this.context.getResources().getColor(status));
    }

}
