/*
 * Replays a recorded flight log on screen. The log path comes from the intent, the map fragment
 * and panels are set up, and the file is handed to a playback controller. The controller then
 * calls back through the ResponseHandler methods with decoded frames such as telemetry, battery,
 * mode state, home point, no-fly zones and progress. Each callback forwards its data to the top
 * bar panel, the stick simulator, the battery text views or the active map fragment. The seek bar
 * and play button drive the controller's playState, playPosition and start/stop calls, and seeking
 * rebuilds the drawn track from the controller's frameMap. initData must run before any callback,
 * because it creates every field the callbacks use.
 */
package com.briritor.app.x8d.ui.activity;

import app.ack.AckAvoidingObstaclesMode;
import app.ack.AckGetRcMode;
import app.ack.AutoFcRelayInfo;
import app.core2.LinkState;
import app.ack.LowPowerOptAck;
import app.codec.PlaybackController2;
import config.AppConfig;
import frame.PlaybackFrame;
import app.map.ModelHolder;
import app.callbacks.FinishCallback;
import app.command2.ResponseHandler;
import app.ui.panel.MapTypeListener;
import app.playback.BatteryPlayback;
import app.playback.FlightStatePlayback;
import app.playback.HomeInfoPlayback;
import app.playback.ModeStateMessage;
import app.playback.NoFlyZonePlayback;
import app.ack.AutoRelayHeart;
import app.playback.SignalPlayback;
import app.playback.SportStatePlayback;
import app.geo.ScreenUtils;
import app.midaro.ui.LeftToolsController;
import app.drone.map.FlightMapFragment;
import app.drone.map.GoogleMapFragment;
import app.drone.map.PlaybackTopBarHolder;
import app.util2.NumberParser;
import app.util2.StatusBarUtils;
import util.TimeFormatter;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.X8ProRemoteSimulatorView;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.impl.NoDoubleClickListener;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Serves as the controller's response handler, the map type listener and the seek bar listener, so
 * all three kinds of events arrive on this one object and share its fields.
 */
