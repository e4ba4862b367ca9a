/*
 * Collects the settings for a screw flight: turn direction tab, maximum distance bar and
 * auto-return switch, while showing height and distance. Each change is passed to
 * OrbitController.updateScrew for a preview. Pressing OK runs a chain in which each step starts
 * only after the previous one succeeds: roll angle, then screw parameters, then startScrew, then
 * the listener's onStop. bindData must run before any callback, because it supplies the
 * controller, sender and listener and sets the bar range.
 */
package app.ai.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.X8PlusMinusSeekBar2;
import com.briritor.app.x8d.widget.X8TabHost;
import com.briritor.widget.SwitchButton;

import app.ui.panel.LifecycleCallback;

import app.control2.ControlSender;

import app.ack.AckEmpty;
import app.ack.FlightStatus;
import app.ack.ScrewParamAck;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import app.format.UnitFormatter;

import app.core2.DroneHub;

import ai.follow.OrbitController;

public class ScrewNextPanel
        implements View.OnClickListener,
        X8TabHost.OnSelectListener,
        X8PlusMinusSeekBar2.ValueChangeListener {
    private ControlSender commander;
    private View rootView;
    private TextView heightText;
    private TextView distanceText;
    private float currentHeight;
    private TextView tipText;
    private TextView maxDistanceText;
    private X8PlusMinusSeekBar2 maxDistanceSeekBar;
    private SwitchButton autoReturnSwitch;
    /**
     * Radius in metres, set by bindData and later by onDistanceChanged; sendOrbitCommand derives
     * the circle period from it.
     */
    private float baseDistance;
    /**
     * Radius given to bindData; unlike baseDistance it is never updated, and it only decides the
     * distance text colour.
     */
    private float originDistance;
    private View okView;
    private LifecycleCallback listener;
    private X8TabHost rotateTab;
    /**
     * Set when the aircraft position changes, so onStatusChanged recomputes distance only after
     * movement.
     */
    private boolean dirty;
    /**
     * Last position seen; both start at 0.0, so the first non-zero position counts as a move.
     */
    private double lastX;
    private double lastY;
    private double trackedX;
    private double trackedY;
    private OrbitController controller;

    public ScrewNextPanel(Activity activity, View parent) {
        rootView =
                activity
                        .getLayoutInflater()
                        .inflate(R.layout.x8d_ai_screw_next_layout, (ViewGroup) parent, true);
        bindViews(rootView);
        bindListeners();
    }

    /**
     * Example: radius 20 m gives a 125.7 m perimeter, 13 after dividing by 10, raised to 50;
     * radius 200 m gives 126; radius 300 m gives 189, cut to 180.
     */
    private void sendOrbitCommand() {
        ScrewParamAck params = new ScrewParamAck();
        // Bar value in metres, sent in tenths: 35 becomes 350.
        params.setDistance(maxDistanceSeekBar.getProgress() * 10);
        // 一圈的周长是两个pi乘以半径，速度限制在50到180之间
        double perimeter = baseDistance * 2.0f * Math.PI;
        int value = (int) Math.round(perimeter / 10.0);
        if (value < 50) value = 50;
        else if (value > 180) value = 180;
        params.setCiclePeriod(value);
        // Auto-return is sent as 1 or 0, and vertical speed is fixed at 3.
        params.setRthToStart(autoReturnSwitch.getToggleOn() ? 1 : 0);
        params.setVertSpeed(3);
        commander.sendScrewParam(
                params,
                new ResultCallback<AckEmpty>() {
                    @Override
                    public void onResult(CmdResult result, AckEmpty data) {
                        if (result.isSuccess()) {
                            finishCommand();
                        }
                    }
                });
    }

    /**
     * Any tab change re-sends the full preview; the first argument is true only for tab 0.
     */
    @Override
    public void onSelect(int select, String text, int lastIndex) {
        controller.updateScrew(
                rotateTab.getSelectIndex() == 0,
                baseDistance,
                maxDistanceSeekBar.getProgress(),
                autoReturnSwitch.getToggleOn());
    }

    @Override
    public void onStartTracking(int id, int progress) {
    }

    @Override
    public void onValueTracking(int id, int progress) {
        // While dragging, only the label changes; the preview waits for onValueChanged.
        if (id == R.id.sb_max_distance) {
            maxDistanceText.setText(UnitFormatter.formatHeight(progress, 1, false));
        }
    }

    @Override
    public void onValueChanged(int id, String unit, int progress) {
        controller.updateScrew(
                rotateTab.getSelectIndex() == 0,
                baseDistance,
                maxDistanceSeekBar.getProgress(),
                autoReturnSwitch.getToggleOn());
    }

    public void bindListeners() {
        okView.setOnClickListener(this);
        okView.setOnClickListener(this);
        // The preview and the switch are both set to the inverse of isChecked, which keeps the two
        // in step.
        autoReturnSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View v, boolean isChecked) {
                controller.updateScrew(
                        rotateTab.getSelectIndex() == 0,
                        baseDistance,
                        maxDistanceSeekBar.getProgress(),
                        !isChecked);
                autoReturnSwitch.setSwitchState(!isChecked);
            }
        });
    }

    public void bindViews(View parent) {
        heightText = (TextView) parent.findViewById(R.id.tv_height_value);
        distanceText = (TextView) parent.findViewById(R.id.tv_distance_value);
        tipText = (TextView) parent.findViewById(R.id.tv_tip);
        maxDistanceText = (TextView) parent.findViewById(R.id.tv_max_distance_value);
        maxDistanceSeekBar =
                (X8PlusMinusSeekBar2) parent.findViewById(R.id.sb_max_distance);
        autoReturnSwitch = (SwitchButton) parent.findViewById(R.id.sb_ai_auto_return);
        okView = (View) parent.findViewById(R.id.btn_ai_ok);
        String tip = parent.getContext().getString(R.string.x8_ai_fly_screw_tip4);
        String min = UnitFormatter.formatHeight(3.0f, 1, false);
        String height = UnitFormatter.formatHeight(5.0f, 1, false);
        String max = UnitFormatter.formatHeight(200.0f, 1, false);
        // The tip string takes three heights: 3, 5 and 200, formatted in display units.
        tip = String.format(tip, min, height, max);
        tipText.setText(tip);
        rotateTab = (X8TabHost) parent.findViewById(R.id.x8_ai_screw_rorate);
        this.maxDistanceSeekBar.setListener(this);
        rotateTab.setOnSelectListener(this);
    }

    public void bindData(LifecycleCallback listener, ControlSender commander, OrbitController controller, float baseDistance, float currentHeight
    ) {
        this.controller = controller;
        this.listener = listener;
        // 启动时设置最大值，默认在基准值的基础上再多飞行10米，最大不超过199米
        int extendedDistance = (int) (baseDistance + 10);
        // Example: base 25.6 gives 35; base 195 gives 205, capped at 199.
        int maxValue = extendedDistance < 199 ? extendedDistance : 199;
        this.maxDistanceText.setText(UnitFormatter.formatHeight(maxValue, 1, false));
        this.distanceText.setText(UnitFormatter.formatHeight(baseDistance, 1, false));
        this.heightText.setText(UnitFormatter.formatHeight(currentHeight, 1, false));
        int baseDistanceRound = (int) baseDistance;
        // The range is set before setProgress so maxValue stays inside it; the lower end is the
        // truncated radius.
        maxDistanceSeekBar.setRange(baseDistanceRound, 199);
        this.currentHeight = currentHeight;
        this.commander = commander;
        this.baseDistance = baseDistance;
        this.originDistance = baseDistance;
        this.maxDistanceSeekBar.setProgress(maxValue);
        // A height below 5 m, or an original distance below 5 m, is shown in a colour other than
        // white.
        if (currentHeight < 5.0f) {
            this.heightText.setTextColor(rootView.getContext().getResources().getColor(R.color.x8_ai_line_runing));
        } else {
            this.heightText.setTextColor(rootView.getContext().getResources().getColor(R.color.white_100));
        }
        if (originDistance < 5.0f) {
            this.distanceText.setTextColor(rootView.getContext().getResources().getColor(R.color.x8_ai_line_runing));
        } else {
            this.distanceText.setTextColor(rootView.getContext().getResources().getColor(R.color.white_100));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Pushes the final settings to the preview before the command chain starts.
        if (id == R.id.btn_ai_ok) {
            controller.updateScrew(
                    rotateTab.getSelectIndex() == 0,
                    baseDistance,
                    maxDistanceSeekBar.getProgress(),
                    autoReturnSwitch.getToggleOn());
            adjustAndSend();
        }
    }

    /**
     * Tab 0 maps to 30 degrees, tab 1 to -30, and any other index to 30; the orbit parameters are
     * sent only if the roll angle is accepted.
     */
    public void adjustAndSend() {
        int rollDegrees = 0;
        if (rotateTab.getSelectIndex() == 0) {
            rollDegrees = 30;
        } else if (rotateTab.getSelectIndex() == 1) {
            rollDegrees = -30;
        } else {
            rollDegrees = 30;
        }
        commander.setRollAngle(
                rollDegrees,
                new ResultCallback() {
                    @Override
                    public void onResult(CmdResult result, Object data) {
                        if (result.isSuccess()) {
                            sendOrbitCommand();
                        }
                    }
                });
    }

    /**
     * Height text updates on every status; distance, bar range and colours update only after the
     * position has moved and a controller is set.
     */
    public void onStatusChanged(FlightStatus status) {
        currentHeight = status.getHeight();
        heightText.setText(UnitFormatter.formatHeight(currentHeight, 1, false));
        trackedX = DroneHub.getInstance().getAircraft().getPositionX();
        trackedY = DroneHub.getInstance().getAircraft().getPositionY();
        if (lastX != trackedX || lastY != trackedY) {
            lastY = trackedY;
            lastX = trackedX;
            dirty = true;
        }
        if (controller != null && dirty) {
            dirty = false;
            float currentDistance = controller.getCurrentDistance();
            int roundedDistance = Math.round(currentDistance);
            String distanceValue = UnitFormatter.formatHeight(currentDistance, 1, false);
            distanceText.setText(distanceValue);
            // The lower bound follows the current distance, so the bar cannot go below where the
            // aircraft already is.
            maxDistanceSeekBar.setRange(roundedDistance, 199);
            // 如果当前的飞行距离不小于seekbar的值
            if (currentDistance >= maxDistanceSeekBar.getProgress()) {
                // Example: distance 42.3 m with the bar at 40 sets the label to 52.3 and the bar
                // to 52.
                maxDistanceText.setText(
                        UnitFormatter.formatHeight(
                                currentDistance + 10.0f,
                                1,
                                false));
                maxDistanceSeekBar.setProgress((int) (currentDistance + 10));
            }
            if (currentHeight >= 5.0f && 5 < roundedDistance) {
                if (baseDistance <= roundedDistance && roundedDistance < 200) {
                    if (baseDistance > maxDistanceSeekBar.getProgress()) {
                    }
                }
            }

            // This check uses 3 m, while bindData colours any height below 5 m.
            if (currentHeight < 3.0f) {
                // 因为高度过低，不足以飞行
                heightText.setTextColor(rootView.getContext().getResources().getColor(R.color.x8_ai_line_runing));
            } else {
                heightText.setTextColor(rootView.getContext().getResources().getColor(R.color.white_100));
            }
            // The colour still follows originDistance from bindData, not the current distance.
            if (originDistance < 5.0f) {
                distanceText.setTextColor(rootView.getContext().getResources().getColor(R.color.x8_ai_line_runing));
            } else {
                distanceText.setTextColor(rootView.getContext().getResources().getColor(R.color.white_100));
            }
        }
    }

    /**
     * Stores the new radius and refreshes the preview; the max passed is the bar value.
     */
    public void onDistanceChanged(float distance) {
        // originDistance keeps its bindData value, so this update does not change the distance
        // colour.
        this.baseDistance = distance;

        controller.updateScrew(
                rotateTab.getSelectIndex() == 0,
                baseDistance,
                maxDistanceSeekBar.getProgress(),
                autoReturnSwitch.getToggleOn());
    }

    /**
     * Last step of the OK chain; onStop is called only if the start succeeds, so on failure the
     * listener is not told.
     */
    public void finishCommand() {
        commander.startScrew(
                new ResultCallback() {
                    @Override
                    public void onResult(CmdResult result, Object data) {

                        if (result.isSuccess()) {
                            listener.onStop();
                        }
                    }
                });
    }
}
