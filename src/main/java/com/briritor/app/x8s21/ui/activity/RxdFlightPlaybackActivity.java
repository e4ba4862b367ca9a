/*
 * Replays a recorded flight log on screen. initData wires the views, attaches exactly one map
 * fragment chosen by a stored boolean preference, and creates the PlaybackController and the
 * PlaybackManager that loads the log path from the intent. The manager then calls back through the
 * FlightPlaybackDataListener methods with the total length, the position and per-frame data, which
 * are forwarded to the FlightPlaybackPanel, the info controller, the chosen map fragment, the
 * battery text views and the remote simulator. The play button, the seek bar and the manager's
 * public state, progress and step fields together drive pausing, resuming and seeking.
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
import com.briritor.app.x8s21.controller.PlaybackController;
import com.briritor.app.x8s21.controller.flightlog.playback.FlightPlaybackPanel;
import com.briritor.app.x8s21.controller.flightlog.playback.GaodeMapFragment;
import com.briritor.app.x8s21.controller.flightlog.playback.MicrosoftMapFragment;
import com.briritor.app.x8s21.interfaces.FlightPlaybackUiListener;
import com.briritor.app.x8s21.interfaces.PlaybackCloseListener;
import com.briritor.app.x8s21.manager.PlaybackControllerHolder;
import com.briritor.app.x8s21.widget.RxdRemotesimulatorView;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.kernel.utils.NumberUtil;
import com.briritor.kernel.utils.ScreenUtil;
import com.briritor.kernel.utils.TimeFormatter;
import com.briritor.widget.impl.NoDoubleClickListener;
import com.briritor.x8sdk.data.LowPowerSetting;
import com.briritor.x8sdk.data.RockerModeInfo;
import com.briritor.x8sdk.data.playback.PlaybackAircraftState;
import com.briritor.x8sdk.data.playback.PlaybackBatteryInfo;
import com.briritor.x8sdk.data.playback.PlaybackDroneInfo;
import com.briritor.x8sdk.data.playback.PlaybackFlightInfo;
import com.briritor.x8sdk.data.playback.PlaybackLocation;
import com.briritor.x8sdk.data.playback.PlaybackMapData;
import com.briritor.x8sdk.data.playback.PlaybackRemoteInfo;
import com.briritor.x8sdk.data.playback.PlaybackSafetyInfo;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;
import com.briritor.x8sdk.listener.FlightPlaybackDataListener;
import com.briritor.x8sdk.log.FlightLogFrame;
import com.briritor.x8sdk.manager.PlaybackManager;
import com.microsoft.maps.Geoposition;

import java.util.LinkedHashMap;
import java.util.List;

public class RxdFlightPlaybackActivity extends BaseActivity implements FlightPlaybackUiListener, FlightPlaybackDataListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Given to playbackPanel as its close listener, so closing the panel finishes the activity,
     * and onDestroy then stops the player.
     */
    PlaybackCloseListener finishListener = new PlaybackCloseListener() {
        @Override
        public void onClose() {
            finish();
        }
    };

    private ImageView batteryStatusIcon;
    private ImageView remoteStatusIcon;

    private ImageView gpsStatusIcon;

    private TextView progressText;
    private TextView totalTimeText;

    private PercentRelativeLayout batteryLayout;


    private PercentRelativeLayout loadingLayout;
    private TextView batteryTempText;
    private TextView batteryPercentText;
    private TextView voltageOneText;
    private TextView voltageTwoText;
    private TextView voltageThreeText;
    private TextView voltageFourText;
    private ImageView playButton;
    /**
     * Raw remote status bits from the latest onRemoteInfo; the three flagBit fields are derived
     * from them on each remote frame.
     */
    private int statusFlags;
    private boolean flagBit0;
    private boolean flagBit2;
    private boolean flagBit1;
    private View mainView;
    private PlaybackController infoPanel;
    private FlightPlaybackPanel playbackPanel;
    private SeekBar progressSeekBar;
    private PlaybackManager flightPlayer;
    private RxdRemotesimulatorView remoteSimulatorView;

    /**
     * Holds the LowPowerSetting threshold despite its name; it stays 0 until onLowPowerSetting
     * runs, and while 0 onAircraftState always passes false.
     */
    private int currentSpeedLevel;
    /**
     * Holds the battery remain percent from the latest onBatteryInfo, compared against
     * currentSpeedLevel in onAircraftState.
     */
    private int lastSpeedLevel;
    /**
     * Stays 0 until onRockerMode arrives, so earlier remote frames take the default channel order
     * and a blank mode label.
     */
    private int rockerMode;
    private String rockerModeText;
    private FragmentManager fragmentManager;
    private GaodeMapFragment gaodeMapFragment;
    private MicrosoftMapFragment microsoftMapFragment;

    @Override
    public void initData() {
        // The log path must be present in the intent; a null extra would fail at the contains call
        // below.
        String flightPlayBackPath = getIntent().getStringExtra("x8_flightlog_path");
        mainView = findViewById(R.id.x8_flightplayback_main);
        // The panel is told whether the log lives under the SDK's local flight log directory by a
        // plain substring test on the path.
        playbackPanel = new FlightPlaybackPanel(mainView, flightPlayBackPath.contains(com.briritor.x8sdk.X8SdkConfig.getInstance().localFlightLogDir), this);
        playbackPanel.setCloseListener(finishListener);
        remoteStatusIcon = (ImageView) findViewById(R.id.show_more_remote_status);
        gpsStatusIcon = (ImageView) findViewById(R.id.show_more_gps_status);
        batteryStatusIcon = (ImageView) findViewById(R.id.show_more_battery_status);

        remoteSimulatorView = (RxdRemotesimulatorView) findViewById(R.id.x8_remote_simulator);
        loadingLayout = (PercentRelativeLayout) findViewById(R.id.x8_progress_loading);
        totalTimeText = (TextView) findViewById(R.id.x8_play_back_total_time);
        progressText = (TextView) findViewById(R.id.x8_play_back_progress_fact);
        playButton = (ImageView) findViewById(R.id.x8_btn_paly);
        progressSeekBar = (SeekBar) findViewById(R.id.x8_seebar_paly);
        progressSeekBar.setOnSeekBarChangeListener(this);
        batteryLayout = (PercentRelativeLayout) findViewById(R.id.x8_dront_battery_rl);
        batteryTempText = (TextView) findViewById(R.id.x8_battery_tem_des_value);
        batteryPercentText = (TextView) findViewById(R.id.x8_battery_electricity_des_value);
        voltageOneText = (TextView) findViewById(R.id.x8_battery_voltage_one_value);
        voltageTwoText = (TextView) findViewById(R.id.x8_battery_voltage_sencond_value);
        voltageThreeText = (TextView) findViewById(R.id.x8_battery_voltage_three_value);
        voltageFourText = (TextView) findViewById(R.id.x8_battery_voltage_four_value);

        fragmentManager = getSupportFragmentManager();
        // The preference defaults to true, selecting the Gaode fragment; every later map call
        // reads the same preference again and uses the matching field, so the two agree only while
        // the stored value is unchanged during this activity.
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            // findFragmentById is tried first so a fragment already in the mapFragment container
            // is reused; a new one is created only when it returns null.
            gaodeMapFragment = (GaodeMapFragment) fragmentManager.findFragmentById(R.id.mapFragment);
            if (gaodeMapFragment == null) {
                gaodeMapFragment = new GaodeMapFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.b();
                fragmentTransaction.a(R.id.mapFragment, gaodeMapFragment);
                fragmentTransaction.a();
            }
        } else {
            microsoftMapFragment = (MicrosoftMapFragment) fragmentManager.findFragmentById(R.id.mapFragment);
            if (microsoftMapFragment == null) {
                microsoftMapFragment = new MicrosoftMapFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.b();
                fragmentTransaction.a(R.id.mapFragment, microsoftMapFragment);
                fragmentTransaction.a();
            }
        }

        infoPanel = new PlaybackController(mainView);
        // Registered in the holder so other code can reach the same controller that this activity
        // updates.
        PlaybackControllerHolder.setController(infoPanel);
        infoPanel.show();

        flightPlayer = new PlaybackManager();
        flightPlayer.setLoadingView(loadingLayout);
        flightPlayer.setListener(this);
        // The loading view and listener are set before load so the callbacks that hide the loading
        // layout and fill the screen have somewhere to go.
        flightPlayer.load(flightPlayBackPath);
    }

    @Override
    protected void initWindow() {
        // requestWindowFeature only takes effect before content is added, so this must run before
        // the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ScreenUtil.init(this);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x8s21_activity_flightplayback;
    }

    @Override
    public void initActions() {
        playButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View v) {
                // Here state Payback means playback is halted. At the bar's end, progress restarts
                // from 0. Either way the state becomes Stop before play() is called.
                if (flightPlayer.state == PlaybackManager.PlayState.Payback) {
                    // The end is max times step; for example with max 120 and step 5, a player
                    // progress of 600 restarts from 0.
                    if (flightPlayer.progress == progressSeekBar.getMax() * flightPlayer.step) {
                        flightPlayer.progress = 0;
                    }
                    setPlayButtonImage(R.drawable.x8_selector_flightlog_btn_stop);
                    flightPlayer.state = PlaybackManager.PlayState.Stop;
                    flightPlayer.play();
                } else {
                    flightPlayer.stop();
                    setPlayButtonImage(R.drawable.x8_selector_flightlog_btn_play);
                    flightPlayer.state = PlaybackManager.PlayState.Payback;
                }
            }
        });
        remoteStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown also returns false when an ancestor is hidden, in which case this click
                // makes the view visible.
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
            public void onClick(View view) {

                // The value returned by switchMapType decides the icon; 1 selects the satellite
                // drawable and any other value the end drawable.
                int mapType = 0;
                if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true))
                    mapType = gaodeMapFragment.switchMapType();
                else
                    mapType = microsoftMapFragment.switchMapType();
                updateGpsIcon(mapType);
            }
        });
        batteryStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (batteryLayout.isShown()) {
                    setIconResource(batteryStatusIcon, R.drawable.play_back_battery_more_bg);
                    batteryLayout.setVisibility(View.GONE);
                } else {
                    setIconResource(batteryStatusIcon, R.drawable.x8_btn_playback_battery_info_end);
                    batteryLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onTotalProgress(int progress, boolean action) {
        loadingLayout.setVisibility(View.GONE);
        // The same length sets the seek bar maximum, so the bar counts in the units the player
        // reports rather than in frames.
        String totalTime = TimeFormatter.getInstance().format(progress, true);
        totalTimeText.setText("/" + totalTime);
        progressSeekBar.setMax(progress);
    }

    @Override
    public void onProgress(int progress, boolean hasStart) {
        // This setProgress also fires onProgressChanged, which rewrites the player's progress from
        // the bar position.
        progressSeekBar.setProgress(progress);
        progressText.setText(TimeFormatter.getInstance().format(progress, true));
        // When hasStart is true the map track and the info panel are cleared so a restarted run
        // draws from an empty state.
        if (hasStart) {
            setPlayButtonImage(R.drawable.x8_selector_flightlog_btn_play);
            if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true))
                gaodeMapFragment.getTrackPoints().clear();
            else
                microsoftMapFragment.getTrackPoints().clear();
            infoPanel.reset();
        }
    }

    @Override
    public void onLowPowerSetting(LowPowerSetting droneSpeed) {
        currentSpeedLevel = droneSpeed.getThreshold();
    }

    @Override
    public void onMapData(PlaybackMapData droneWifiInfo) {
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true))
            gaodeMapFragment.showMapData(droneWifiInfo);
        else
            microsoftMapFragment.showMapData(droneWifiInfo);
    }

    @Override
    public void onAircraftState(PlaybackAircraftState state, FlightLogFrame frame) {
        // The flag is true only when the threshold is non-zero and not below the remain percent;
        // for example threshold 20 with 15 percent gives true, with 30 percent gives false.
        playbackPanel.showAircraftState(state, currentSpeedLevel == 0 || currentSpeedLevel < lastSpeedLevel ? false : true);
        playbackPanel.showFrame(frame, state);
        // frame.getStatus() must be non-null for every frame passed here.
        playbackPanel.showFlightMode(frame.getStatus().getFlightMode());
        infoPanel.updateState(state);
    }

    @Override
    public void onDroneInfo(PlaybackDroneInfo droneInfo) {
        playbackPanel.showDroneInfo(droneInfo);
    }

    @Override
    public void onBatteryInfo(PlaybackBatteryInfo batteryInfo) {
        lastSpeedLevel = batteryInfo.getRemainPercent();
        playbackPanel.showBatteryInfo(batteryInfo);
        updateBatteryInfo(batteryInfo);
    }

    @Override
    public void onErrorCodes(List<X8ErrorCodeInfo> errorInfo) {
        infoPanel.showErrorCodes(errorInfo);

    }

    @Override
    public void onLocation(PlaybackLocation location) {
        playbackPanel.showLocation(location);
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true))
            gaodeMapFragment.showLocation(location);
        else
            microsoftMapFragment.showLocation(location);
    }

    @Override
    public void onFlightInfo(PlaybackFlightInfo droneFlightInfo) {
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true))
            gaodeMapFragment.showFlightInfo(droneFlightInfo);
        else
            microsoftMapFragment.showFlightInfo(droneFlightInfo);
    }

    @Override
    public void onRemoteInfo(PlaybackRemoteInfo remoteInfo) {
        // Example: flags 5 (binary 101) give flagBit0 false, flagBit1 true and flagBit2 false.
        statusFlags = remoteInfo.getStatusFlags();
        // Each flag is true when its bit is cleared
        flagBit0 = (statusFlags & 1) == 0;
        flagBit1 = ((statusFlags >> 1) & 1) == 0;
        flagBit2 = ((statusFlags >> 2) & 1) == 0;
        byte remoteBattery = remoteInfo.getBattery();
        // Mode 1 swaps channels 2 and 3, mode 2 keeps channel order, and mode 3 and any other
        // value, including the initial 0, pass channel 4 first and channel 1 last; in every branch
        // the flags go in the order bit0, bit2, bit1.
        if (rockerMode == 1)
            remoteSimulatorView.update(remoteInfo.getChannel1(), remoteInfo.getChannel3(), remoteInfo.getChannel2(), remoteInfo.getChannel4(), flagBit0, flagBit2, flagBit1, remoteBattery);
        else if (rockerMode == 2) {
            remoteSimulatorView.update(remoteInfo.getChannel1(), remoteInfo.getChannel2(), remoteInfo.getChannel3(), remoteInfo.getChannel4(), flagBit0, flagBit2, flagBit1, remoteBattery);
        } else if (rockerMode == 3) {
            remoteSimulatorView.update(remoteInfo.getChannel4(), remoteInfo.getChannel2(), remoteInfo.getChannel3(), remoteInfo.getChannel1(), flagBit0, flagBit2, flagBit1, remoteBattery);
        } else {
            remoteSimulatorView.update(remoteInfo.getChannel4(), remoteInfo.getChannel2(), remoteInfo.getChannel3(), remoteInfo.getChannel1(), flagBit0, flagBit2, flagBit1, remoteBattery);
        }
        // The label is refreshed on every remote frame as well as in onRockerMode.
        updateRockerText(rockerMode);
    }

    @Override
    public void onSafetyInfo(PlaybackSafetyInfo droneSafe) {
        playbackPanel.showSafetyInfo(droneSafe);
    }

    @Override
    public void onRockerMode(RockerModeInfo droneMode) {
        rockerMode = droneMode.getMode();
        updateRockerText(rockerMode);
    }

    private void updateRockerText(int flightUasRocker) {
        switch (flightUasRocker) {
            case 1:
                rockerModeText = getString(R.string.x8_rc_setting_america_rocker);
                break;
            case 2:
                rockerModeText = getString(R.string.x8_rc_setting_japanese_rocker);
                break;
            case 3:
                rockerModeText = getString(R.string.x8_rc_setting_chinese_rocker);
                break;
            default:
                // A single space rather than an empty string is set for unknown modes.
                rockerModeText = " ";
                break;
        }
        // Every call pushes the label to the simulator view, even when the mode is unchanged.
        remoteSimulatorView.setRockerText(rockerModeText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.briritor.app.x8s21.util.ForegroundTracker.track(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the player after super.onDestroy so no further callbacks drive views of a finished
        // activity through this manager.
        flightPlayer.stop();
    }

    @Override
    public void onPlaybackReset() {
        playbackPanel.reset();
        // Placeholders use a space before the unit, unlike the live values written by
        // updateBatteryInfo.
        batteryTempText.setText("0°C");
        batteryPercentText.setText("0 A");
        voltageOneText.setText("0 V");
        voltageTwoText.setText("0 V");
        voltageThreeText.setText("0 V");
        voltageFourText.setText("0 V");
        remoteSimulatorView.reset();
    }

    @Override
    public void onPlaybackClear() {
        // Unlike onPlaybackReset, this clears the panel but leaves the remote simulator as it is.
        playbackPanel.clear();
        batteryTempText.setText("0°C");
        batteryPercentText.setText("0 A");
        voltageOneText.setText("0 V");
        voltageTwoText.setText("0 V");
        voltageThreeText.setText("0 V");
        voltageFourText.setText("0 V");
    }

    private void updateGpsIcon(int style) {
        if (style == 1) {
            setIconResource(gpsStatusIcon, R.drawable.x8_btn_playback_satellite_map);
        } else {
            setIconResource(gpsStatusIcon, R.drawable.x8_btn_playback_satellite_map_end);
        }
    }

    private void updateBatteryInfo(PlaybackBatteryInfo batteryInfo) {
        int temp = batteryInfo.getTemperature();
        // Current and the four cell voltages are formatted with two decimals, while the
        // temperature is shown as a whole number.
        String battery = NumberUtil.format(batteryInfo.getCurrent(), 2);
        String batteryA = NumberUtil.format(batteryInfo.getVoltage1(), 2);
        String batteryB = NumberUtil.format(batteryInfo.getVoltage2(), 2);
        String batteryC = NumberUtil.format(batteryInfo.getVoltage3(), 2);
        String batteryD = NumberUtil.format(batteryInfo.getVoltage4(), 2);
        batteryTempText.setText(temp + "°C");
        batteryPercentText.setText(battery + "A");
        voltageOneText.setText(batteryA + "V");
        voltageTwoText.setText(batteryB + "V");
        voltageThreeText.setText(batteryC + "V");
        voltageFourText.setText(batteryD + "V");
    }

    private void setIconResource(ImageView imageView, int res) {
        imageView.setImageResource(res);
    }

    private void setPlayButtonImage(int res) {
        playButton.setImageResource(res);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for setProgress calls from onProgress alike, since fromUser is
        // not checked; the player position becomes bar position times step, e.g. 30 with step 5
        // gives 150.
        flightPlayer.setProgressAction(1);
        flightPlayer.progress = flightPlayer.step * progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Playback is halted for the whole drag so frames do not move the bar while it is being
        // moved.
        flightPlayer.stop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // prepare runs only when the player is in Stop; a halted Payback state skips it before
        // play is called.
        if (flightPlayer.state == PlaybackManager.PlayState.Stop) {
            flightPlayer.prepare();
        }
        progressText.setText(TimeFormatter.getInstance().format(seekBar.getProgress(), true));
        // The track is rebuilt before play resumes so the map shows the path up to the new
        // position.
        updateTrackForProgress(seekBar);
        flightPlayer.play();
    }

    // Rebuilds the map track from the recorded locations up to the seek bar position
    private void updateTrackForProgress(SeekBar seekBar) {
        int size;
        List<LatLng> points = null;
        List<Geoposition> geoPositionList = null;

        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            List<LatLng> list = gaodeMapFragment.getTrackPoints();
            if (list != null) {
                list.clear();
                points = list;
            }
        } else {
            List<Geoposition> list = microsoftMapFragment.getTrackPoints();
            if (list != null) {
                list.clear();
                geoPositionList = list;
            }
        }

        // Example: bar at 60 of 120 gives 0.5, and with 400 frames the loop below reads frame keys
        // 0 to 199.
        float percent = seekBar.getProgress() / (seekBar.getMax() * 1.0f);
        // Frames are read by Integer key from 0 upward, so keys missing from the map are skipped
        // by the null check.
        LinkedHashMap<Integer, List<Object>> map = flightPlayer.frames;
        if (map == null) return;
        size = flightPlayer.frames.size();
        int progress = (int) (size * percent);
        // With the bar at its end, progress equals size, and the whole track is rebuilt.
        if (progress > flightPlayer.frames.size()) return;
        for (int i = 0; i < progress; i++) {
            List<Object> list = flightPlayer.frames.get(i);
            if (list == null) continue;
            for (Object obj : list)
                if (obj != null && obj instanceof PlaybackLocation) {
                    if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                        LatLng lac = new LatLng(((PlaybackLocation) obj).getLatitude(), ((PlaybackLocation) obj).getLongitude());
                        if (points != null)
                            points.add(lac);
                    } else {
                        Geoposition lacs = new Geoposition(((PlaybackLocation) obj).getLatitude(), ((PlaybackLocation) obj).getLongitude());
                        if (geoPositionList != null)
                            geoPositionList.add(lacs);
                    }
                }
        }
        // drawTrack gets the last added point as the current position, and is skipped when no
        // location was found so an empty list is never indexed.
        if ((points != null && points.size() > 0) || (geoPositionList != null && geoPositionList.size() > 0)) {
            if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                gaodeMapFragment.drawTrack(points.get(points.size() - 1), points);
            } else {
                microsoftMapFragment.drawTrack(geoPositionList.get(geoPositionList.size() - 1), geoPositionList);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Called on regaining focus as well as in onResume.
        if (hasFocus) com.briritor.app.x8s21.util.ForegroundTracker.track(this);
    }
}
