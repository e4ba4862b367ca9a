/*
 * Drives the second step of screw setup. It shows the current height and distance and lets the
 * user pick a max distance on a plus-minus bar, a rotation direction tab and an auto-return
 * switch; every change is copied into the shared MissionParams through updateParams. setData must
 * run first, since it supplies the callback, sender, params and starting values. Pressing OK runs
 * a chain: setRollAngle, then sendScrewParam, then startScrew, then the callback's onSecond. Each
 * step starts only if the previous one succeeded. onStatusUpdate refreshes the height and, when
 * the home position changes, refits the bar to the saved distance.
 */
package ai.mode.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8d.widget.X8PlusMinusSeekBar2;
import com.briritor.app.x8p.widget.X8TabHost;
import com.briritor.widget.SwitchButton;

import app.ack.AckEmpty;
import app.ack.FlightStatus;
import app.ack.ScrewParamAck;
import app.ai.panel2.MissionParams;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.TripleActionCallback;
import app.control2.ControlSender;
import app.core2.DroneHub;
import app.format.UnitFormatter;

public class ScrewNextPanel implements View.OnClickListener, X8TabHost.TabSelectListener, X8PlusMinusSeekBar2.ValueChangeListener {
    private final View rootView;
    private MissionParams missionParams;
    private ControlSender controlSender;
    /**
     * currentHeight is refreshed by onStatusUpdate. distance is the working value changed by
     * onDistanceChanged, while initialDistance keeps the setData value and drives the distance
     * colour.
     */
    private float currentHeight;
    private float distance;
    private float initialDistance;
    private TextView heightText;
    private TextView distanceText;
    private TextView tipText;
    private TextView maxDistanceText;
    private X8PlusMinusSeekBar2 maxDistanceBar;
    private SwitchButton autoReturnSwitch;
    private View okButton;
    private X8TabHost rotateTabHost;
    private TripleActionCallback panelCallback;
    private double homeLatitude;
    private double homeLongitude;
    /**
     * Home position seen at the previous status update. Both start at 0.0, so the first status
     * with a non-zero home counts as a change.
     */
    private double lastHomeLatitude;
    private double lastHomeLongitude;
    private boolean homeChanged;

    public ScrewNextPanel(Activity activity, View parent) {
        this.rootView = activity.getLayoutInflater().inflate(R.layout.x8s21_ai_screw_next_layout, (ViewGroup) parent, true);
        bindViews(this.rootView);
        bindListeners();
    }

    private void applyScrewParams() {
        ScrewParamAck params = new ScrewParamAck();
        // The bar progress is sent scaled by 10, e.g. 60 becomes 600.
        params.setDistance(this.maxDistanceBar.getProgress() * 10);
        // Derived from the circle's circumference and kept between 50 and 180
        double circumference = ((double) (this.distance * 2.0f)) * Math.PI / 10.0d;
        // Distance 20 gives 40π / 10 ≈ 12.6, rounded to 13 and raised to 50. Distance 100 gives ≈
        // 62.8, rounded to 63. Distance 300 gives ≈ 188.5, rounded to 188 and lowered to 180.
        int angle = ((int) Math.round(circumference)) >= 50 ? ((int) Math.round(circumference)) > 180 ? 180 : (int) Math.round(circumference) : 50;
        params.setCiclePeriod(angle);
        // Auto-return on sends 1 and off sends 0. Vertical speed is fixed at 3.
        params.setRthToStart(this.autoReturnSwitch.getToggleOn() ? 1 : 0);
        params.setVertSpeed(3);
        // Second command of the OK chain; startScrew runs only if these parameters are accepted.
        this.controlSender.sendScrewParam(params, new ResultCallback<AckEmpty>() {
            @Override
            public void onResult(CmdResult result, AckEmpty data) {
                if (result.isSuccess()) {
                    ScrewNextPanel.this.startScrew();
                }
            }
        });
    }

    @Override
    public void onSelect(int index, String text, int lastIndex) {
        // The arguments are not used. The direction is read back from the tab host, with tab 0
        // stored as true.
        this.missionParams.updateParams(this.rotateTabHost.getSelectIndex() == 0, this.distance, this.maxDistanceBar.getProgress(), this.autoReturnSwitch.getToggleOn());
    }

