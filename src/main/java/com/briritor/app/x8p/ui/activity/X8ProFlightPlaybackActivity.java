/*
 * Replays a recorded flight log on screen. initView reads the log path from the intent and hands
 * it to a PlaybackController2, registering this activity as its listener; the controller then
 * calls back with decoded records, and each callback routes its data to the top bar, the left
 * tools panel, the battery texts, the remote simulator or the map. A boolean preference (default
 * true) decides in initView which single map fragment is created, and every later map call
 * re-reads that same preference to reach it. The seek bar and the play button drive the
 * controller's position and play state. rockerMode from onRcMode and the two battery values feed
 * later callbacks.
 */
package com.briritor.app.x8p.ui.activity;

import config.AppConfig;

import app.agps.AgpsCallbackHolder;
import app.ack.AckAvoidingObstaclesMode;
import app.ack.AckGetRcMode;
import app.ack.LowPowerOptAck;
import app.callbacks.FinishCallback;
import app.callbacks.UpdateListener;
import app.codec.PlaybackController2;
import app.command2.ResponseHandler;
import app.core2.LinkState;
import app.map3.DroneMapFragment;
import app.map3.GoogleMapFragment;
import app.map3.PlaybackTopBarHolder;
import app.playback.BatteryPlayback;
import app.playback.FlightStatePlayback;
import app.playback.HomeInfoPlayback;
import app.playback.NoFlyZonePlayback;
import app.playback.ModeStateMessage;
import app.ack.AutoRelayHeart;
import app.playback.SignalPlayback;
import app.playback.SportStatePlayback;
import app.image.ScreenUtil;
import app.util2.NumberParser;
import app.util2.StatusBarUtils;
import app.util2.TimeFormatter;
import ai.mode.listener.LeftToolsPanel;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.X8ProRemoteSimulatorView;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.impl.NoDoubleClickListener;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * X8Pro 飞行日志回放界面
 */
