/*
 * Replays a recorded flight log on screen. initViews reads the log path from the launching intent,
 * builds the panel and one map fragment, starts the log manager and asks PlaybackPresenter to load
 * the log. The presenter then reports back through the FlightPlaybackListener methods, which send
 * each record to the panel, the active map fragment, the stick simulator and the battery text
 * views. The seek bar and play button write the presenter's public playState and currentProgress
 * fields directly. Every map call re-reads the "fimi.gaode.map" preference to choose between the
 * two fragment fields, and only the field chosen in initViews is ever assigned.
 */
package com.briritor.app.x8d.ui.activity;

import presenter.PlaybackPresenter;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.amap.api.maps.model.LatLng;
import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.RxdRemotesimulatorView;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.impl.NoDoubleClickListener;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;
import com.microsoft.maps.Geoposition;

import config.AppConfig;

import controller.FlightLogManager;

import drone.DroneAttitude;

import app.map.ModelHolder;

import listener.FlightPlaybackListener;
import app.callbacks.FinishCallback;

import logdata.BatteryInfo;
import logdata.FlightStatus;
import logdata.GpsInfo;
import logdata.HomeLocation;
import logdata.HomePointInfo;
import logdata.RelayInfo;
import logdata.RemoteStatus;
import logdata.SatelliteInfo;

import java.util.List;

import app.ui.panel.MapTypeListener;

import playbackview.BingPlaybackMapFragment;
import playbackview.GaodePlaybackMapFragment;
import playbackview.PlaybackPanel;

import app.geo.ScreenUtils;

import setting.LowPowerSetting;
import setting.RcAdvanceSetting;
import setting.SystemSetting;

import util.NumberFormatUtil;
import util.TimeFormatUtil;
import util.WindowUtil;

public class RxdFlightPlaybackActivity extends BaseActivity implements FlightPlaybackListener , MapTypeListener, SeekBar.OnSeekBarChangeListener{

    private boolean isLoaded;
    /**
     * Holds the low-power value from the log's LowPowerSetting (see onSpeedChanged).
     * onFlightStatus compares it with lowBatteryLevel.
     */
    private int playbackSpeed;
    private int rockerType;
    private String rockerModeName;
    /**
     * These three flags are true when bits 0, 1 and 2 of the latest remote status flags are clear.
     */
    private boolean flagBit0;
    private boolean flagBit1;
    private boolean flagBit2;
    /**
     * Battery percentage from the most recent BatteryInfo record. It stays 0 until the first
     * battery record arrives.
     */
    private int lowBatteryLevel;
    private int rawStatus;
    private View rootView;
    private PlaybackPresenter playbackPresenter;
    private PercentRelativeLayout loadingLayout;
    private TextView totalTimeView;
    private TextView progressTimeView;
    private ImageView playButton;
    private SeekBar seekBar;

    private FragmentManager fragmentManager;
    private GaodePlaybackMapFragment gaodeMapFragment;
    private BingPlaybackMapFragment secondaryMapFragment;
    private RxdRemotesimulatorView remoteSimulatorView;
    private ImageView remoteStatusView;
    private ImageView gpsStatusView;
    private ImageView batteryStatusView;
    private PercentRelativeLayout batteryInfoLayout;
    private TextView tempView,electricityView,voltageOneView,voltageTwoView;
    private TextView voltageThreeView,voltageFourView;
    private FlightLogManager flightLogManager;
    private PlaybackPanel playbackPanel;

    @Override
    protected int getLayoutId() {
        return R.layout.x8d_activity_flightplayback;
    }