public class X8DFlightPlaybackActivity extends BaseActivity
        implements ResponseHandler, MapTypeListener, SeekBar.OnSeekBarChangeListener {

    private PlaybackTopBarHolder playbackPanel;
    private X8ProRemoteSimulatorView remoteSimulatorView;

    private PlaybackController2 playbackController;
    private PercentRelativeLayout loadingLayout;

    private TextView totalTimeView;
    private TextView progressTextView;

    private SeekBar progressSeekBar;

    private ImageView playButton;
    private ImageView remoteStatusIcon;
    private ImageView gpsStatusIcon;
    private ImageView batteryStatusIcon;

    private PercentRelativeLayout batteryInfoLayout;
    private TextView temperatureView;
    private TextView currentView;

    private TextView voltageOneView;
    private TextView voltageTwoView;
    private TextView voltageThreeView;
    private TextView voltageFourView;

    private TextView voltageFourLabel;

    private FlightMapFragment amapFragment;
    private FragmentManager fragmentManager;
    private GoogleMapFragment googleMapFragment;

    /**
     * Bit field from the latest mode-state frame: bit 0 is armed, bit 1 is flying, and a clear bit
     * 4 means disconnected.
     */
    private int statusBits;
    private String rockerModeLabel;
    /**
     * Values 1, 2 and 3 select a stick channel order and a label. Any other value, including the
     * initial 0, uses the same order as 3 with a blank label.
     */
    private int rockerMode;

    /**
     * Low-power threshold from onLowPowerOpt. It stays 0 until such a frame arrives, which keeps
     * the flag passed in onFlightState false.
     */
    private int recordedTime;
    /**
     * Remaining battery percentage from the latest battery frame, compared with recordedTime in
     * onFlightState.
     */
    private int lastFlightTime;

    private boolean isArmed;
    private boolean isFlying;
    private boolean isDisconnected;
    private boolean isFileLoaded;

    private View rootView;

    @Override
    public void initData() {
        // The intent must carry the log path under this key, because path is dereferenced right
        // below.
        String path = getIntent().getStringExtra("x8_flightlog_path");
        rootView = this.findViewById(R.id.x8_flightplayback_main);

        // The second argument is true when the path contains the configured log directory name.
        playbackPanel = new PlaybackTopBarHolder(rootView, path.contains(AppConfig.getInstance().logDirName), this);
        playbackPanel.setBackListener(finishListener);


        remoteStatusIcon = (ImageView) findViewById(R.id.show_more_remote_status);
        gpsStatusIcon = (ImageView) findViewById(R.id.show_more_gps_status);
        batteryStatusIcon = (ImageView) findViewById(R.id.show_more_battery_status);
        remoteSimulatorView = (X8ProRemoteSimulatorView) findViewById(R.id.x8_remote_simulator);
        loadingLayout = (PercentRelativeLayout) findViewById(R.id.x8_progress_loading);

        totalTimeView = (TextView) findViewById(R.id.x8_play_back_total_time);
        progressTextView = (TextView) findViewById(R.id.x8_play_back_progress_fact);
        playButton = (ImageView) findViewById(R.id.x8_btn_paly);

        progressSeekBar = (SeekBar) findViewById(R.id.x8_seebar_paly);
        progressSeekBar.setOnSeekBarChangeListener(this);

        batteryInfoLayout = (PercentRelativeLayout) findViewById(R.id.x8_dront_battery_rl);
        temperatureView = (TextView) findViewById(R.id.x8_battery_tem_des_value);
        currentView = (TextView) findViewById(R.id.x8_battery_electricity_des_value);

        voltageOneView = (TextView) findViewById(R.id.x8_battery_voltage_one_value);
        voltageTwoView = (TextView) findViewById(R.id.x8_battery_voltage_sencond_value);
        voltageThreeView = (TextView) findViewById(R.id.x8_battery_voltage_three_value);
        voltageFourView = (TextView) findViewById(R.id.x8_battery_voltage_four_value);
        voltageFourLabel = (TextView) findViewById(R.id.x8_battery_voltage_four);

        fragmentManager = getSupportFragmentManager();
        // The preference defaults to true, which selects FlightMapFragment. Only the chosen
        // fragment field is assigned, and later methods re-read the same preference to pick a
        // field, so they rely on it matching the choice made here.
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            // Reuses a fragment already attached to the container and adds a new one only when
            // none is found.
            amapFragment = (FlightMapFragment) fragmentManager.findFragmentById(R.id.mapFragment);

            if (amapFragment == null) {
                amapFragment = new FlightMapFragment();
                fragmentManager.beginTransaction().add(R.id.mapFragment, amapFragment).commit();
            }
        } else {
            googleMapFragment = (GoogleMapFragment) fragmentManager.findFragmentById(R.id.mapFragment);
            if (googleMapFragment == null) {
                googleMapFragment = new GoogleMapFragment();
                fragmentManager.beginTransaction().add(R.id.mapFragment, googleMapFragment).commit();
            }
        }

        // The tools controller is published through ModelHolder and started here. It later
        // receives flight state, error codes and the end of playback, and it is reset and released
        // in onDestroy.
        recordManager = new LeftToolsController(rootView);
        ModelHolder.setSharedModel(recordManager);
        recordManager.start();


        // The loading view and the handler are set before loadFile, so the load has both available
        // when it reports back.
        playbackController = new PlaybackController2();
        playbackController.setLoadingView(loadingLayout);
        playbackController.setResponseHandler(this);
        playbackController.loadFile(path);
    }

    @Override
    public void onLinkState(LinkState t) {
        playbackPanel.showLinkState(t);

    }

    @Override
    public void onSportState(SportStatePlayback sportStatePlayback) {

        playbackPanel.showSportState(sportStatePlayback);

        // Telemetry goes to whichever map library the preference selects, just as it did in
        // initData.
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            amapFragment.updateAircraftLocation(sportStatePlayback);
        } else {
            googleMapFragment.updateAircraftTelemetry(sportStatePlayback);
        }
    }

    @Override
    public void onRelayHeart(AutoRelayHeart relayHeartInfo) {
        playbackPanel.showRelayHeart(relayHeartInfo);
    }

    @Override
    protected void configureWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.applyStatusBarStyle(this);
    }

    @Override
    public void onRcMode(AckGetRcMode ackGetRcMode) {
        // Kept so that onModeState can order the stick channels, and its label is shown at once.
        rockerMode = ackGetRcMode.getMode();
        updateRockerMode(rockerMode);
    }

    @Override
    public void onLoaded(int allTime, boolean initPath) {
        // allTime sets both the total label and the seek bar max, so later progress values are in
        // the same units and pass through the same TimeFormatter call.
        isFileLoaded = initPath;
        loadingLayout.setVisibility(View.GONE);
        String totalTime = TimeFormatter.getInstance().format(allTime, true);
        totalTimeView.setText("/" + totalTime);
        progressSeekBar.setMax(allTime);

    }

    @Override
    public void onPlaybackReset() {
        // Unlike onClearState, this also resets the remote simulator view.
        playbackPanel.resetPanel();
        temperatureView.setText("0°C");
        currentView.setText("0 A");

        voltageOneView.setText("0 V");
        voltageTwoView.setText("0 V");
        voltageThreeView.setText("0 V");
        voltageFourView.setText("0 V");
        remoteSimulatorView.reset();
    }

    @Override
    public void onBattery(BatteryPlayback batteryPlayback) {
        // Stores the remaining battery percentage for the comparison in onFlightState.
        lastFlightTime = batteryPlayback.getRemainPercentage();
        playbackPanel.showBattery(batteryPlayback);
        showBatteryInfo(batteryPlayback);
    }

    @Override
    public void onSignal(SignalPlayback signalPlayback) {
        playbackPanel.showSignal(signalPlayback);
    }

    @Override
    public void onRelayInfo(AutoFcRelayInfo autoFcRelayInfo) {
        playbackPanel.showRelayInfo(autoFcRelayInfo);
    }

    @Override
    public void onNoFlyZone(NoFlyZonePlayback noFlyZonePlayback) {
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            amapFragment.drawShape(noFlyZonePlayback);
        } else {
            googleMapFragment.drawMissionByType(noFlyZonePlayback);
        }
    }

    @Override
    public void onAvoidingObstaclesMode(AckAvoidingObstaclesMode ackAvoidingObstaclesMode) {
        playbackPanel.showAvoidingObstacles(ackAvoidingObstaclesMode);
    }

    @Override
    public void onModeState(ModeStateMessage modeStateMessage) {
        statusBits = modeStateMessage.getStatusBits();

        // Example: statusBits 19 (binary 10011) gives armed true, flying true and disconnected
        // false. statusBits 2 gives armed false, flying true and disconnected true, because bit 4
        // is clear.
        isArmed = (statusBits & 1) == 1;
        isFlying = (statusBits >> 1 & 1) == 1;
        isDisconnected = (statusBits >> 4 & 1) == 0;

        // The stick channels are mapped according to the rocker mode
        if (rockerMode == 1) {
            // Mode 1 passes channels in the order 1, 3, 2, 4, and mode 2 passes them as 1, 2, 3,
            // 4. Mode 3 and every other value pass them as 4, 2, 3, 1.
            remoteSimulatorView.updateSticks(modeStateMessage.getChannelOne(), modeStateMessage.getChannelThree(),
                    modeStateMessage.getChannelTwo(), modeStateMessage.getChannelFour(), isArmed, isFlying, isDisconnected);
        } else if (rockerMode == 2) {

            remoteSimulatorView.updateSticks(modeStateMessage.getChannelOne(), modeStateMessage.getChannelTwo(),
                    modeStateMessage.getChannelThree(), modeStateMessage.getChannelFour(), isArmed, isFlying, isDisconnected);
        } else if (rockerMode == 3) {

            remoteSimulatorView.updateSticks(modeStateMessage.getChannelFour(), modeStateMessage.getChannelTwo(),
                    modeStateMessage.getChannelThree(), modeStateMessage.getChannelOne(), isArmed, isFlying, isDisconnected);
        } else {

            remoteSimulatorView.updateSticks(modeStateMessage.getChannelFour(), modeStateMessage.getChannelTwo(),
                    modeStateMessage.getChannelThree(), modeStateMessage.getChannelOne(), isArmed, isFlying, isDisconnected);
        }

        // The label is refreshed on every mode-state frame, so it follows rockerMode even if no
        // rc-mode frame has arrived. With rockerMode 0 it is a single space.
        updateRockerMode(rockerMode);
    }

    @Override
    public void onFlightState(FlightStatePlayback t, PlaybackFrame playbackFrame) {
        // The flag is true only when a threshold has arrived and is at least the remaining
        // percentage. For example, threshold 20 with 15% remaining gives true, and threshold 20
        // with 30% remaining gives false.
        playbackPanel.updateFlightState(t, recordedTime != 0 && recordedTime >= lastFlightTime);

        playbackPanel.onMissionUpdate(playbackFrame, t);
        // The panel receives the frame's content count on every flight-state frame.
        playbackPanel.onCountChanged(playbackFrame.getContent().getCount());
        recordManager.setToolInfo(t);

    }

    @Override
    public void onLowPowerOpt(LowPowerOptAck lowPowerOptAck) {
        // The threshold is stored as-is and read only in onFlightState.
        recordedTime = lowPowerOptAck.getThreshold();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped before the tools and panel are torn down, so the controller is
        // halted first during teardown.
        playbackController.stopPlayback();
        recordManager.resetTools();
        recordManager.release();
        playbackPanel.onDestroy();

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This also fires for the programmatic setProgress in onProgress, since fromUser is
        // ignored. Each change therefore sets mode 1 and rewrites playPosition. For example,
        // progress 150 with timeStep 5 gives playPosition 750.
        playbackController.setPlayMode(1);
        playbackController.playPosition = progress * playbackController.timeStep;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtils.setTransparentNavBar(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Playback is halted while the thumb is dragged, and onStopTrackingTouch restarts it.
        playbackController.stopPlayback();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Stop is the state the play button sets when it starts playback. In that state the
        // controller is reset before being restarted below.
        if (playbackController.playState == PlaybackController2.PlayState.Stop) {
            playbackController.resetPlayback();
        }

        // The label uses the same formatter and units as onProgress.
        progressTextView.setText(TimeFormatter.getInstance().format(seekBar.getProgress(), true));

        // The track is rebuilt for the new position before playback resumes from it.
        updateTrackPath(seekBar);
        playbackController.startPlayback();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //获得窗口焦点
        if (hasFocus) {
            // Re-applies the transparent navigation bar when focus returns, just as onResume does.
            ScreenUtils.setTransparentNavBar(this);
        }
    }

    @Override
    public void onErrorCodes(List<X8ErrorCodeInfo> errorCodeInfoList) {
        recordManager.setErrorCodes(errorCodeInfoList);
    }

    @Override
    public void onClearState() {
        // Clears the panel and zeroes the battery texts, but leaves the remote simulator as it is.
        playbackPanel.clearPanel();
        temperatureView.setText("0°C");
        currentView.setText("0 A");

        voltageOneView.setText("0 V");
        voltageTwoView.setText("0 V");
        voltageThreeView.setText("0 V");
        voltageFourView.setText("0 V");
    }

    @Override
    public void onHomeInfo(HomeInfoPlayback homeInfo) {
        // The home point goes to whichever map fragment the preference selects.
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            amapFragment.updateHomePoint(homeInfo);
        } else {
            googleMapFragment.updateHomeTelemetry(homeInfo);
        }
    }

    @Override
    public void onProgress(int progress, boolean playFinished) {
        // setProgress triggers onProgressChanged, so each tick also rewrites the controller's
        // playPosition.
        progressSeekBar.setProgress(progress);
        progressTextView.setText(TimeFormatter.getInstance().format(progress, true));
        // At the end of playback the button shows the play icon again and the active map's path
        // list is emptied. The tools are told that playback ended, but playState is left unchanged
        // here.
        if (playFinished) {
            setPlayButtonImage(R.drawable.x8_selector_flightlog_btn_play);
            if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                amapFragment.getPathPoints().clear();
            } else {
                googleMapFragment.getPoints().clear();
            }
            recordManager.onPlaybackEnd();
        }
    }

    @Override
    public void update(int mapType) {
        // Map type changes reported through MapTypeListener only refresh the icon.
        updateGpsIcon(mapType);
    }

    @Override
    public void initListeners() {
        // Clicks closer together than 500 ms are ignored.
        playButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View v) {
                // Payback is the state set when playback is stopped. If the position sits at the
                // end (max × timeStep, e.g. 600 × 5 = 3000), it rewinds to 0 before starting
                // again.
                if (playbackController.playState == PlaybackController2.PlayState.Payback) {
                    if (playbackController.playPosition == progressSeekBar.getMax() * playbackController.timeStep) playbackController.playPosition = 0;
                    setPlayButtonImage(R.drawable.x8_selector_flightlog_btn_stop);
                    playbackController.playState = PlaybackController2.PlayState.Stop;
                    playbackController.startPlayback();
                } else {
                    // Pressing while playing stops the controller, shows the play icon and sets
                    // Payback so the next press resumes.
                    playbackController.stopPlayback();
                    setPlayButtonImage(R.drawable.x8_selector_flightlog_btn_play);
                    playbackController.playState = PlaybackController2.PlayState.Payback;
                }
            }
        });

        remoteStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is false when the view or any ancestor is hidden, so such a state also
                // leads to the show branch.
                if (remoteSimulatorView.isShown()) {
                    setIconResource(remoteStatusIcon, R.drawable.play_back_remote_more_bg);
                    remoteSimulatorView.setVisibility(View.GONE);
                } else {
                    setIconResource(remoteStatusIcon, R.drawable.x8_btn_playback_rc_end);
                    remoteSimulatorView.setVisibility(View.VISIBLE);

                }
            }
        });

        gpsStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type;
                // toggleMapType returns the new type, which then selects the icon.
                if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                    type = amapFragment.toggleMapType();
                } else {
                    type = googleMapFragment.toggleMapType();
                }

                updateGpsIcon(type);
            }
        });

        batteryStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (batteryInfoLayout.isShown()) {
                    setIconResource(batteryStatusIcon, R.drawable.play_back_battery_more_bg);
                    batteryInfoLayout.setVisibility(View.GONE);
                } else {
                    setIconResource(batteryStatusIcon, R.drawable.x8_btn_playback_battery_info_end);
                    batteryInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.x8d_activity_x8p_flightplayback;
    }

    /**
     * Passed to the top bar as its back listener. As an instance field initializer, it already
     * exists when initData runs.
     */
    FinishCallback finishListener = new FinishCallback() {
        @Override
        public void onFinish() {
            X8DFlightPlaybackActivity.this.finish();
        }
    };


    private void updateGpsIcon(int mapStyle) {
        // Type 1 shows one satellite icon, and every other value shows the "_end" variant.
        if (mapStyle == 1) {
            setIconResource(gpsStatusIcon, R.drawable.x8_btn_playback_satellite_map);
        } else {
            setIconResource(gpsStatusIcon, R.drawable.x8_btn_playback_satellite_map_end);
        }
    }

    private void setPlayButtonImage(int resource) {
        playButton.setImageResource(resource);
    }

    private void setIconResource(ImageView imageView, int resource) {
        imageView.setImageResource(resource);
    }

    // Rebuilds the flight track up to the position the seek bar was moved to
    private void updateTrackPath(SeekBar seekBar) {
        // Only the list for the active map library is fetched, and it is cleared before being
        // refilled.
        List<LatLng> pathPoints = null;
        List<com.amap.api.maps.model.LatLng> pathPoints2 = null;
        boolean useAmap = SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true);
        if (useAmap) {
            pathPoints2 = amapFragment.getPathPoints();
            if (pathPoints2 != null) {
                pathPoints2.clear();
            }
        } else {
            pathPoints = googleMapFragment.getPoints();
            if (pathPoints != null) {
                pathPoints.clear();
            }
        }

        // The ratio maps the seek position onto the frame index. For example, with 1000 frames, a
        // max of 600 and a progress of 150, the ratio is 0.25, the index is 250, and frames 0 to
        // 249 are replayed into the track. A max of 0 gives NaN or Infinity here, which the casts
        // and the size check below turn into an index of 0 or the frame count.
        float progressRatio = seekBar.getProgress() / (seekBar.getMax() * 1.0f);
        // When frameMap is null the cleared list is left empty and the map is not updated.
        if (playbackController.frameMap == null) return;
        int targetIndex = (int) (playbackController.frameMap.size() * progressRatio);
        // The index must not exceed the frame count. When progress equals max, the index equals
        // the size, so every frame is replayed into the track.
        if (targetIndex > playbackController.frameMap.size()) targetIndex = playbackController.frameMap.size();
        for (int i = 0; i < targetIndex; i++) {
            // Frames are looked up by integer index, and missing entries are skipped. Only
            // SportStatePlayback objects add points, in frame order.
            List<Object> objectList = playbackController.frameMap.get(i);
            if (objectList == null) continue;
            for (Object obj : objectList) {
                if (obj != null && obj instanceof SportStatePlayback) {
                    SportStatePlayback sportStatePlayback = (SportStatePlayback) obj;

                    // The preference is read again for each point, and the point type must match
                    // the list fetched above.
                    if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                        com.amap.api.maps.model.LatLng point = new com.amap.api.maps.model.LatLng(
                                sportStatePlayback.getLatitude(), sportStatePlayback.getLongitude());
                        if (pathPoints2 != null) {
                            pathPoints2.add(point);
                        }
                    } else {

                        LatLng point = new LatLng(sportStatePlayback.getLatitude(), sportStatePlayback.getLongitude());
                        if (pathPoints != null) {
                            pathPoints.add(point);
                        }
                    }
                }
            }
        }

        // The last point is passed as the current position along with the whole list. An empty
        // list leaves the map untouched.
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            if (pathPoints2 != null && pathPoints2.size() > 0) {
                amapFragment.updateTrack(pathPoints2.get(pathPoints2.size() - 1), pathPoints2);
            }
        } else if (pathPoints != null && pathPoints.size() > 0) {

            googleMapFragment.updateAircraftPosition(pathPoints.get(pathPoints.size() - 1), pathPoints);
        }
    }

    private void showBatteryInfo(BatteryPlayback batteryPlayback) {
        temperatureView.setText(batteryPlayback.getTemperature() + "°C");
        // Current and the four cell voltages are shown with two decimals.
        currentView.setText(NumberParser.formatDecimal(batteryPlayback.getCurrent(), 2) + "A");

        voltageOneView.setText(NumberParser.formatDecimal(batteryPlayback.getVoltageOne(), 2) + "V");
        voltageTwoView.setText(NumberParser.formatDecimal(batteryPlayback.getVoltageTwo(), 2) + "V");
        voltageThreeView.setText(NumberParser.formatDecimal(batteryPlayback.getVoltageThree(), 2) + "V");
        voltageFourView.setText(NumberParser.formatDecimal(batteryPlayback.getVoltageFour(), 2) + "V");

        // A state of 0 hides the fourth cell and its label, and nothing in this activity shows
        // them again.
        if (batteryPlayback.getVoltageFourState() == 0) {
            voltageFourView.setVisibility(View.GONE);
            voltageFourLabel.setVisibility(View.GONE);
        }
    }

    private void updateRockerMode(int mode) {
        // Labels come from string resources for modes 1 to 3, and any other mode gets a single
        // space.
        switch (mode) {
            case 3:
                rockerModeLabel = this.getString(R.string.x8_rc_setting_chinese_rocker);
                break;
            case 2:
                rockerModeLabel = this.getString(R.string.x8_rc_setting_japanese_rocker);
                break;
            case 1:
                rockerModeLabel = this.getString(R.string.x8_rc_setting_america_rocker);
                break;
            default:
                rockerModeLabel = " ";
        }

        remoteSimulatorView.setRockerModeText(rockerModeLabel);
    }

    /**
     * Assigned in initData and used by the flight-state, error-code, playback-end and destroy
     * paths.
     */
    private LeftToolsController recordManager;
}
