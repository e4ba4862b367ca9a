package app.ai.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ai.follow.GalbeVanPanel;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control.DeviceState;
import app.control2.ControlSender;
import app.control2.SdkCommandSender;
import app.format.UnitFormatter;
import app.map.MapType;
import app.midaro.ui.MapVideoController;
import app.ui.panel.LifecycleCallback;
import map.model.MapPoint;
import x8.model.GalbevanParams;

/**
 * Route settings page of the waypoint line, slid in by the line panel. It shows the route (point
 * count, length, flight time), takes the speed, the cycles and the end action, and on GO sends
 * the points and the settings to the drone and starts the line (its first pass goes into the line
 * library); the listener's onStart then switches the line panel to running, onPause closes the
 * page and onStop leaves the line. A back-and-forth cycle sends the points reversed on every other
 * pass (setRunning).
 */
public class LinePointPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /** Speeds in tenths of a metre per second. */
    private static final int MIN_SPEED = 10;
    private static final int MAX_SPEED = 100;
    private static final int MAX_CYCLES = 10;

    private View rootView;
    private View settingPage;
    private View infoPage;
    private TextView countText;
    private TextView distanceText;
    private TextView timeText;
    private TextView speedText;
    private SeekBar speedSeekBar;
    private TextView cycleText;
    private SeekBar cycleSeekBar;
    private RadioGroup cycleModeGroup;
    private RadioGroup endActionGroup;
    private TextView lineNameText;
    private View goView;

    private SdkCommandSender sdkSender;
    private ControlSender controlSender;
    private LifecycleCallback listener;
    private MapVideoController mapVideoController;
    private GalbevanParams params;
    private GalbeVanPanel linePanel;
    private GalbeVanPanel.RunMode runMode = GalbeVanPanel.RunMode.MAP;
    private final List<MapPoint> items = new ArrayList<>();
    private int selectedIndex;
    private boolean running;
    private boolean forward = true;

    public LinePointPanel(Activity activity, View parent, SdkCommandSender sdkSender) {
        this.sdkSender = sdkSender;
        rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_line_point_setting_layout, (ViewGroup) parent, true);
        settingPage = rootView.findViewById(R.id.ll_ai_line_setting_page);
        infoPage = rootView.findViewById(R.id.ll_ai_line_info_page);
        countText = rootView.findViewById(R.id.tv_ai_line_point_count);
        distanceText = rootView.findViewById(R.id.tv_ai_line_distance);
        timeText = rootView.findViewById(R.id.tv_ai_line_time);
        speedText = rootView.findViewById(R.id.tv_ai_line_speed_value);
        speedSeekBar = rootView.findViewById(R.id.sb_ai_line_speed);
        cycleText = rootView.findViewById(R.id.tv_ai_line_cycle_value);
        cycleSeekBar = rootView.findViewById(R.id.sb_ai_line_cycle);
        cycleModeGroup = rootView.findViewById(R.id.rg_ai_line_cycle_mode);
        endActionGroup = rootView.findViewById(R.id.rg_ai_line_end_action);
        lineNameText = rootView.findViewById(R.id.tv_ai_line_name);
        goView = rootView.findViewById(R.id.btn_ai_line_go);
        speedSeekBar.setMax(MAX_SPEED - MIN_SPEED);
        cycleSeekBar.setMax(MAX_CYCLES);
        speedSeekBar.setOnSeekBarChangeListener(this);
        cycleSeekBar.setOnSeekBarChangeListener(this);
        goView.setOnClickListener(this);
        rootView.findViewById(R.id.img_ai_line_setting_return).setOnClickListener(this);
        setSpeed(20);
        showCycles(0);
    }

    public void setSender(ControlSender controlSender) {
        this.controlSender = controlSender;
    }

    public void setItems(List<MapPoint> points) {
        items.clear();
        if (points != null) {
            items.addAll(points);
        }
        countText.setText(String.valueOf(items.size()));
    }

    public void bindScene(LifecycleCallback listener, ControlSender controlSender, MapVideoController mapVideoController,
                          GalbevanParams params, GalbeVanPanel linePanel) {
        this.listener = listener;
        this.controlSender = controlSender;
        this.mapVideoController = mapVideoController;
        this.params = params;
        this.linePanel = linePanel;
    }

    /**
     * Route summary: length in metres, flight time in seconds, the points in flying order.
     */
    public void refreshRange(int distance, float duration, List<MapPoint> points, GalbeVanPanel.RunMode runMode) {
        this.runMode = runMode;
        setItems(points);
        distanceText.setText(UnitFormatter.formatDistance(distance, 0));
        int seconds = Math.round(duration);
        timeText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
    }

    /**
     * Speed in tenths of a metre per second, kept within 1 to 10 m/s.
     */
    public void setSpeed(int speed) {
        int value = Math.max(MIN_SPEED, Math.min(MAX_SPEED, speed));
        speedSeekBar.setProgress(value - MIN_SPEED);
        speedText.setText(UnitFormatter.formatSpeed(value / 10.0f, 1, true));
    }

    public int getSpeed() {
        return speedSeekBar.getProgress() + MIN_SPEED;
    }

    /**
     * Page 0 is the route settings, page 1 the saved line's information.
     */
    public void setPage(int page) {
        settingPage.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
        infoPage.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * A line loaded from the library: its name, and its speed in m/s.
     */
    public void showPoint(X8GalbeVanPointInfo pointInfo) {
        if (pointInfo == null) {
            return;
        }
        lineNameText.setText(pointInfo.getName());
        setSpeed(Math.round(pointInfo.getSpeed() * 10));
    }

    public int getCount() {
        return items.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public boolean isVisible() {
        return rootView.getVisibility() == View.VISIBLE && settingPage.getVisibility() == View.VISIBLE;
    }

    public int getCycleCount() {
        return cycleSeekBar.getProgress();
    }

    /**
     * 0 starts every pass from the first point, 1 flies back and forth.
     */
    public int getCycleMode() {
        return cycleModeGroup.getCheckedRadioButtonId() == R.id.rb_ai_line_cycle_back ? 1 : 0;
    }

    /**
     * 0 hovers at the last point, 1 returns home.
     */
    public int getEndAction() {
        return endActionGroup.getCheckedRadioButtonId() == R.id.rb_ai_line_end_return ? 1 : 0;
    }

    private void showCycles(int cycles) {
        cycleText.setText(String.valueOf(cycles));
    }

    /**
     * Starts the next pass: forward sends the points in their order, otherwise reversed.
     */
    public void setRunning(boolean forward) {
        this.forward = forward;
        if (running) {
            sendLine();
        }
    }

    /**
     * The points in the order of this pass.
     */
    public List<MapPoint> getPassPoints() {
        List<MapPoint> points = new ArrayList<>(items);
        if (!forward) {
            Collections.reverse(points);
        }
        return points;
    }

    private void applyParams() {
        if (params != null) {
            params.setSpeed(getSpeed() / 10.0f);
            params.setEndAction(getEndAction());
        }
    }

    /**
     * Sends the points with the settings, then the start; the line runs only if both succeed.
     */
    private void sendLine() {
        applyParams();
        controlSender.setAiLinePoints(getPassPoints(), params, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    controlSender.startAiLine(new ResultCallback() {
                        @Override
                        public void onResult(CmdResult startResult, Object startData) {
                            if (startResult.isSuccess()) {
                                // The first pass of the line started: it goes into the line library.
                                if (!running) {
                                    saveFlownLine(getPassPoints(), params, runMode == GalbeVanPanel.RunMode.VEDIO);
                                }
                                running = true;
                                if (listener != null) {
                                    listener.onStart();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The flown line goes into the line library (unsaved until it is made a favourite there), named
     * by its flight time, its points in map coordinates under the current map kind (1 AMap, 0 the
     * others, as the line page loads them); its id is the "lineId" the line page records the reached
     * point against when the line ends.
     */
    private static void saveFlownLine(List<MapPoint> points, GalbevanParams line, boolean video) {
        X8GalbeVanPointInfo info = new X8GalbeVanPointInfo();
        info.setName(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        info.setMapType(DeviceState.getInstance().getDeviceInfo() == MapType.AMap ? 1 : 0);
        info.setType(line.getOrientation());
        info.setSpeed(line.getSpeed());
        info.setRunByMapOrVedio(video ? 1 : 0);
        info.setBreakpoint("0");
        List<X8GalbeVanPointLatlngInfo> rows = new ArrayList<>();
        for (MapPoint point : points) {
            X8GalbeVanPointLatlngInfo row = new X8GalbeVanPointLatlngInfo();
            row.setNumber(rows.size());
            row.setLatitude(point.latitude);
            row.setLongitude(point.longitude);
            row.setAltitude(point.altitude);
            row.setYaw(point.angle);
            row.setGimbalPitch(point.pointType);
            row.setPointActionCmd(point.action);
            row.setRoration(point.rotation);
            if (point.interestPoint != null) {
                row.setLatitudePOI(point.interestPoint.latitude);
                row.setLongitudePOI(point.interestPoint.longitude);
                row.setAltitudePOI(point.interestPoint.altitude);
            }
            rows.add(row);
        }
        SPStoreManager.getInstance().saveLong("lineId", X8GalbeVanPointInfoHelper.getIntance().addLineDatas(info, rows));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ai_line_go) {
            // A line needs at least two points.
            if (items.size() >= 2) {
                running = false;
                sendLine();
            }
        } else if (id == R.id.img_ai_line_setting_return) {
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == speedSeekBar) {
            speedText.setText(UnitFormatter.formatSpeed((progress + MIN_SPEED) / 10.0f, 1, true));
        } else if (seekBar == cycleSeekBar) {
            showCycles(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
