/*
 * Plays back a recorded flight log on screen. initData builds the views, picks one of two map
 * fragments from a stored boolean preference, registers a PlaybackController and hands the log
 * path to a PlaybackManager. The manager then calls back into this activity with duration,
 * progress, frames, battery, track, remote-control and mode data, which are routed to the
 * FlightPlaybackPanel, the chosen map fragment, the controller or the remote simulator view. The
 * seek bar and play button drive the manager back: a drag stops it, stores a scaled position,
 * redraws the map track up to the thumb and plays again. The same map preference is reread at
 * every map call, so each branch must match the fragment created in initData.
 */
package com.briritor.app.x8s21.ui.activity;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.maps.model.LatLng;
import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.controls.PlaybackController;
import com.briritor.app.x8s21.controls.panels.playback.FlightPlaybackPanel;
import com.briritor.app.x8s21.controls.panels.playback.GaodeMapFragment;
import com.briritor.app.x8s21.controls.panels.playback.MicrosoftMapFragment;
import com.briritor.app.x8s21.interfaces.FlightPlaybackView;
import com.briritor.app.x8s21.interfaces.PlaybackCloseListener;
import com.briritor.app.x8s21.manager.ControllerRegistry;
import com.briritor.app.x8s21.tools.ForegroundTracker;
import com.briritor.app.x8s21.widget.X8ProRemoteSimulatorView;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.kernel.utils.NumberFormatter;
import com.briritor.kernel.utils.ScreenUtils;
import com.briritor.kernel.utils.TimeFormatter;
import com.briritor.widget.impl.NoDoubleClickListener;
import com.briritor.x8sdk.X8SdkConfig;
import com.briritor.x8sdk.data.ModeInfo;
import com.briritor.x8sdk.data.RcInfo;
import com.briritor.x8sdk.data.playback.BatteryInfo;
import com.briritor.x8sdk.data.playback.FrameInfo;
import com.briritor.x8sdk.data.playback.ParamInfo;
import com.briritor.x8sdk.data.playback.PlaybackPoint;
import com.briritor.x8sdk.data.playback.RemoteStatus;
import com.briritor.x8sdk.data.playback.StatusInfo;
import com.briritor.x8sdk.data.playback.TrackPoint;
import com.briritor.x8sdk.data.playback.TrailInfo;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;
import com.briritor.x8sdk.listener.PlaybackListener;
import com.briritor.x8sdk.player.PlaybackManager;
import com.briritor.x8sdk.state.FlightState;
import com.microsoft.maps.Geoposition;

import java.util.LinkedHashMap;
import java.util.List;

public class X8ProFlightPlaybackActivity extends BaseActivity implements FlightPlaybackView, PlaybackListener, SeekBar.OnSeekBarChangeListener {
    private FlightPlaybackPanel flightPanel;
    private View rootView;
    private PercentRelativeLayout loadingLayout;
    private PlaybackManager playbackManager;
    private PlaybackController playbackController;
    private FragmentManager fragmentManager;
    private GaodeMapFragment gaodeMap;
    private MicrosoftMapFragment microsoftMap;
    private ImageView playButton;
    private ImageView satelliteIcon;
    private ImageView remoteStatusIcon;
    private ImageView batteryStatusIcon;
    private PercentRelativeLayout batteryLayout;
    private SeekBar seekBar;
    private TextView totalTimeText;
    private TextView progressText;
    private TextView batteryTemText;
    private TextView batteryElectricityText;
    private TextView voltageOneText;
    private TextView voltageTwoText;
    private TextView voltageThreeText;
    private TextView voltageFourText;

    private X8ProRemoteSimulatorView remoteSimulator;

    /**
     * Label for the current stick mode, rebuilt by updateRockerMode and pushed to the simulator
     * view.
     */
    private String rockerText;
    /**
     * Last stick mode from onModeChanged; it stays 0 until then, so onRemoteState uses its default
     * channel order at first.
     */
    private int rockerMode;
    /**
     * Raw flags of the latest remote status, split into the three booleans below on each
     * onRemoteState call.
     */
    private int statusFlags;
    private boolean statusBit0;
    private boolean statusBit1;
    /**
     * True when bit 4 is zero, the opposite sense of the two flags above it.
     */
    private boolean statusBit4Clear;
    /**
     * Battery flight time from the last onBattery call, compared with remoteTime in onFrame.
     */
    private int flightTime;
    /**
     * Remote time from the last onRcInfo call; while it is 0, onFrame always passes false to the
     * panel.
     */
    private int remoteTime;