public class X8ProFlightPlaybackActivity extends BaseActivity
        implements UpdateListener, ResponseHandler, SeekBar.OnSeekBarChangeListener {

    // ==================== 播放器核心组件 ====================
    private PlaybackController2 playbackController;  // 回放控制器
    private FragmentManager fragmentManager;         // Fragment管理器

    // ==================== 地图相关 ====================
    private GoogleMapFragment googleMapFragment;     // Google地图Fragment
    /**
     * initView assigns only this field or googleMapFragment, depending on the map preference, and
     * the other stays null; that is why every map access re-checks the same preference.
     */
    private DroneMapFragment gaodeMapFragment;  // 高德地图Fragment

    // ==================== 飞行状态相关 ====================
    private PlaybackTopBarHolder playbackPanel;           // 播放器顶部状态面板
    private LeftToolsPanel flightDataPresenter;  // 飞行数据面板
    private X8ProRemoteSimulatorView remoteSimulator;  // 遥控器模拟器视图

    // ==================== 电池显示相关 ====================
    private TextView temperatureText;      // 温度显示
    private TextView currentText;        // 电流显示
    private TextView voltageOneText;  // 第一节电池电压
    private TextView voltageTwoText;    // 第二节电池电压
    private TextView voltageThreeText;    // 第三节电池电压
    private TextView voltageFourText;    // 第四节电池电压

    // ==================== 播放控制相关 ====================
    private PercentRelativeLayout loadingLayout;         // 加载中布局
    private TextView totalTimeText;        // 总时长文本
    private TextView progressText;             // 当前进度文本
    private ImageView playButton;        // 播放/暂停按钮
    private SeekBar progressBar;              // 进度条

    // ==================== 视图容器和控制 ====================
    private View mainView;       // 主视图容器
    private PercentRelativeLayout batteryPanel;      // 电池信息面板

    // ==================== 状态图标相关 ====================
    private ImageView remoteStatusIcon;    // 遥控器状态图标
    private ImageView gpsStatusIcon;   // GPS状态图标
    private ImageView batteryStatusIcon;  // 电池状态图标

    // ==================== 播放状态 ====================
    private int logStartBattery;                 // onLogHeader 中获取的数值
    /**
     * Holds the latest remaining percentage from onBattery. onFlightState passes true to the top
     * bar only when logStartBattery is non-zero and at least this value: for example 20 and 18
     * gives true, 20 and 25 gives false, and 0 always gives false.
     */
    private int batteryThreshold;                 // 电池回放数据中获取的电量值
    private boolean playbackReady;               // 播放是否准备完成
    private String rockerModeName;        // 摇杆模式名称
    /**
     * Set by onRcMode and read by onModeState to choose the channel order. It stays 0 until the
     * first onRcMode, and 0 falls into the default channel order.
     */
    private int rockerMode;           // 当前摇杆模式
    /**
     * These bits come from the switch state in onModeState: this one is bit 0 set, the next is bit
     * 1 set, and statusBit4Clear is true when bit 4 is zero. All three are passed to the simulator
     * with each message.
     */
    private boolean statusBit0Set;
    private boolean statusBit1Set;
    /**
     * Keeps the raw switch-state value that the three bit fields are derived from.
     */
    private int statusFlags;          // 状态标志位
    private boolean statusBit4Clear;

    /**
     * 根据状态值更新GPS图标
     *
     * @param status 状态值 (1 与其他值使用不同图标)
     */
    private void setGpsStatusIcon(int status) {
        // Only the value 1 selects the first drawable; any other value, including 0 or a negative
        // number, selects the end variant. Values come from toggleMapType on a tap and from
        // update.
        if (status == 1) {
            setImageResource(gpsStatusIcon, R.drawable.x8_btn_playback_satellite_map);
        } else {
            setImageResource(gpsStatusIcon, R.drawable.x8_btn_playback_satellite_map_end);
        }
    }

    /**
     * 设置播放按钮图标
     *
     * @param resId 图标资源ID
     */
    private void setPlayButtonImage(int resId) {
        playButton.setImageResource(resId);
    }

    /**
     * 设置图标资源
     *
     * @param imageView 图标视图
     * @param resId     资源ID
     */
    private void setImageResource(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * 更新轨迹路径
     * 根据进度条位置更新地图上的轨迹点
     *
     * @param seekBar 进度条
     */
    private void updateTrackPath(SeekBar seekBar) {
        // Rebuilds the trail from scratch for the active map. It empties the list returned by
        // getTrackPoints, refills it with one point per SportStatePlayback in every frame before
        // the seek position, then moves the drone marker to the last point.
        List<LatLng> gLatLngList = null;           // Google地图轨迹点
        List<com.amap.api.maps.model.LatLng> aLatLngList = null;  // 高德地图轨迹点

        // 根据地图类型获取轨迹点列表并清空
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            // 高德地图
            aLatLngList = gaodeMapFragment.getTrackPoints();
            if (aLatLngList != null) aLatLngList.clear();
        } else {
            // Google地图
            gLatLngList = googleMapFragment.getTrackPoints();
            if (gLatLngList != null) gLatLngList.clear();
        }

        // 计算当前进度对应的数据点索引
        float progressRatio = (seekBar.getProgress()) / (seekBar.getMax() * 1.f);
        // The lists are cleared before this check, so if no frames are loaded yet the trail stays
        // empty and the marker is not moved.
        if (playbackController.frameMap == null) {
            return;
        }
        // A worked case: with progress 30 and max 120 the ratio is 0.25, so 400 frames give
        // maxIndex 100 and frames 0 to 99 are replayed. If the max is 0, progress is also 0, and
        // 0/0f is NaN, which casts to 0, so no frames are replayed.
        int maxIndex = (int) (playbackController.frameMap.size() * progressRatio);

        // At the very end of the bar the ratio is 1.0 and maxIndex equals the frame count, so this
        // keeps it at the frame count and every frame is replayed.
        if (maxIndex >= playbackController.frameMap.size()) {
            maxIndex = playbackController.frameMap.size();
        }

        // 遍历数据点，提取GPS坐标生成轨迹
        for (int index = 0; index < maxIndex; index++) {
            // Frames with no entry are skipped. A single frame can hold several records and add
            // several points.
            List<Object> dataPoint = playbackController.frameMap.get(index);

            if (dataPoint != null) {
                for (Object dataObject : dataPoint) {
                    // Only SportStatePlayback records add points, built from their target latitude
                    // and longitude with the LatLng type of the active map. Points are added in
                    // frame order, so the last one added is the latest position.
                    if (dataObject != null && dataObject instanceof SportStatePlayback) {

                        SportStatePlayback stateData = (SportStatePlayback) dataObject;

                        // 根据地图类型创建对应的LatLng对象
                        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                            // 高德地图LatLng
                            com.amap.api.maps.model.LatLng aLatLng = new com.amap.api.maps.model.LatLng(
                                    stateData.getTargetLatitude(), stateData.getTargetLongitude());
                            if (aLatLngList != null)aLatLngList.add(aLatLng);
                        } else {
                            // Google地图LatLng
                            LatLng gLatLng = new LatLng(
                                    stateData.getTargetLatitude(), stateData.getTargetLongitude());
                            if (gLatLngList != null)gLatLngList.add(gLatLng);
                        }
                    }
                }
            }
        }

        // 更新地图上的飞机位置和轨迹
        if ((aLatLngList != null && aLatLngList.size() > 0) || (gLatLngList != null && gLatLngList.size() > 0)) {
            // Reached only when the active list is non-empty, so taking size minus one cannot go
            // below zero. The last point becomes the drone position and the whole list becomes the
            // drawn track.
            if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                gaodeMapFragment.updateDroneLocation(aLatLngList.get(aLatLngList.size() - 1), aLatLngList);
            } else {
                googleMapFragment.updateDroneTrack(gLatLngList.get(gLatLngList.size() - 1), gLatLngList);
            }
        }
    }

    /**
     * 显示电池信息
     *
     * @param batteryPlayback 电池Playback
     */
    private void showBatteryInfo(BatteryPlayback batteryPlayback) {
        // 更新电池温度
        temperatureText.setText(batteryPlayback.getTemperature() + "\u00B0C");
        // 更新电池电流
        currentText.setText(NumberParser.formatDecimal(batteryPlayback.getCurrentAmps(), 2) + "A");
        // 更新第一节电池电压
        voltageOneText.setText(NumberParser.formatDecimal(batteryPlayback.getCell1Voltage(), 2) + "V");
        // 更新第二节电池电压
        voltageTwoText.setText(NumberParser.formatDecimal(batteryPlayback.getCell2Voltage(), 2) + "V");
        // 更新第三节电池电压
        voltageThreeText.setText(NumberParser.formatDecimal(batteryPlayback.getCell3Voltage(), 2) + "V");
        // 更新第四节电池电压
        voltageFourText.setText(NumberParser.formatDecimal(batteryPlayback.getCell4Voltage(), 2) + "V");
    }

    /**
     * 更新摇杆模式显示
     *
     * @param modeValue 模式值 (1: 美国手, 2: 日本手, 3: 中国手)
     */
    private void updateRockerMode(int modeValue) {
        // Modes 1 to 3 map to the three localized stick-layout names. Any other value, including 0
        // before onRcMode has arrived, sets a single space, so the label goes blank rather than
        // keeping an old name.
        switch (modeValue) {
            case 1:
                // 美国手模式
                rockerModeName = getString(R.string.x8_rc_setting_america_rocker);
                break;
            case 2:
                // 日本手模式
                rockerModeName = getString(R.string.x8_rc_setting_japanese_rocker);
                break;
            case 3:
                // 中国手模式
                rockerModeName = getString(R.string.x8_rc_setting_chinese_rocker);
                break;
            default:
                // 默认模式
                rockerModeName = " ";
                break;
        }
        // The label is pushed to the simulator on every call, including each onModeState message.
        remoteSimulator.setRockerModeText(rockerModeName);
    }

    /**
     * 返回按钮回调
     */
    FinishCallback finishCallback = new FinishCallback() {
        @Override
        public void onFinish() {
            // Given to the top bar in initView, so the bar's back action closes this activity.
            X8ProFlightPlaybackActivity.this.finish();
        }
    };

    /**
     * 初始化视图组件
     */
    @Override
    public void initView() {
        // 获取传入的飞行日志路径
        final String flightLogPath = getIntent().getStringExtra("x8_flightlog_path");

        // 获取主视图
        mainView = findViewById(R.id.x8_flightplayback_main);

        // 初始化顶部状态面板
        playbackPanel = new PlaybackTopBarHolder(mainView, flightLogPath.contains(AppConfig.getInstance().logDirName), this);
        // The holder built above is told whether the log path contains the configured log
        // directory name. The path extra must be present, because calling contains on a null
        // string throws.
        playbackPanel.setCallback(finishCallback);

        // 初始化状态图标
        remoteStatusIcon = findViewById(R.id.show_more_remote_status);  // 遥控器状态图标
        gpsStatusIcon = findViewById(R.id.show_more_gps_status);  // GPS状态图标
        batteryStatusIcon = findViewById(R.id.show_more_battery_status);  // 电池状态图标

        // 初始化遥控器模拟器
        remoteSimulator = findViewById(R.id.x8_remote_simulator);

        // 初始化加载动画布局
        loadingLayout = findViewById(R.id.x8_progress_loading);

        // 初始化播放控制按钮和进度条
        totalTimeText = findViewById(R.id.x8_play_back_total_time);  // 总时长文本
        progressText = findViewById(R.id.x8_play_back_progress_fact);  // 当前进度文本
        playButton = findViewById(R.id.x8_btn_paly);  // 播放按钮
        progressBar = findViewById(R.id.x8_seebar_paly);  // 进度条
        // The listener is registered before playbackController exists. Seek callbacks all use the
        // controller, so they depend on the controller being created at the end of initView.
        progressBar.setOnSeekBarChangeListener(this);  // 设置进度条监听器

        // 初始化电池信息面板
        batteryPanel = findViewById(R.id.x8_dront_battery_rl);
        temperatureText = findViewById(R.id.x8_battery_tem_des_value);  // 温度显示
        currentText = findViewById(R.id.x8_battery_electricity_des_value);  // 电流显示
        voltageOneText = findViewById(R.id.x8_battery_voltage_one_value);  // 第一节电池电压
        voltageTwoText = findViewById(R.id.x8_battery_voltage_sencond_value);  // 第二节电池电压
        voltageThreeText = findViewById(R.id.x8_battery_voltage_three_value);  // 第三节电池电压
        voltageFourText = findViewById(R.id.x8_battery_voltage_four_value);  // 第四节电池电压

        // 初始化Fragment管理器
        fragmentManager = getSupportFragmentManager();

        // 根据地图开关状态加载对应的地图Fragment
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            // 高德地图
            gaodeMapFragment = (DroneMapFragment) fragmentManager.findFragmentById(R.id.mapFragment);
            // An existing fragment in the container, for example one restored after recreation, is
            // reused so that a second one is not added. commit is asynchronous, but the new
            // instance is kept in the field straight away, so it can be used at once.
            if (gaodeMapFragment == null) {
                gaodeMapFragment = new DroneMapFragment();
                fragmentManager.beginTransaction()
                        .add(R.id.mapFragment, gaodeMapFragment)
                        .commit();
            }
        } else {
            // Google地图
            googleMapFragment = (GoogleMapFragment) fragmentManager.findFragmentById(R.id.mapFragment);
            // Same reuse-or-add step as above for the other map type.
            if (googleMapFragment == null) {
                googleMapFragment = new GoogleMapFragment();
                fragmentManager.beginTransaction()
                        .add(R.id.mapFragment, googleMapFragment)
                        .commit();
            }
        }

        // 初始化飞行数据面板
        flightDataPresenter = new LeftToolsPanel(mainView);
        // The panel is registered with AgpsCallbackHolder before onPanelReady is called on it.
        AgpsCallbackHolder.setCallback(flightDataPresenter);
        flightDataPresenter.onPanelReady();

        // 初始化并启动播放控制器
        playbackController = new PlaybackController2();
        // The loading view and this listener are attached before load is called with the path, so
        // the results of loading, such as onStateChanged, reach this activity.
        playbackController.setLoadingView(loadingLayout);  // 设置加载布局
        playbackController.setListener(this);  // 设置回调
        playbackController.load(flightLogPath);  // 加载飞行日志
    }

    /**
     * 轨迹点数据更新回调
     * 更新地图上的飞机位置
     *
     * @param sportStateData 飞行状态数据
     */
    @Override
    public void onSportState(SportStatePlayback sportStateData) {
        // Each motion record updates the speed readout and moves the aircraft on whichever map
        // fragment the preference selected.
        playbackPanel.updateSpeedInfo(sportStateData);
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            gaodeMapFragment.updateAircraftPosition(sportStateData);
        } else {
            googleMapFragment.updateDroneLocation(sportStateData);
        }
    }

    /**
     * 中继心跳信息回调
     *
     * @param relayHeartInfo 中继心跳信息
     */
    @Override
    public void onRelayHeart(AutoRelayHeart relayHeartInfo) {
        playbackPanel.updateRelayHeart(relayHeartInfo);
    }

    /**
     * 初始化窗口属性
     */
    @Override
    protected void initWindow() {
        // Android accepts requestWindowFeature only before the content view is set, so it belongs
        // in window setup. Fullscreen and keep-screen-on keep the display awake for the whole
        // replay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // 设置全屏无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  // 设置全屏标志
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  // 保持屏幕常亮
        StatusBarUtils.applyStatusBarStyle(this);
    }

    /**
     * 摇杆模式变更回调
     *
     * @param rcMode 摇杆模式数据
     */
    @Override
    public void onRcMode(AckGetRcMode rcMode) {
        // The mode is stored as well as shown, because onModeState needs it to map the channels.
        rockerMode = rcMode.getMode();  // 获取当前模式
        updateRockerMode(rockerMode);  // 更新模式显示
    }

    /**
     * 播放数据加载结果回调
     *
     * @param totalDuration 总时长
     * @param ready         是否准备完成
     */
    @Override
    public void onStateChanged(int totalDuration, boolean ready) {
        // Loading is over whatever the ready value is, so the spinner is hidden in both cases. The
        // bar's maximum becomes totalDuration, which puts seek-bar progress in the same units that
        // formatTime uses for both time labels.
        playbackReady = ready;
        loadingLayout.setVisibility(View.GONE);  // 隐藏加载布局

        // 格式化总时长显示
        String totalTimeStr = TimeFormatter.getInstance().formatTime(totalDuration, true);
        totalTimeText.setText("/" + totalTimeStr);
        progressBar.setMax(totalDuration);  // 设置进度条最大值
    }

    /**
     * 重置面板、电池信息和遥控器模拟器
     */
    @Override
    public void onReset() {
        // Unlike onIdle, this calls showDisconnectedState and also resets the remote simulator.
        // Both methods zero the battery texts in the same way.
        playbackPanel.showDisconnectedState();
        temperatureText.setText("0\u00B0C");
        currentText.setText("0 A");
        voltageOneText.setText("0 V");
        voltageTwoText.setText("0 V");
        voltageThreeText.setText("0 V");
        voltageFourText.setText("0 V");
        remoteSimulator.reset();
    }

    /**
     * 电池数据回调
     *
     * @param batteryPlayback 电池Playback
     */
    @Override
    public void onBattery(BatteryPlayback batteryPlayback) {
        // The remaining percentage is saved for the low-battery comparison in onFlightState before
        // the top bar and the battery texts are refreshed.
        batteryThreshold = batteryPlayback.getRemainPercentage();
        playbackPanel.setFcBattery(batteryPlayback);
        showBatteryInfo(batteryPlayback);
    }

    /**
     * 信号数据回调
     *
     * @param signal 信号数据
     */
    @Override
    public void onSignal(SignalPlayback signal) {
        playbackPanel.updateSignal(signal);
    }

    /**
     * 地图数据回调
     *
     * @param mapInfo 地图数据
     */
    @Override
    public void onNoFlyZone(NoFlyZonePlayback mapInfo) {
        // The two map fragments take this record through differently named methods, chosen by the
        // same preference.
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            gaodeMapFragment.updateOverlay(mapInfo);
        } else {
            googleMapFragment.drawShapeForMode(mapInfo);
        }
    }

    /**
     * 避障模式回调
     *
     * @param ack 避障模式数据
     */
    @Override
    public void onAvoidingObstaclesMode(AckAvoidingObstaclesMode ack) {
        playbackPanel.updateLocation(ack);
    }

    /**
     * 遥控器状态回调
     * 解析状态标志位并按摇杆模式更新模拟器
     *
     * @param modeState 遥控器状态数据
     */
    @Override
    public void onModeState(ModeStateMessage modeState) {
        // For example, flags 0x13 (binary 10011) gives bit0 true, bit1 true and statusBit4Clear
        // false, because bit 4 is set.
        short flags = modeState.getSwitchState();
        statusFlags = flags;
        statusBit0Set = (flags & 1) == 1;
        statusBit1Set = (flags >> 1 & 1) == 1;
        statusBit4Clear = (flags >> 4 & 1) == 0;
        // The channel order depends on rockerMode: mode 1 passes 1,3,2,4, mode 2 passes 1,2,3,4,
        // and mode 3 or any other value, including the initial 0, passes 4,2,3,1.
        int mode = rockerMode;
        if (mode == 1) {
            remoteSimulator.setStickValues(modeState.getChannel1(), modeState.getChannel3(), modeState.getChannel2(), modeState.getChannel4(), statusBit0Set, statusBit1Set, statusBit4Clear);
        } else if (mode == 2) {
            remoteSimulator.setStickValues(modeState.getChannel1(), modeState.getChannel2(), modeState.getChannel3(), modeState.getChannel4(), statusBit0Set, statusBit1Set, statusBit4Clear);
        } else if (mode == 3) {
            remoteSimulator.setStickValues(modeState.getChannel4(), modeState.getChannel2(), modeState.getChannel3(), modeState.getChannel1(), statusBit0Set, statusBit1Set, statusBit4Clear);
        } else {
            remoteSimulator.setStickValues(modeState.getChannel4(), modeState.getChannel2(), modeState.getChannel3(), modeState.getChannel1(), statusBit0Set, statusBit1Set, statusBit4Clear);
        }
        updateRockerMode(rockerMode);
    }

    /**
     * 飞行状态数据更新回调
     *
     * @param playbackState 飞行状态Playback
     * @param down          链路状态数据
     */
    @Override
    public void onFlightState(FlightStatePlayback playbackState, LinkState down) {
        // 更新飞行状态面板
        playbackPanel.updateFlightStatus(playbackState, logStartBattery != 0 && logStartBattery >= batteryThreshold);
        // The link state drives the top bar's flight-event display and its control-mode display.
        // It is dereferenced without a check, so the controller must supply it.
        playbackPanel.onFlightEvent(down, playbackState);
        playbackPanel.onModeChanged(down.getLink().getCtrlModel());
        // 更新飞行数据面板
        flightDataPresenter.showStatus(playbackState);
    }

    /**
     * 保存用于电量判断的数值
     *
     * @param logHeader 数据
     */
    @Override
    public void onLowPowerOpt(LowPowerOptAck logHeader) {
        // A value of 0 means no threshold, which keeps the low-battery flag in onFlightState
        // false.
        logStartBattery = logHeader.getLowPowerValue();
    }

    /**
     * Activity销毁时的清理
     */
    @Override
    protected void onDestroy() {
        // The controller is stopped first. The left panel then gets refreshTools before release,
        // and the top bar is torn down last.
        super.onDestroy();
        playbackController.stop();  // 停止播放控制器
        flightDataPresenter.refreshTools();
        flightDataPresenter.release();
        playbackPanel.onDestroy();
    }

    /**
     * 初始化监听器
     */
    @Override
    public void initListeners() {
        // 播放/暂停按钮点击监听器
        playButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View v) {
                // Payback is the paused state set by the else branch, shown with the play icon. A
                // tap in that state rewinds to 0 if the position equals the bar's maximum,
                // switches to the stop icon, sets Stop and starts playing.
                if (playbackController.playState == PlaybackController2.PlayState.Payback) {
                    // 当前进度是最大值，重置到开始位置
                    if (playbackController.position == progressBar.getMax()) playbackController.position = 0;
                    setPlayButtonImage(R.drawable.x8_selector_flightlog_btn_stop);
                    playbackController.playState = PlaybackController2.PlayState.Stop;
                    playbackController.play();
                } else {
                    // Pausing stops the controller and sets Payback, so the next tap takes the
                    // resume branch.
                    playbackController.stop();
                    setPlayButtonImage(R.drawable.x8_selector_flightlog_btn_play);
                    playbackController.playState = PlaybackController2.PlayState.Payback;
                }
            }
        });

        // 遥控器状态图标点击监听器
        remoteStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is toggled from isShown, and the icon is swapped so it matches the
                // new state.
                if (remoteSimulator.isShown()) {
                    // 隐藏遥控器模拟器
                    setImageResource(remoteStatusIcon, R.drawable.play_back_remote_more_bg);
                    remoteSimulator.setVisibility(View.GONE);
                } else {
                    // 显示遥控器模拟器
                    setImageResource(remoteStatusIcon, R.drawable.x8_btn_playback_rc_end);
                    remoteSimulator.setVisibility(View.VISIBLE);
                }
            }
        });

        // GPS状态图标点击监听器（切换地图类型）
        gpsStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换地图类型
                int mapStatus;
                // The map type is toggled on the fragment the preference selected. The status it
                // returns chooses the icon: 1 gives one drawable, and anything else gives the end
                // variant.
                if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                    mapStatus = gaodeMapFragment.toggleMapType();
                } else {
                    mapStatus = googleMapFragment.toggleMapType();
                }
                setGpsStatusIcon(mapStatus);
            }
        });

        // 电池状态图标点击监听器
        batteryStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works the same way as the simulator toggle, for the battery panel.
                if (batteryPanel.isShown()) {
                    // 隐藏电池信息面板
                    setImageResource(batteryStatusIcon, R.drawable.play_back_battery_more_bg);
                    batteryPanel.setVisibility(View.GONE);
                } else {
                    // 显示电池信息面板
                    setImageResource(batteryStatusIcon, R.drawable.x8_btn_playback_battery_info_end);
                    batteryPanel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 窗口焦点变化回调
     * 处理沉浸式模式
     *
     * @param hasFocus 是否获得焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again whenever focus comes back, because the system bars can
        // reappear while the window is unfocused.
        if (hasFocus) {
            ScreenUtil.setImmersive(X8ProFlightPlaybackActivity.this);
        }
    }

    /**
     * 获取布局资源ID
     *
     * @return 布局资源ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.x8s21_activity_x8p_flightplayback;
    }

    /**
     * 错误代码回调
     *
     * @param errorCodes 错误代码列表
     */
    @Override
    public void onErrorCodes(List<X8ErrorCodeInfo> errorCodes) {
        // Error codes go straight to the left panel.
        flightDataPresenter.showErrorCodes(errorCodes);
    }

    /**
     * 重置电池信息（未连接状态）
     */
    @Override
    public void onIdle() {
        // Calls setUnconnectedState and zeros the battery texts, but leaves the remote simulator
        // as it is.
        playbackPanel.setUnconnectedState();
        temperatureText.setText("0\u00B0C");
        currentText.setText("0 A");
        voltageOneText.setText("0 V");
        voltageTwoText.setText("0 V");
        voltageThreeText.setText("0 V");
        voltageFourText.setText("0 V");
    }

    /**
     * Home点信息回调
     *
     * @param progressInfo Home点信息
     */
    @Override
    public void onHomeInfo(HomeInfoPlayback progressInfo) {
        // The home point goes to the active map fragment through that fragment's own method name.
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            gaodeMapFragment.updateHomePoint(progressInfo);
        } else {
            googleMapFragment.updateHomeLocation(progressInfo);
        }
    }

    /**
     * 播放进度更新回调
     *
     * @param progress 当前进度
     * @param finished 是否播放结束
     */
    @Override
    public void onFlagChanged(int progress, boolean finished) {
        // 更新进度条
        progressBar.setProgress(progress);

        // 更新进度文本
        String progressStr = TimeFormatter.getInstance().formatTime(progress, true);
        // The setProgress call above also fires onProgressChanged, which writes back the
        // controller position.
        progressText.setText(progressStr);

        // 如果播放结束，重置播放按钮状态
        if (finished) {
            // At the end the icon shows play, the trail list is emptied so the next replay starts
            // fresh, and the left panel is refreshed.
            setPlayButtonImage(R.drawable.x8_selector_flightlog_btn_play);
            // 清空轨迹点
            if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true))
                gaodeMapFragment.getTrackPoints().clear();
            else
                googleMapFragment.getTrackPoints().clear();
            flightDataPresenter.refreshTools();  // 重置左侧工具面板状态
        }
    }

    /**
     * GPS状态更新回调
     *
     * @param status GPS状态
     */
    @Override
    public void update(int status) {
        // The status from the listener reuses the same icon rule as a map-type tap.
        setGpsStatusIcon(status);
    }

    /**
     * 进度改变回调
     *
     * @param seekBar    进度条
     * @param progress   进度值
     * @param fromUser   是否用户操作
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for both user drags and programmatic setProgress calls, because fromUser is not
        // checked. Each call sets play mode 1 and maps progress to a controller position: for
        // example, progress 30 with step 4 gives position 120.
        playbackController.setPlayMode(1);
        // 更新播放进度
        playbackController.position = progress * playbackController.step;
    }

    /**
     * 开始拖动回调
     *
     * @param seekBar 进度条
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // 停止播放
        playbackController.stop();
    }

    /**
     * 停止拖动回调
     *
     * @param seekBar 进度条
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // prepare is called only when the state is Stop. The time label and the trail are then
        // rebuilt from the final bar position before playback resumes.
        if (playbackController.playState == PlaybackController2.PlayState.Stop) {
            playbackController.prepare();
        }

        // 更新进度文本和地图上的轨迹路径
        progressText.setText(TimeFormatter.getInstance().formatTime(seekBar.getProgress(), true));
        updateTrackPath(seekBar);

        // 开始播放
        playbackController.play();
    }

    /**
     * Activity恢复时的处理
     */
    @Override
    protected void onResume() {
        // Immersive mode is applied again each time the activity returns to the foreground.
        super.onResume();
        // 设置沉浸式模式
        ScreenUtil.setImmersive(this);
    }
}
