/*
 * Replays a recorded flight log on a full-screen map screen with live-style gauges. initView reads
 * the log path from the intent, then builds the top bar, the left tools panel and one of two map
 * fragments, chosen by a stored map flag that defaults to true. Last, it hands the path to a
 * PlaybackController2 with this activity as listener. The controller then calls back once per kind
 * of record, and each callback routes its data to the top bar, the panel, the active map fragment
 * or the remote-stick simulator. The seek bar and play button drive the controller through its
 * position, playState, play, stop and prepare. Fields such as remoteMode, lastLimit and
 * batteryPercent are written by one callback and read by a later one, so their values depend on
 * the order in which records arrive.
 */
package com.briritor.app.x8p.ui.activity;

import app.codec.PlaybackController2;
import app.codec.PlaybackController2.PlayState;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.maps.model.LatLng;
import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.RxdRemotesimulatorView;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.impl.NoDoubleClickListener;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;
import com.microsoft.maps.Geoposition;

import app.callbacks.FinishCallback;
import app.callbacks.UpdateListener;

import java.util.List;

import app.util2.NumberParser;
import app.util2.StatusBarUtils;
import app.util2.TimeFormatter;

import app.ack.LowPowerOptAck;
import app.ack.AckAvoidingObstaclesMode;
import app.ack.AckGetRcMode;

import ai.mode.listener.LeftToolsPanel;

import app.command2.ResponseHandler;

import app.map3.BingMapFragment;
import app.map3.DroneMapFragment;
import app.map3.PlaybackTopBarHolder;

import app.playback.BatteryPlayback;
import app.playback.FlightStatePlayback;
import app.playback.HomeInfoPlayback;
import app.playback.ModeStateMessage;
import app.playback.NoFlyZonePlayback;
import app.ack.AutoRelayHeart;
import app.playback.SignalPlayback;
import app.playback.SportStatePlayback;

import app.core2.LinkState;

import app.image.ScreenUtil;

import app.agps.AgpsCallbackHolder;

import config.AppConfig;

/**
 * Acts as the listener given to player.setListener, to the top bar through its constructor, and to
 * its own seek bar, so playback, seeking and map-type changes all come back through this instance.
 */