    /**
     * Given to the panel in initData so that the panel's close action ends this activity.
     */
    PlaybackCloseListener closeListener = new PlaybackCloseListener() {
        @Override
        public void onClose() {
            finish();
        }
    };

    @Override
    public void initData() {
        String path = getIntent().getStringExtra("x8_flightlog_path");
        rootView = findViewById(R.id.x8_flightplayback_main);
        // The second argument tells the panel whether the log path lies under the SDK's configured
        // flight log directory.
        flightPanel = new FlightPlaybackPanel(rootView, path.contains(X8SdkConfig.getInstance().flightLogDir), this);
        flightPanel.setCloseListener(closeListener);
        remoteStatusIcon = (ImageView) findViewById(R.id.show_more_remote_status);
        satelliteIcon = (ImageView) findViewById(R.id.show_more_gps_status);
        batteryStatusIcon = (ImageView) findViewById(R.id.show_more_battery_status);
        remoteSimulator = (X8ProRemoteSimulatorView) findViewById(R.id.x8_remote_simulator);
        loadingLayout = (PercentRelativeLayout) findViewById(R.id.x8_progress_loading);
        totalTimeText = (TextView) findViewById(R.id.x8_play_back_total_time);
        progressText = (TextView) findViewById(R.id.x8_play_back_progress_fact);
        playButton = (ImageView) findViewById(R.id.x8_btn_paly);
        seekBar = (SeekBar) findViewById(R.id.x8_seebar_paly);
        seekBar.setOnSeekBarChangeListener(this);
        batteryLayout = (PercentRelativeLayout) findViewById(R.id.x8_dront_battery_rl);
        batteryTemText = (TextView) findViewById(R.id.x8_battery_tem_des_value);
        batteryElectricityText = (TextView) findViewById(R.id.x8_battery_electricity_des_value);
        voltageOneText = (TextView) findViewById(R.id.x8_battery_voltage_one_value);
        voltageTwoText = (TextView) findViewById(R.id.x8_battery_voltage_sencond_value);
        voltageThreeText = (TextView) findViewById(R.id.x8_battery_voltage_three_value);
        voltageFourText = (TextView) findViewById(R.id.x8_battery_voltage_four_value);
        fragmentManager = getSupportFragmentManager();
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            // Looking the fragment up first lets a recreated activity reuse the fragment the
            // FragmentManager restored instead of adding a second one to the same container.
            gaodeMap = (GaodeMapFragment) fragmentManager.findFragmentById(R.id.mapFragment);
            if (gaodeMap == null) {
                gaodeMap = new GaodeMapFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.mapFragment, gaodeMap);
                transaction.commit();
            }
        } else {
            microsoftMap = (MicrosoftMapFragment) fragmentManager.findFragmentById(R.id.mapFragment);
            if (microsoftMap == null) {
                microsoftMap = new MicrosoftMapFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.mapFragment, microsoftMap);
                transaction.commit();
            }
        }
        // The controller is built on the same root view, registered, then initialised, all before
        // load is called, so it is in place when frames, errors and the finish signal arrive.
        playbackController = new PlaybackController(rootView);
        ControllerRegistry.register(playbackController);
        playbackController.init();

        playbackManager = new PlaybackManager();
        playbackManager.setLoadingView(loadingLayout);
        // The loading view and listener are attached before load so the manager can show progress
        // and report every callback below to this activity.
        playbackManager.setListener(this);
        playbackManager.load(path);
    }


    @Override
    protected void configureWindow() {
        // Android requires requestWindowFeature before any content view is set, so this hook has
        // to run before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ScreenUtils.applyScreenSettings(this);
    }

    @Override
    public void onReset() {
        // Battery texts are zeroed here because the panel's reset does not touch these views; the
        // remote simulator is reset as well.
        flightPanel.resetViews();
        batteryTemText.setText("0°C");
        batteryElectricityText.setText("0 A");
        voltageOneText.setText("0 V");
        voltageTwoText.setText("0 V");
        voltageThreeText.setText("0 V");
        voltageFourText.setText("0 V");

        remoteSimulator.reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the manager here keeps it from pushing updates into views of a destroyed
        // activity.
        playbackManager.stop();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and also for each setProgress made in onProgress. The stored value
        // is in the manager's units, seek bar units times progressScale: progress 120 with a scale
        // of 10 gives 1200, the same scale the play button checks against.
        playbackManager.seek(1);
        playbackManager.progress = progress * playbackManager.progressScale;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ForegroundTracker.track(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Playback is halted for the whole drag so no callback moves the thumb away from the
        // user's finger.
        playbackManager.stop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Stop is the state the play button sets while playing, so a drag that began during play
        // resets the player before it restarts.
        if (playbackManager.playState == PlaybackManager.PlayState.Stop) {
            playbackManager.resetPlayer();
        }
        progressText.setText(TimeFormatter.getInstance().format(seekBar.getProgress(), true));
        // The track is rebuilt before play is called so that points added during playback extend
        // the rebuilt list and do not follow the old one.
        a(seekBar);
        playbackManager.play();
    }

    /**
     * Rebuilds the drawn track up to the seek bar position.
     */
    private void a(SeekBar seekBar) {
        // Only the active map's list is fetched; it is the fragment's own list, cleared in place
        // so the points added below replace the previous track.
        List<Geoposition> mlocations = null;
        List<LatLng> llocations = null;
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            llocations = gaodeMap.getLocations();
            if (llocations != null) {
                llocations.clear();
            }
        } else {
            mlocations = microsoftMap.getLocations();
            if (mlocations != null) {
                mlocations.clear();
            }
        }
        // Example: max 600 and progress 150 give 0.25; with 400 frames endProgress is 100, so the
        // frames with keys 0 to 99 are replayed.
        float percent = seekBar.getProgress() / (seekBar.getMax() * 1.0f);
        LinkedHashMap<Integer, List<Object>> frames = playbackManager.frames;
        if (frames == null) return;
        int endProgress = (int) (frames.size() * percent);
        // When the thumb sits at the end, endProgress equals the frame count and every frame is
        // replayed.
        if (endProgress >= playbackManager.frames.size()) {
            endProgress = playbackManager.frames.size();
        }
        for (int i = 0; i < endProgress; i++) {
            // This is a key lookup with the Integer i, not a positional index; a missing key
            // returns null and is skipped.
            List<Object> entity = playbackManager.frames.get(i);
            if (entity != null) {
                for (Object obj : entity) {
                    // Only TrackPoint entries feed the line; any other object in a frame is
                    // ignored here.
                    if (obj != null && obj instanceof TrackPoint) {
                        TrackPoint trackPoint = (TrackPoint) obj;
                        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                            LatLng latLng = new LatLng(trackPoint.getLatitude(), trackPoint.getLongitude());
                            if (llocations != null) {
                                llocations.add(latLng);
                            }
                        } else {
                            Geoposition position = new Geoposition(trackPoint.getLatitude(), trackPoint.getLongitude());
                            if (mlocations != null) {
                                mlocations.add(position);
                            }
                        }
                    }
                }
            }
        }
        // Nothing is drawn when no track point lies before the thumb, such as at progress 0 where
        // endProgress is 0. Otherwise the last point is passed as the current position along with
        // the whole list.
        if ((llocations != null && llocations.size() > 0) || (mlocations != null && mlocations.size() > 0)) {
            if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                gaodeMap.showTrack(llocations.get(llocations.size() - 1), llocations);
            } else {
                microsoftMap.showTrack(mlocations.get(mlocations.size() - 1), mlocations);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can return without onResume, for example after a dialog closes, so the tracker is
        // updated here too.
        if (hasFocus) ForegroundTracker.track(this);
    }

    @Override
    public void bindClicks() {
        playButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View v) {
                // In the Payback state a click resumes playing: the icon switches, the state
                // becomes Stop and play is called. Any other state takes the else branch and
                // pauses.
                if (playbackManager.playState == PlaybackManager.PlayState.Payback) {
                    // A position at the very end restarts from zero. Example: max 300 and scale 10
                    // make the end 3000, so a finished log replays from the start.
                    if (playbackManager.progress == seekBar.getMax() * playbackManager.progressScale) {
                        playbackManager.progress = 0;
                    }
                    setPlayIcon(R.drawable.x8_selector_flightlog_btn_stop);
                    playbackManager.playState = PlaybackManager.PlayState.Stop;
                    playbackManager.play();
                } else {
                    playbackManager.stop();
                    setPlayIcon(R.drawable.x8_selector_flightlog_btn_play);
                    playbackManager.playState = PlaybackManager.PlayState.Payback;
                }
            }
        });

        remoteStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button icon is swapped together with the panel's visibility, so the icon
                // shows whether the simulator is open.
                if (remoteSimulator.isShown()) {
                    setIcon(remoteStatusIcon, R.drawable.play_back_remote_more_bg);
                    remoteSimulator.setVisibility(View.GONE);
                } else {
                    setIcon(remoteStatusIcon, R.drawable.x8_btn_playback_rc_end);
                    remoteSimulator.setVisibility(View.VISIBLE);
                }
            }
        });

        satelliteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleMapType returns the map type now in use, and that value picks the button
                // icon.
                int mapType = SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true) ? gaodeMap.toggleMapType() : microsoftMap.toggleMapType();
                updateSatelliteIcon(mapType);
            }
        });

        batteryStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same open/close toggle as the remote button, applied to the battery detail
                // layout.
                if (batteryLayout.isShown()) {
                    setIcon(batteryStatusIcon, R.drawable.play_back_battery_more_bg);
                    batteryLayout.setVisibility(View.GONE);
                } else {
                    setIcon(batteryStatusIcon, R.drawable.x8_btn_playback_battery_info_end);
                    batteryLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setIcon(ImageView imageView, int id) {
        imageView.setImageResource(id);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.x8s21_activity_x8p_flightplayback;
    }

    private void setPlayIcon(int resourceId) {
        playButton.setImageResource(resourceId);
    }

    private void updateSatelliteIcon(int mapType) {
        // Type 1 shows the plain satellite icon; any other value shows the "_end" variant.
        if (mapType == 1) {
            setIcon(satelliteIcon, R.drawable.x8_btn_playback_satellite_map);
        } else {
            setIcon(satelliteIcon, R.drawable.x8_btn_playback_satellite_map_end);
        }
    }

    private void updateRockerMode(int rockerMode) {
        // Modes 1, 2 and 3 map to the three stick-layout names.
        switch (rockerMode) {
            case 1:
                rockerText = getString(R.string.x8_rc_setting_america_rocker);
                break;
            case 2:
                rockerText = getString(R.string.x8_rc_setting_japanese_rocker);
                break;
            case 3:
                rockerText = getString(R.string.x8_rc_setting_chinese_rocker);
                break;
            default:
                // Any other mode, including the initial 0, gets a single space rather than an
                // empty label.
                rockerText = " ";
                break;
        }
        remoteSimulator.setRockerText(rockerText);
    }

    @Override
    public void onDisconnected() {
        // Unlike onReset, this clears the panel with clearViews and leaves the remote simulator as
        // it is.
        flightPanel.clearViews();
        batteryTemText.setText("0°C");
        batteryElectricityText.setText("0 A");
        voltageOneText.setText("0 V");
        voltageTwoText.setText("0 V");
        voltageThreeText.setText("0 V");
        voltageFourText.setText("0 V");
    }

    /***********************************************************************************************
     *
     * 外部回调
     *
     */
    @Override
    public void onDuration(int durations, boolean finished) {
        // The seek bar maximum is set to the duration, so seek bar units match the progress values
        // later passed to onProgress.
        loadingLayout.setVisibility(View.GONE);
        String text = TimeFormatter.getInstance().format(durations, true);
        // The total is prefixed with a slash so that it reads after the progress text.
        totalTimeText.setText("/" + text);
        seekBar.setMax(durations);
    }

    @Override
    public void onPlaybackPoint(PlaybackPoint point) {
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            // The point goes only to the map picked by the preference, matching the fragment
            // created in initData.
            gaodeMap.showPlaybackPoint(point);
        } else {
            microsoftMap.showPlaybackPoint(point);
        }
    }

    private void showBattery(BatteryInfo batteryInfo) {
        // Temperature is printed as returned; current and the four voltages go through
        // NumberFormatter with an argument of 2.
        batteryTemText.setText(String.valueOf(batteryInfo.getTemperature()) + "°C");
        batteryElectricityText.setText(NumberFormatter.format(batteryInfo.getCurrent(), 2) + "A");
        voltageOneText.setText(NumberFormatter.format(batteryInfo.getVoltageOne(), 2) + "V");
        voltageTwoText.setText(NumberFormatter.format(batteryInfo.getVoltageTwo(), 2) + "V");
        voltageThreeText.setText(NumberFormatter.format(batteryInfo.getVoltageThree(), 2) + "V");
        voltageFourText.setText(NumberFormatter.format(batteryInfo.getVoltageFour(), 2) + "V");
    }

    @Override
    public void onProgress(int progress, boolean finished) {
        // setProgress calls onProgressChanged with fromUser false, which also writes the scaled
        // position back into the manager.
        seekBar.setProgress(progress);
        progressText.setText(TimeFormatter.getInstance().format(progress, true));

        // At the end the play icon returns, the map's point list is emptied so the next run or
        // rebuild starts clean, and the controller is told playback finished.
        if (finished) {
            setPlayIcon(R.drawable.x8_selector_flightlog_btn_play);
            if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                gaodeMap.getLocations().clear();
            } else {
                microsoftMap.getLocations().clear();
            }
            playbackController.onPlaybackFinished();
        }
    }

    @Override
    public void onFrame(FrameInfo frame, FlightState flightState) {
        // The flag is true only once the remote has reported a nonzero time at least as large as
        // the battery flight time; for example remote 120 and flight 90 give true, while remote 0
        // always gives false.
        flightPanel.showFrame(frame, remoteTime != 0 && remoteTime >= flightTime);
        flightPanel.showFlightState(flightState, frame);
        // The flight mode comes from the status held inside the flight state for this frame.
        flightPanel.showFlightMode(flightState.getStatus().getFlightMode());

        // The controller receives the same frame after the panel has been updated.
        playbackController.showFrame(frame);
    }

    @Override
    public void onStatus(StatusInfo statusInfo) {
        flightPanel.showStatus(statusInfo);
    }

    @Override
    public void onBattery(BatteryInfo batteryInfo) {
        // Flight time is kept for the flag computed in onFrame, then shown in both the panel and
        // the battery detail views.
        flightTime = batteryInfo.getFlightTime();
        flightPanel.showBattery(batteryInfo);
        showBattery(batteryInfo);
    }

    @Override
    public void onErrors(List<X8ErrorCodeInfo> list) {
        // Error codes are passed unchanged to the controller for display.
        playbackController.showErrors(list);
    }

    @Override
    public void onTrack(TrackPoint point) {
        // Each point goes to the panel and is appended to the active map's list, the same list
        // that a clears and rebuilds after a seek.
        flightPanel.showTrackPoint(point);
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            gaodeMap.addTrackPoint(point);
        } else {
            microsoftMap.addTrackPoint(point);
        }
    }

    @Override
    public void onTrail(TrailInfo trail) {
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            // Trail data goes to whichever map the preference selects.
            gaodeMap.showTrail(trail);
        } else {
            microsoftMap.showTrail(trail);
        }
    }

    @Override
    public void onRemoteState(RemoteStatus remoteStatus) {
        statusFlags = remoteStatus.getStatusFlags();
        // Each flag is one bit shifted down and masked. Example: flags 0x13 (binary 10011) give
        // bit 0 true, bit 1 true and statusBit4Clear false.
        statusBit0 = ((statusFlags >> 0) & 0x0001) == 1;
        statusBit1 = ((statusFlags >> 1) & 0x0001) == 1;
        statusBit4Clear = ((statusFlags >> 4) & 0x0001) == 0;

        // The stick mode picks the order of the four channels: mode 1 passes 1,3,2,4, mode 2
        // passes 1,2,3,4, and mode 3 and any other value pass 4,2,3,1.
        if (rockerMode == 1)
            remoteSimulator.showSticks(remoteStatus.getChannel1(), remoteStatus.getChannel3(),
                    remoteStatus.getChannel2(), remoteStatus.getChannel4(), statusBit0, statusBit1, statusBit4Clear);

        else if (rockerMode == 2)
            remoteSimulator.showSticks(remoteStatus.getChannel1(), remoteStatus.getChannel2(),
                    remoteStatus.getChannel3(), remoteStatus.getChannel4(), statusBit0, statusBit1, statusBit4Clear);

        else if (rockerMode == 3)
            remoteSimulator.showSticks(remoteStatus.getChannel4(), remoteStatus.getChannel2(),
                    remoteStatus.getChannel3(), remoteStatus.getChannel1(), statusBit0, statusBit1, statusBit4Clear);

        else {
            remoteSimulator.showSticks(remoteStatus.getChannel4(), remoteStatus.getChannel2(),
                    remoteStatus.getChannel3(), remoteStatus.getChannel1(), statusBit0, statusBit1, statusBit4Clear);
        }

        // The label is refreshed on every status update, so it follows rockerMode even when no
        // mode callback has arrived.
        updateRockerMode(rockerMode);
    }

    @Override
    public void onSetting(ParamInfo paramInfo) {
        flightPanel.showParams(paramInfo);
    }

    @Override
    public void onModeChanged(ModeInfo modeInfo) {
        // The mode is stored for onRemoteState's channel order and the label is updated at once.
        rockerMode = modeInfo.getRockerMode();
        updateRockerMode(rockerMode);
    }

    @Override
    public void onRcInfo(RcInfo rcInfo) {
        // Stored only here and read in onFrame to build the flag passed to the panel.
        remoteTime = rcInfo.getRemoteTime();
    }
}