    @Override
    public void onStartTracking(int viewId, int progress) {
    }

    /**
     * Only the label follows the drag. The value is stored in onValueChanged.
     */
    @Override
    public void onValueTracking(int viewId, int progress) {
        if (viewId == R.id.sb_max_distance) {
            this.maxDistanceText.setText(UnitFormatter.formatHeight(progress, 1, false));
        }
    }

    @Override
    public void onValueChanged(int viewId, String unit, int progress) {
        // Runs once the bar value settles. The max distance is read from the bar itself rather
        // than from the progress argument.
        this.missionParams.updateParams(this.rotateTabHost.getSelectIndex() == 0, this.distance, this.maxDistanceBar.getProgress(), this.autoReturnSwitch.getToggleOn());
    }

    public void bindListeners() {
        this.okButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.autoReturnSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View view, boolean toggleOn) {
                // Both the stored flag and the switch are set to the opposite of the toggleOn
                // value the switch reports.
                ScrewNextPanel.this.missionParams.updateParams(ScrewNextPanel.this.rotateTabHost.getSelectIndex() == 0, ScrewNextPanel.this.distance, ScrewNextPanel.this.maxDistanceBar.getProgress(), !toggleOn);
                ScrewNextPanel.this.autoReturnSwitch.setSwitchState(!toggleOn);
            }
        });
    }

    public void bindViews(View view) {
        this.heightText = (TextView) view.findViewById(R.id.tv_height_value);
        this.distanceText = (TextView) view.findViewById(R.id.tv_distance_value);
        this.tipText = (TextView) view.findViewById(R.id.tv_tip);
        this.maxDistanceText = (TextView) view.findViewById(R.id.tv_max_distance_value);
        this.maxDistanceBar = (X8PlusMinusSeekBar2) view.findViewById(R.id.sb_max_distance);
        this.autoReturnSwitch = (SwitchButton) view.findViewById(R.id.sb_ai_auto_return);
        this.okButton = view.findViewById(R.id.btn_ai_ok);
        String tipFormat = view.getContext().getString(R.string.x8_ai_fly_screw_tip4);
        // Three fixed heights, 3, 5 and 200, are formatted into the tip string in that order.
        Object[] values = new Object[]{UnitFormatter.formatHeight(3.0f, 1, false), UnitFormatter.formatHeight(5.0f, 1, false), UnitFormatter.formatHeight(200.0f, 1, false)};
        this.tipText.setText(String.format(tipFormat, values));
        this.rotateTabHost = (X8TabHost) view.findViewById(R.id.x8_ai_screw_rorate);
        this.maxDistanceBar.setListener(this);
        this.rotateTabHost.setOnSelectListener(this);
    }

    public void setData(TripleActionCallback listener, ControlSender controlSender, MissionParams data, float distance, float height) {
        this.missionParams = data;
        this.panelCallback = listener;
        // The bar starts 10 above the distance, capped at 199, so distance 50 starts at 60 and
        // distance 195 at 199. Its range runs from the truncated distance to 199.
        int maxProgress = Math.min((int) (distance + 10.0f), 199);
        this.maxDistanceText.setText(UnitFormatter.formatHeight(maxProgress, 1, false));
        this.distanceText.setText(UnitFormatter.formatHeight(distance, 1, false));
        this.heightText.setText(UnitFormatter.formatHeight(height, 1, false));
        this.maxDistanceBar.setRange((int) distance, 199);
        this.currentHeight = height;
        this.controlSender = controlSender;
        this.distance = distance;
        this.initialDistance = distance;
        this.maxDistanceBar.setProgress(maxProgress);
        // A height or distance below 5 is coloured with x8_ai_line_runing; otherwise white_100 is
        // used.
        if (height < 5.0f) {
            this.heightText.setTextColor(this.rootView.getContext().getResources().getColor(R.color.x8_ai_line_runing));
        } else {
            this.heightText.setTextColor(this.rootView.getContext().getResources().getColor(R.color.white_100));
        }
        if (this.initialDistance < 5.0f) {
            this.distanceText.setTextColor(this.rootView.getContext().getResources().getColor(R.color.x8_ai_line_runing));
        } else {
            this.distanceText.setTextColor(this.rootView.getContext().getResources().getColor(R.color.white_100));
        }
    }

    @Override
    public void onClick(View v) {
        // The current choices are saved before the command chain starts.
        if (v.getId() == R.id.btn_ai_ok) {
            this.missionParams.updateParams(this.rotateTabHost.getSelectIndex() == 0, this.distance, this.maxDistanceBar.getProgress(), this.autoReturnSwitch.getToggleOn());
            sendRotateDirection();
        }
    }

    public void sendRotateDirection() {
        // Tab 0 sends 30, tab 1 sends -30 and any other index sends 30. applyScrewParams runs only
        // on success.
        this.controlSender.setRollAngle(this.rotateTabHost.getSelectIndex() == 0 ? 30 : this.rotateTabHost.getSelectIndex() == 1 ? -30 : 30, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    ScrewNextPanel.this.applyScrewParams();
                }
            }
        });
    }

    public void onStatusUpdate(FlightStatus status) {
        this.currentHeight = status.getHeight();
        this.heightText.setText(UnitFormatter.formatHeight(this.currentHeight, 1, false));
        this.homeLatitude = DroneHub.getInstance().getAircraft().getHomeLatitude();
        this.homeLongitude = DroneHub.getInstance().getAircraft().getHomeLongitude();
        // Only a change in home position refits the bar below. The height label is refreshed on
        // every update.
        if (!(this.lastHomeLatitude == this.homeLatitude && this.lastHomeLongitude == this.homeLongitude)) {
            this.lastHomeLongitude = this.homeLongitude;
            this.lastHomeLatitude = this.homeLatitude;
            this.homeChanged = true;
        }
        if (this.missionParams != null && this.homeChanged) {
            this.homeChanged = false;
            // The saved distance from MissionParams becomes the lower end of the range. If it
            // reaches the current progress, the bar moves to 10 above it, e.g. saved 80 with
            // progress 60 moves to 90.
            float savedDistance = this.missionParams.getSavedDistance();
            int roundedDistance = Math.round(savedDistance);
            this.distanceText.setText(UnitFormatter.formatHeight(savedDistance, 1, false));
            this.maxDistanceBar.setRange(roundedDistance, 199);
            if (savedDistance >= this.maxDistanceBar.getProgress()) {
                this.maxDistanceText.setText(UnitFormatter.formatHeight(savedDistance + 10.0f, 1, false));
                this.maxDistanceBar.setProgress((int) (savedDistance + 10.0f));
            }
            if (this.currentHeight >= 5.0f) {
                int minDistance = 5;
                if (minDistance < roundedDistance && this.distance <= roundedDistance && roundedDistance < 200 && this.distance < this.maxDistanceBar.getProgress()) {
                    // No action is taken in this case.
                }
            }
            // Height below 3 is coloured with x8_ai_line_runing. The distance colour still depends
            // on initialDistance from setData.
            if (this.currentHeight < 3.0f) {
                this.heightText.setTextColor(this.rootView.getContext().getResources().getColor(R.color.x8_ai_line_runing));
            } else {
                this.heightText.setTextColor(this.rootView.getContext().getResources().getColor(R.color.white_100));
            }
            if (this.initialDistance < 5.0f) {
                this.distanceText.setTextColor(this.rootView.getContext().getResources().getColor(R.color.x8_ai_line_runing));
            } else {
                this.distanceText.setTextColor(this.rootView.getContext().getResources().getColor(R.color.white_100));
            }
        }
    }

    /**
     * The max-distance argument is the bar progress, as at every other call.
     */
    public void onDistanceChanged(float distance) {
        // Kept so that later updateParams calls from clicks, tabs and the switch carry this
        // distance.
        this.distance = distance;
        this.missionParams.updateParams(this.rotateTabHost.getSelectIndex() == 0, distance, this.maxDistanceBar.getProgress(), this.autoReturnSwitch.getToggleOn());
    }

    public void startScrew() {
        // Last command of the OK chain; onSecond is called only when the start command succeeds.
        this.controlSender.startScrew(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    ScrewNextPanel.this.panelCallback.onSecond();
                }
            }
        });
    }
}