public class RxdFlightPlaybackActivity extends BaseActivity implements UpdateListener,
        ResponseHandler, SeekBar.OnSeekBarChangeListener {
    private View rootView;
    private RxdRemotesimulatorView remoteSimulator;
    private PercentRelativeLayout loadingLayout;
    private TextView totalTimeText;
    private TextView progressText;
    private PlaybackController2 player;
    private ImageView playButton;
    /**
     * These three flags are filled from bits of the switch state in onModeState and passed to
     * updateSticks in A, C, B order, not in declaration order.
     */
    private boolean ctrlFlagA;
    private boolean ctrlFlagB;
    private boolean ctrlFlagC;
    private ImageView gpsStatusIcon;
    private ImageView remoteStatusIcon;
    private ImageView batteryStatusIcon;
    private DroneMapFragment gaodeMapFragment;
    private BingMapFragment bingMapFragment;
    private FragmentManager fragmentManager;
    /**
     * The value 1 shows the normal satellite icon and any other value shows the end variant; the
     * value comes from either toggleMapType or update().
     */
    private void setGpsIcon(int msg) {
        if (msg == 1) {
            setImage(gpsStatusIcon, R.drawable.x8_btn_playback_satellite_map);
        } else {
            setImage(gpsStatusIcon, R.drawable.x8_btn_playback_satellite_map_end);
        }
    }

    private void setPlayIcon(int resId) {
        playButton.setImageResource(resId);
    }

    private void setImage(ImageView view, int resId) {
        view.setImageResource(resId);
    }


    private SeekBar seekBar;
    private TextView tempText;
    private TextView currentText;
    private TextView voltageOneText;
    private TextView voltageTwoText;
    private TextView voltageThreeText;
    private TextView voltageFourText;
    private PercentRelativeLayout batteryLayout;
    /**
     * Low-power threshold from the last onLowPowerOpt; 0 means no threshold, so onFlightState
     * never reports battery-limited control.
     */
    private int lastLimit;
    private int ctrlState;
    /**
     * Holds getRemainingTime from the last battery record, and onFlightState compares it with
     * lastLimit.
     */
    private int batteryPercent;
    private boolean loaded;

    /**
     * Temperature is shown as given, while current and the four cell voltages each go through
     * formatDecimal with 2 as the second argument before the unit is appended.
     */
    private void showBatteryInfo(BatteryPlayback info) {
        tempText.setText(info.getTemperature() + "°C");
        currentText.setText(NumberParser.formatDecimal(info.getCurrentAmps(), 2) + "A");
        voltageOneText.setText(NumberParser.formatDecimal(info.getCell1Voltage(), 2) + "V");
        voltageTwoText.setText(NumberParser.formatDecimal(info.getCell2Voltage(), 2) + "V");
        voltageThreeText.setText(NumberParser.formatDecimal(info.getCell3Voltage(), 2) + "V");
        voltageFourText.setText(NumberParser.formatDecimal(info.getCell4Voltage(), 2) + "V");
    }
    private String remoteModeName;
    /**
     * Stays 0 until an onRcMode record arrives; 0 and any value other than 1, 2 or 3 give a blank
     * mode label and the default stick order.
     */
    private int remoteMode;
    private LeftToolsPanel presenter;
    private PlaybackTopBarHolder  topTools ;

    @Override
    protected int getLayoutId() {
        return R.layout.x8s21_activity_flightplayback;
    }

    @Override
    protected void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.applyStatusBarStyle(this);

    }

    @Override
    public void onBattery(BatteryPlayback battery) {
        // Stored before topTools gets the record, so a later onFlightState compares against the
        // newest battery value.
        this.batteryPercent = battery.getRemainingTime();
        topTools.setFcBattery(battery);
        showBatteryInfo(battery);
    }

    @Override
    public void onNoFlyZone(NoFlyZonePlayback noFlyZone) {
        // Re-reads the same flag initView used, so the call goes to the fragment that was actually
        // created; the other fragment field is left unassigned.
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            gaodeMapFragment.updateOverlay(noFlyZone);
        } else {
            bingMapFragment.drawShapeForMode(noFlyZone);
        }
    }

    @Override
    public void onHomeInfo(HomeInfoPlayback home) {
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            gaodeMapFragment.updateHomePoint(home);
        } else {
            bingMapFragment.updateHomeLocation(home);
        }
    }

    @Override
    public void onSportState(SportStatePlayback sport) {
        topTools.updateSpeedInfo(sport);
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            gaodeMapFragment.updateAircraftPosition(sport);
        } else {
            bingMapFragment.updateDroneLocation(sport);
        }
    }

    @Override
    public void onSignal(SignalPlayback signal) {
        topTools.updateSignal(signal);
    }

    @Override
    public void onRcMode(AckGetRcMode mode) {
        // Kept so onModeState can choose the channel order for later stick frames.
        this.remoteMode = mode.getMode();
        setRemoteMode(remoteMode);
    }

    @Override
    public void onAvoidingObstaclesMode(AckAvoidingObstaclesMode mode) {
        topTools.updateLocation(mode);
    }

    @Override
    public void onRelayHeart(AutoRelayHeart warning) {
        topTools.updateRelayHeart(warning);
    }

    @Override
    public void onModeState(ModeStateMessage stickState) {
        // Bits 0-2 of the switch state; a cleared bit sets the flag.
        ctrlState = stickState.getSwitchState();
        // For example, a switch state of 5 (binary 101) gives A false, B true and C false.
        ctrlFlagA = (ctrlState & 1) == 0;
        ctrlFlagB = (ctrlState >> 1 & 1) == 0;
        ctrlFlagC = (ctrlState >> 2 & 1) == 0;
        byte collectMode = stickState.getCollectMode();
        topTools.updateCollectMode(collectMode);
        // Mode 1 passes channels 1, 3, 2, 4; mode 2 passes 1, 2, 3, 4; mode 3 and every other
        // value pass 4, 2, 3, 1.
        if (remoteMode == 1)
            remoteSimulator.updateSticks(stickState.getChannel1(), stickState.getChannel3(), stickState.getChannel2(), stickState.getChannel4(), ctrlFlagA, ctrlFlagC, ctrlFlagB, collectMode);
        else if (remoteMode == 2)
            remoteSimulator.updateSticks(stickState.getChannel1(), stickState.getChannel2(), stickState.getChannel3(), stickState.getChannel4(), ctrlFlagA, ctrlFlagC, ctrlFlagB, collectMode);
        else if (remoteMode == 3)
            remoteSimulator.updateSticks(stickState.getChannel4(), stickState.getChannel2(), stickState.getChannel3(), stickState.getChannel1(), ctrlFlagA, ctrlFlagC, ctrlFlagB, collectMode);
        else
            remoteSimulator.updateSticks(stickState.getChannel4(), stickState.getChannel2(), stickState.getChannel3(), stickState.getChannel1(), ctrlFlagA, ctrlFlagC, ctrlFlagB, collectMode);
        // Runs on every stick frame, so the mode label stays in step with remoteMode even when no
        // onRcMode record has arrived yet.
        setRemoteMode(remoteMode);
    }

    @Override
    public void onLowPowerOpt(LowPowerOptAck playbackLimit) {
        lastLimit = playbackLimit.getLowPowerValue();
    }

    @Override
    public void onFlightState(FlightStatePlayback state, LinkState link) {
        // True only when a nonzero limit is at least the stored remaining value; for example,
        // limit 20 with 15 remaining gives true, and limit 0 always gives false.
        boolean fcControl = lastLimit != 0 && lastLimit >= batteryPercent;

        topTools.updateFlightStatus(state, fcControl);
        topTools.onFlightEvent(link, state);
        topTools.onModeChanged(link.getLink().getCtrlModel());

        presenter.showStatus(state);
    }

    @Override
    public void onErrorCodes(List<X8ErrorCodeInfo> codes) {
        presenter.showErrorCodes(codes);
    }

    /**
     * Maps mode 1, 2 or 3 to its localized rocker name and sends it to the simulator; anything
     * else shows a single space.
     */
    private void setRemoteMode(int mode) {
        switch (mode) {
            case 1:
                remoteModeName = this.getString(R.string.x8_rc_setting_america_rocker);
                break;
            case 2:
                remoteModeName = this.getString(R.string.x8_rc_setting_japanese_rocker);
                break;
            case 3:
                remoteModeName = this.getString(R.string.x8_rc_setting_chinese_rocker);
                break;
            default:
                remoteModeName = " ";
                break;
        }
        remoteSimulator.setRockerModeText(remoteModeName);
    }

    /**
     * Called once the log is loaded: it hides the spinner and sets the seek bar maximum to
     * totalDuration, which fixes the scale for onProgressChanged and syncRouteProgress.
     */
    @Override
    public void onStateChanged(int totalDuration, boolean isNewFormat) {
        this.loaded = isNewFormat;
        loadingLayout.setVisibility(View.GONE);
        String totalTime = TimeFormatter.getInstance().formatTime(totalDuration, true);
        // The slash prefix lets this text read as the second half of "current/total" beside
        // progressText.
        totalTimeText.setText("/" + totalTime);
        this.seekBar.setMax(totalDuration);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the player so it sends no more callbacks to views of a destroyed activity.
        player.stop();
        presenter.release();
        topTools.onDestroy();

    }

    /**
     * Given to the top bar, which calls it to close this screen.
     */
    FinishCallback finishCallback = new FinishCallback() {
        @Override
        public void onFinish() {
            RxdFlightPlaybackActivity.this.finish();

        }
    };

    @Override
    public void initView() {
        // A missing extra leaves filePath null, and the contains call below then throws.
        String filePath = getIntent().getStringExtra("x8_flightlog_path");
        rootView = findViewById(R.id.x8_flightplayback_main);
        // The second argument is true when the path contains the configured log directory name.
        topTools = new PlaybackTopBarHolder(rootView, filePath.contains(AppConfig.getInstance().logDirName), this);
        topTools.setCallback(finishCallback);
        remoteStatusIcon = findViewById(R.id.show_more_remote_status);
        gpsStatusIcon = findViewById(R.id.show_more_gps_status);
        batteryStatusIcon = findViewById(R.id.show_more_battery_status);
        remoteSimulator = findViewById(R.id.x8_remote_simulator);
        loadingLayout = findViewById(R.id.x8_progress_loading);
        totalTimeText = findViewById(R.id.x8_play_back_total_time);
        progressText = findViewById(R.id.x8_play_back_progress_fact);
        playButton = findViewById(R.id.x8_btn_paly);
        seekBar = findViewById(R.id.x8_seebar_paly);
        seekBar.setOnSeekBarChangeListener(this);
        batteryLayout = findViewById(R.id.x8_dront_battery_rl);
        tempText = findViewById(R.id.x8_battery_tem_des_value);
        currentText = findViewById(R.id.x8_battery_electricity_des_value);
        voltageOneText = findViewById(R.id.x8_battery_voltage_one_value);
        voltageTwoText = findViewById(R.id.x8_battery_voltage_sencond_value);
        voltageThreeText = findViewById(R.id.x8_battery_voltage_three_value);
        voltageFourText = findViewById(R.id.x8_battery_voltage_four_value);

        fragmentManager = getSupportFragmentManager();
        // findFragmentById reuses a fragment that the manager restored, so a recreated activity
        // does not add a second map into the same container.
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            gaodeMapFragment = (DroneMapFragment) fragmentManager
                    .findFragmentById(R.id.mapFragment);
            if (null == gaodeMapFragment) {
                gaodeMapFragment = new DroneMapFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.mapFragment,
                        gaodeMapFragment).commit();
            }
        } else {
            bingMapFragment = (BingMapFragment) fragmentManager
                    .findFragmentById(R.id.mapFragment);
            if (null == bingMapFragment) {
                bingMapFragment = new BingMapFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.mapFragment,
                        bingMapFragment).commit();
            }
        }
        // The panel is registered as the AGPS callback before onPanelReady, so it is in place when
        // the panel starts.
        presenter = new LeftToolsPanel(rootView);
        AgpsCallbackHolder.setCallback(presenter);
        presenter.onPanelReady();


        // The loading view and listener are set before load, so load-time callbacks such as
        // onStateChanged reach this activity.
        player = new PlaybackController2();
        player.setLoadingView(loadingLayout);
        player.setListener(this);
        player.load(filePath);

    }

    @Override
    public void bindListeners() {
        playButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View v) {
                // On this screen PlayState.Payback marks the paused state and Stop marks running.
                // If paused at the end (progress equals the seek max), progress rewinds to 0
                // before start. Either way the stop icon is shown and playback runs.
                if (player.playState == PlayState.Payback) {
                    if (player.position == seekBar.getMax()) player.position = 0;
                    setPlayIcon(R.drawable.x8_selector_flightlog_btn_stop);
                    player.playState = PlayState.Stop;
                    player.play();
                } else {
                    player.stop();
                    setPlayIcon(R.drawable.x8_selector_flightlog_btn_play);
                    player.playState = PlayState.Payback;
                }
            }
        });

        // Toggles the stick simulator and swaps the icon to match the new visibility.
        remoteStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (remoteSimulator.isShown()) {
                    setImage(remoteStatusIcon, R.drawable.play_back_remote_more_bg);
                    remoteSimulator.setVisibility(View.GONE);
                } else {
                    setImage(remoteStatusIcon, R.drawable.x8_btn_playback_rc_end);
                    remoteSimulator.setVisibility(View.VISIBLE);
                }
            }
        });

        gpsStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whatever toggleMapType returns goes to setGpsIcon, where 1 selects the normal
                // icon.
                int mapStatus = 0;
                if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                    mapStatus = gaodeMapFragment.toggleMapType();
                } else {
                    mapStatus = bingMapFragment.toggleMapType();
                }
                setGpsIcon(mapStatus);
            }
        });

        // Same toggle pattern as the remote icon, applied to the battery detail panel.
        batteryStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (batteryLayout.isShown()) {
                    setImage(batteryStatusIcon, R.drawable.play_back_battery_more_bg);
                    batteryLayout.setVisibility(View.GONE);
                } else {
                    setImage(batteryStatusIcon, R.drawable.x8_btn_playback_battery_info_end);
                    batteryLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }


    /**
     * Another route to the map-type icon, using the same 1-or-other rule as the GPS button.
     */
    @Override
    public void update(int msg) {
        setGpsIcon(msg);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Android also calls this for the setProgress in onProgressUpdate, and fromUser is not
        // checked. So every playback tick sets the seek flag and rewrites player.position too. For
        // example, progress 30 with step 4 sets 120.
        player.setPlayMode(1);
        player.position = (progress * player.step);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on resume and on regaining focus, because the system can bring the bars back
        // while the screen is away.
        ScreenUtil.setImmersive(this);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops playback while the thumb is dragged, so ticks do not fight the user's moves.
        player.stop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Stop is the running state on this screen, so prepare runs only if playback was going
        // when the drag began.
        if (player.playState == PlayState.Stop) {
            player.prepare();
        }
        String speed = TimeFormatter.getInstance().formatTime(seekBar.getProgress(), true);
        progressText.setText(speed);
        // The track is rebuilt up to the new position before play resumes.
        syncRouteProgress(seekBar);
        // Called whatever the state before the drag, so releasing the thumb always resumes
        // playback.
        player.play();
    }

    // Rebuilds the drawn track from the recorded frames up to the seek position.
    private void syncRouteProgress(SeekBar seekBar) {
        // The lists from getTrackPoints are cleared in place, so the map's own track empties even
        // when the method returns early with no frames.
        List<LatLng> gaodePoints = null;
        List<Geoposition> points = null;
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            gaodePoints = gaodeMapFragment.getTrackPoints();
            if (gaodePoints != null) {
                gaodePoints.clear();
            }
        } else {
            points = bingMapFragment.getTrackPoints();
            if (points != null) {
                points.clear();
            }
        }
        // For example, progress 50 of max 200 gives 0.25, and with 400 frames index becomes 100.
        // If max is 0, the float division yields NaN or Infinity; the int cast turns NaN into 0
        // and Infinity into the largest int, which the clamp below reduces.
        float fPercent = seekBar.getProgress() / (seekBar.getMax() * 1.0f);
        if (player.frameMap == null) return;
        int index = (int) (fPercent * player.frameMap.size());
        // At index equal to the size, the loop walks every frame, so full progress redraws the
        // whole track.
        if (index >= player.frameMap.size()) {
            index = player.frameMap.size();
        }
        for (int i = 0; i < index; i++) {
            // Frames are looked up by position from 0, and missing entries are skipped.
            List<Object> list = player.frameMap.get(i);
            if (list == null) continue;
            for (Object obj : list) {
                // Only motion records carry the target position that becomes a track point; all
                // other record types in a frame are ignored.
                if (obj != null && obj instanceof SportStatePlayback) {
                    SportStatePlayback gpsPoint = (SportStatePlayback) obj;
                    if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                        if (gpsPoint != null && gaodePoints != null) {
                            LatLng point = new LatLng(gpsPoint.getTargetLatitude(),
                                    gpsPoint.getTargetLongitude());
                            gaodePoints.add(point);
                        }
                    } else {
                        if (gpsPoint != null && points != null) {
                            Geoposition point = new Geoposition(gpsPoint.getTargetLatitude(),
                                    gpsPoint.getTargetLongitude());
                            points.add(point);
                        }

                    }
                }

            }
        }
        // The last collected point becomes the drone's position and the whole list becomes its
        // drawn path; an empty list leaves the map as cleared above.
        if ((gaodePoints != null && gaodePoints.size() > 0) || (points != null && points.size() > 0)) {

            if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                gaodeMapFragment.updateDroneLocation(gaodePoints.get(gaodePoints.size() - 1), gaodePoints);

            } else {
                bingMapFragment.updateDroneTrack(points.get(points.size() - 1), points);

            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ScreenUtil.setImmersive(this);
        }
    }

    @Override
    public void onFlagChanged(int currentTime, boolean isEnd) {
        // This setProgress also fires onProgressChanged, which writes player.position again.
        seekBar.setProgress(currentTime);
        String speed = TimeFormatter.getInstance().formatTime(currentTime, true);
        progressText.setText(speed);
        // At the end of the log the play icon is restored and the track list is emptied in place,
        // so the next run draws its path from scratch.
        if (isEnd) {
            setPlayIcon(R.drawable.x8_selector_flightlog_btn_play);
            if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true))
                gaodeMapFragment.getTrackPoints().clear();
            else {
                bingMapFragment.getTrackPoints().clear();

            }
            presenter.refreshTools();
        }
    }

    /**
     * Shows the disconnected top bar, zeroes the battery texts and resets the stick simulator.
     */
    @Override
    public void onReset() {
        topTools.showDisconnectedState();
        tempText.setText("0°C");
        currentText.setText("0 A");
        voltageOneText.setText("0 V");
        voltageTwoText.setText("0 V");
        voltageThreeText.setText("0 V");
        voltageFourText.setText("0 V");
        remoteSimulator.reset();

    }

    /**
     * Like onReset but uses the unconnected top-bar state and leaves the stick simulator as it is.
     */
    @Override
    public void onIdle() {
        topTools.setUnconnectedState();
        tempText.setText("0°C");
        currentText.setText("0 A");
        voltageOneText.setText("0 V");
        voltageTwoText.setText("0 V");
        voltageThreeText.setText("0 V");
        voltageFourText.setText("0 V");

    }
}