    @Override
    protected void initWindow() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowUtil.setFullScreen(this);
    }

    @Override
    public void initViews() {
        // The intent must carry this extra. The path is used both to tell the panel whether it
        // lies under the configured log directory and as the log to load.
        String AppLogPush =
            getIntent().getStringExtra("x8_flightlog_path");
        rootView = findViewById(
            R.id.x8_flightplayback_main);
        playbackPanel =
            new PlaybackPanel(rootView, AppLogPush.contains(
                AppConfig.getInstance().logDirName),
                this);
        playbackPanel.setOnCloseListener(finishListener);
        remoteStatusView =
            (ImageView) findViewById(
                R.id.show_more_remote_status);
        gpsStatusView =
            (ImageView) findViewById(
                R.id.show_more_gps_status);
        batteryStatusView =
            (ImageView) findViewById(
                R.id.show_more_battery_status);
        remoteSimulatorView =
            findViewById(
                R.id.x8_remote_simulator);
        loadingLayout =
            (PercentRelativeLayout) findViewById(
                R.id.x8_progress_loading);
        totalTimeView =
            (TextView) findViewById(
                R.id.x8_play_back_total_time);
        progressTimeView =
            (TextView) findViewById(
                R.id.x8_play_back_progress_fact);
        playButton =
            (ImageView) findViewById(
                R.id.x8_btn_paly);
        seekBar =
            findViewById(
                R.id.x8_seebar_paly);
        seekBar.setOnSeekBarChangeListener(this);
        batteryInfoLayout =
            (PercentRelativeLayout) findViewById(
                R.id.x8_dront_battery_rl);
        tempView = (TextView) findViewById(
            R.id.x8_battery_tem_des_value);
        electricityView =
            (TextView) findViewById(
                R.id.x8_battery_electricity_des_value);
        voltageOneView =
            (TextView) findViewById(
                R.id.x8_battery_voltage_one_value);
        voltageTwoView =
            (TextView) findViewById(
                R.id.x8_battery_voltage_sencond_value);
        voltageThreeView =
            (TextView) findViewById(
                R.id.x8_battery_voltage_three_value);
        voltageFourView =
            (TextView) findViewById(
                R.id.x8_battery_voltage_four_value);
        fragmentManager = getSupportFragmentManager();
        // The stored preference defaults to true, which selects the Gaode fragment.
        // findFragmentById reuses a fragment already attached to the container, for example after
        // the activity is recreated, so a second one is not added.
        if (SPStoreManager.getInstance().getBoolean(
            "fimi.gaode.map", true)) {
            gaodeMapFragment =
                (GaodePlaybackMapFragment) fragmentManager.findFragmentById(
                    R.id.mapFragment);
            if (gaodeMapFragment == null) {
                gaodeMapFragment = new GaodePlaybackMapFragment();
                fragmentManager.beginTransaction().add(
                    R.id.mapFragment, gaodeMapFragment).commit();
            }
        } else {
            secondaryMapFragment =
                (BingPlaybackMapFragment) fragmentManager.findFragmentById(
                    R.id.mapFragment);
            if (secondaryMapFragment == null) {
                secondaryMapFragment = new BingPlaybackMapFragment();
                fragmentManager.beginTransaction().add(
                    R.id.mapFragment,
                    secondaryMapFragment).commit();
            }
        }
        // Created and published through ModelHolder before loadLog, because the presenter's
        // callbacks (onFlightStatus, onErrorCodesChanged, onProgressUpdate) call into it.
        flightLogManager = new FlightLogManager(rootView);
        ModelHolder.setSharedModel(flightLogManager);
        flightLogManager.start();
        playbackPresenter = new PlaybackPresenter();
        // Given to the presenter while the log loads. onPlaybackReady hides it again.
        playbackPresenter.setLoadingView(loadingLayout);
        playbackPresenter.setListener(this);
        playbackPresenter.loadLog(AppLogPush);
    }

    @Override
    public void initListeners() {
        playButton.setOnClickListener(
            new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View view) {
                // Here Payback is the idle or paused state and Stop marks active playback. The
                // icon set in each branch shows the action the next tap will take.
                if (playbackPresenter.playState == PlaybackPresenter.PlayState.Payback) {
                    // The state switches to Stop with the stop icon. At the end, progress rewinds
                    // to zero first so playback begins from the start.
                    if (playbackPresenter.currentProgress == seekBar.getMax() * playbackPresenter.progressScale) playbackPresenter.currentProgress = 0;
                    setPlayButtonImage(
                        R.drawable.x8_selector_flightlog_btn_stop);
                    playbackPresenter.playState = PlaybackPresenter.PlayState.Stop;
                    playbackPresenter.start();
                } else {
                    // Tapping during playback pauses the presenter and returns the state to
                    // Payback, so the next tap resumes from currentProgress.
                    playbackPresenter.pause();
                    setPlayButtonImage(
                        R.drawable.x8_selector_flightlog_btn_play);
                    playbackPresenter.playState = PlaybackPresenter.PlayState.Payback;
                }
            }
        });
        remoteStatusView.setOnClickListener(
            new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is true only when the view and all its ancestors are visible. The icon
                // is swapped to match the new visibility of the stick simulator.
                if (remoteSimulatorView.isShown()) {
                    setImageRes(
                        remoteStatusView, R.drawable.play_back_remote_more_bg);
                    remoteSimulatorView.setVisibility(View.GONE);
                } else {
                    setImageRes(
                        remoteStatusView, R.drawable.x8_btn_playback_rc_end);
                    remoteSimulatorView.setVisibility(View.VISIBLE);
                }
            }
        });

        gpsStatusView.setOnClickListener(
            new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchMapType returns a count that decides the icon: 1 gives the satellite icon
                // and any other value gives the alternate one.
                int aircraftCount = 0;
                if (SPStoreManager.getInstance()
                        .getBoolean("fimi.gaode.map", true)) {
                    aircraftCount = gaodeMapFragment.switchMapType();
                } else {
                    aircraftCount = secondaryMapFragment.switchMapType();
                }
                updateGpsIcon(aircraftCount);
            }
        });
        batteryStatusView.setOnClickListener(
            new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows or hides the per-cell battery detail, swapping the icon the same way as
                // the remote toggle.
                if (batteryInfoLayout.isShown()) {
                    setImageRes(
                        batteryStatusView,
                        R.drawable.play_back_battery_more_bg);
                    batteryInfoLayout.setVisibility(View.GONE);
                } else {
                    setImageRes(
                        batteryStatusView,
                        R.drawable.x8_btn_playback_battery_info_end);
                    batteryInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onProgressUpdate(int progress, boolean isLogEnd) {
        seekBar.setProgress(progress);
        progressTimeView.setText(
            TimeFormatUtil.getInstance()
                .format(progress, true));
        if (isLogEnd) {
            setPlayButtonImage(R.drawable.x8_selector_flightlog_btn_play);
            if (SPStoreManager.getInstance()
                    .getBoolean("fimi.gaode.map", true)) {
                gaodeMapFragment.getTrackPoints()
                    .clear();
            } else {
                secondaryMapFragment.getTrackPoints()
                    .clear();
            }
            flightLogManager.reset();
        }
    }

    @Override
    public void onPlaybackReady(int totalTime, boolean isLoaded) {
        this.isLoaded = isLoaded;
        loadingLayout.setVisibility(View.GONE);
        String time = TimeFormatUtil.getInstance()
            .format(totalTime, true);
        totalTimeView.setText("/" + time);
        seekBar.setMax(totalTime);
    }

    /**
     * Handed to the playback panel as its close listener, so closing the panel ends this activity.
     */
    FinishCallback finishListener = new FinishCallback() {
        @Override
        public void onFinish() {
            finish();
        }
    };

    @Override
    public void onSettingChanged(SystemSetting settingInfo) {
    }

    @Override
    public void onFlightStatus(
        FlightStatus flightStatus, DroneAttitude droneAttitude) {
        playbackPanel.updateFlightStatus(
            flightStatus, playbackSpeed != 0 &&
            playbackSpeed >= lowBatteryLevel);
        playbackPanel.updateAttitude(droneAttitude, flightStatus);
        playbackPanel.updateFlightMode(droneAttitude.getFlightInfo()
                .getFlightMode());
        flightLogManager.updateFlightStatus(flightStatus);
    }

    @Override
    public void onRemoteStatus(
        RemoteStatus remoteStatus) {
        // Each flag inverts one bit. For status 0b101: bit 0 is set, so flagBit0 is false; bit 1
        // is clear, so flagBit1 is true; bit 2 is set, so flagBit2 is false. The flags are passed
        // to the simulator in the order bit 0, bit 2, bit 1.
        int status = remoteStatus.getStatusFlags();
        rawStatus = status;
        flagBit0 = ((status >> 0) & 0x01) == 0;
        flagBit1 = ((status >> 1) & 0x01) == 0;
        flagBit2 = ((status >> 2) & 0x01) == 0;
        byte rcMode = remoteStatus.getRcMode();
        playbackPanel.updateRcMode(rcMode);
        // Stick channel order depends on the rocker mode
        if (rockerType == 1) {
            remoteSimulatorView.setStickValues(
                remoteStatus.getChannel1(), remoteStatus.getChannel3(),
                remoteStatus.getChannel2(), remoteStatus.getChannel4(), flagBit0, flagBit2,
                flagBit1, rcMode);
        } else if (rockerType == 2) {
            remoteSimulatorView.setStickValues(
                remoteStatus.getChannel1(), remoteStatus.getChannel2(),
                remoteStatus.getChannel3(), remoteStatus.getChannel4(), flagBit0, flagBit2,
                flagBit1, rcMode);
        } else if (rockerType == 3) {
            remoteSimulatorView.setStickValues(
                remoteStatus.getChannel4(), remoteStatus.getChannel2(),
                remoteStatus.getChannel3(), remoteStatus.getChannel1(), flagBit0, flagBit2,
                flagBit1, rcMode);
        } else {
            remoteSimulatorView.setStickValues(
                remoteStatus.getChannel4(), remoteStatus.getChannel2(),
                remoteStatus.getChannel3(), remoteStatus.getChannel1(), flagBit0, flagBit2,
                flagBit1, rcMode);
        }
        // Refreshes the simulator's mode label on every remote record, not only when the mode
        // changes.
        updateRockerMode(rockerType);
    }

    @Override
    public void onRockerModeChanged(RcAdvanceSetting rcAdvance) {
        // Stored so later onRemoteStatus calls pick the matching channel order.
        rockerType = rcAdvance.getRockerMode();
        updateRockerMode(rockerType);
    }

    @Override
    public void onErrorCodesChanged(
        List<X8ErrorCodeInfo> errorCodes) {
        flightLogManager.updateErrorCodes(errorCodes);
    }

    @Override
    public void onSpeedChanged(
        LowPowerSetting flightLowPower) {
        // Only stored here. It takes effect at the next onFlightStatus comparison.
        playbackSpeed = flightLowPower.getLowPowerValue();
    }

    @Override
    public void onRemoteInfo(RelayInfo appRelayInfo) {
        playbackPanel.updateRelay(appRelayInfo);
    }

    @Override
    public void onHomeInfo(HomePointInfo homePointInfo) {
        playbackPanel.updateHomePoint(homePointInfo);
    }

    @Override
    public void onGpsData(GpsInfo gpsInfo) {
        playbackPanel.updateGps(gpsInfo);
        if (SPStoreManager.getInstance()
                .getBoolean("fimi.gaode.map", true)) {
            gaodeMapFragment.updateGps(gpsInfo);
        } else {
            secondaryMapFragment.updateGps(gpsInfo);
        }
    }

    @Override
    public void onHomeLocation(HomeLocation home) {
        if (SPStoreManager.getInstance()
                .getBoolean("fimi.gaode.map", true)) {
            gaodeMapFragment.updateHomeLocation(home);
        } else {
            secondaryMapFragment.updateHomeLocation(home);
        }
    }

    @Override
    public void onSatelliteInfo(SatelliteInfo satelliteInfo) {
        if (SPStoreManager.getInstance()
                .getBoolean("fimi.gaode.map", true)) {
            gaodeMapFragment.updateSatellite(satelliteInfo);
        } else {
            secondaryMapFragment.updateSatellite(satelliteInfo);
        }
    }

    @Override
    public void update(int count) {
        updateGpsIcon(count);
    }

    /**
     * Only a count of exactly 1 shows the plain satellite icon. Zero, negative and larger counts
     * all show the alternate one.
     */
    private void updateGpsIcon(int gspCount) {
        if (gspCount == 1) {
            setImageRes(
                gpsStatusView, R.drawable.x8_btn_playback_satellite_map);
        } else {
            setImageRes(
                gpsStatusView, R.drawable.x8_btn_playback_satellite_map_end);
        }
    }

    @Override
    public void onBatteryInfo(BatteryInfo info) {
        // Saved before the panel update so the next onFlightStatus compares against this record's
        // percentage.
        lowBatteryLevel = info.getPowerPercent();
        playbackPanel.updateBattery(info);
        updateBatteryViews(info);
    }

    @Override
    public void onPlaybackReset() {
        playbackPanel.reset();
        tempView.setText(0 + "°C");
        electricityView.setText(0 + " A");
        voltageOneView.setText(0 + " V");
        voltageTwoView.setText(0 + " V");
        voltageThreeView.setText(0 + " V");
        voltageFourView.setText(0 + " V");
        remoteSimulatorView.reset();
    }

    @Override
    public void onPlaybackClear() {
        playbackPanel.clear();
        tempView.setText(0 + "°C");
        electricityView.setText(0 + " A");
        voltageOneView.setText(0 + " V");
        voltageTwoView.setText(0 + " V");
        voltageThreeView.setText(0 + " V");
        voltageFourView.setText(0 + " V");
    }

    @Override
    public void onProgressChanged(
        SeekBar seekBar, int i, boolean b) {
        playbackPresenter.setPlayMode(1);
        playbackPresenter.currentProgress = i * playbackPresenter.progressScale;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        playbackPresenter.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A restart happens only if the state was Stop (actively playing). Afterwards start is
        // called in either state, so releasing the thumb always resumes playback from the new
        // position.
        if (playbackPresenter.playState == PlaybackPresenter.PlayState.Stop) {
            playbackPresenter.restart();
        }
        String formattedTime = TimeFormatUtil.getInstance()
            .format(seekBar.getProgress(), true);
        progressTimeView.setText(formattedTime);
        // The trail is rebuilt before start so the map shows every point up to the new position
        // before new records arrive.
        updateTrack(seekBar);
        playbackPresenter.start();
    }

    /**
     * Rebuilds the trail from the loaded frames up to the seek position, then draws it with the
     * last point as the current position. It needs the same preference value as initViews so that
     * the chosen fragment is non-null.
     */
    private void updateTrack(SeekBar seekBar) {
        List<LatLng> gaodeTrack = null;
        List<Geoposition> bingTrack = null;
        // The old trail is cleared before any early return, so the map list is left empty if there
        // are no frames.
        if (SPStoreManager.getInstance()
                .getBoolean("fimi.gaode.map", true)) {
            gaodeTrack = gaodeMapFragment.getTrackPoints();
            if (gaodeTrack != null) {
                gaodeTrack.clear();
            }
        } else {
            bingTrack = secondaryMapFragment.getTrackPoints();
            if (bingTrack != null) {
                bingTrack.clear();
            }
        }
        // This is the fraction of the log covered. With progress 45 and max 180 it is 0.25, and
        // with 400 frames trackLimit becomes 100, so frames 0 to 99 are scanned. If both values
        // are 0, the ratio is NaN and the int cast gives 0, so nothing is drawn.
        float ratio = (float) seekBar.getProgress() /
            ((float) seekBar.getMax() * 1.0f);
        // Before the log is loaded there are no frames, and the method stops after the trail was
        // cleared.
        if (playbackPresenter.frames == null) {
            return;
        }
        int trackLimit = (int) ((float) playbackPresenter.frames.size() * ratio);
        int i;
        // When the bar is at its end, every frame feeds the trail.
        if (trackLimit >= playbackPresenter.frames.size()) {
            trackLimit = playbackPresenter.frames.size();
        }
        List<Object> data;
        // Each frame is a list of mixed records. Only GpsInfo entries add a point, so a frame may
        // add zero or several points, and null frames or entries are skipped.
        for (i = 0; i < trackLimit; i++) {
            data = playbackPresenter.frames.get(i);
            if (data != null) {
                for (Object d : data) {
                    if (d != null &&
                        d instanceof GpsInfo) {
                        GpsInfo xd = (GpsInfo) d;
                        if (SPStoreManager.getInstance()
                                .getBoolean("fimi.gaode.map", true)) {
                            // The coordinate type follows the map in use: LatLng for the Gaode
                            // fragment, Geoposition for the Bing one.
                            LatLng latLng = new LatLng(
                                xd.getLatitude(),
                                xd.getLongitude());
                            if (gaodeTrack != null) {
                                gaodeTrack.add(latLng);
                            }
                        } else {
                            Geoposition position = new Geoposition(
                                xd.getLatitude(),
                                xd.getLongitude());
                            if (bingTrack != null) {
                                bingTrack.add(position);
                            }
                        }
                    }
                }
            }
        }
        // drawTrack is called only when at least one point was collected, which keeps the get(size
        // - 1) call within range.
        if ((gaodeTrack != null && gaodeTrack.size() > 0)
                || (bingTrack != null && bingTrack.size() > 0)) {
            if (SPStoreManager.getInstance()
                    .getBoolean("fimi.gaode.map", true)) {
                gaodeMapFragment.drawTrack(gaodeTrack.get(gaodeTrack.size() - 1), gaodeTrack);
            } else {
                secondaryMapFragment.drawTrack(bingTrack.get(bingTrack.size() - 1), bingTrack);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the system bars again each time the activity returns to the foreground.
        ScreenUtils.hideSystemUi(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog closes, can bring the system bars back, so
        // they are hidden again here.
        if (hasFocus) {
            ScreenUtils.hideSystemUi(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the presenter so no further callbacks reach views of the destroyed activity, then
        // releases the log manager that initViews started.
        playbackPresenter.pause();
        flightLogManager.release();
    }

    private void setPlayButtonImage(int defaultView) {
        playButton.setImageResource(defaultView);
    }

    /**
     * Mode 1, 2 and 3 map to string resources. Any other value, including the initial 0, shows a
     * single space so the label keeps its height.
     */
    private void updateRockerMode(int RockerType) {
        if (RockerType == 1) {
            rockerModeName = getString(R.string.x8_rc_setting_america_rocker);
        } else if (RockerType == 2) {
            rockerModeName = getString(R.string.x8_rc_setting_japanese_rocker);
        } else if (RockerType == 3) {
            rockerModeName = getString(R.string.x8_rc_setting_chinese_rocker);
        } else {
            rockerModeName = " ";
        }
        remoteSimulatorView.setRockerModeName(rockerModeName);
    }

    private void updateBatteryViews(BatteryInfo info) {
        // Temperature is shown as stored. Current and the four cell voltages are passed through
        // NumberFormatUtil.format with 2 as the second argument.
        tempView.setText(info.getTemperature()+ "" + "°C");
        electricityView.setText(
            NumberFormatUtil.format(info.getCurrent(), 2) + "A");
        voltageOneView.setText(NumberFormatUtil.format(info.getVoltage1(), 2) + "V");
        voltageTwoView.setText(NumberFormatUtil.format(info.getVoltage2(), 2) + "V");
        voltageThreeView.setText(NumberFormatUtil.format(info.getVoltage3(), 2) + "V");
        voltageFourView.setText(NumberFormatUtil.format(info.getVoltage4(), 2) + "V");
    }

    private void setImageRes(ImageView imageView, int defaultView) {
        imageView.setImageResource(defaultView);
    }

}
