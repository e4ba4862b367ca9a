/*
 * Shows a confirmation panel for flying to a picked map point. The user sets a speed on a seek
 * bar, sees an estimated flight time, and then confirms. setControllers and setPointData must run
 * before any click or speed change: clicks use the sender and callback, and the time estimate uses
 * the point's distance and the altitudes. Confirming sends a movement command. Only if it succeeds
 * is fly-to-start sent, and only if that succeeds is the callback's onSecond called. The back icon
 * calls onFirst.
 */
package ai.mode.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8p.R;

import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.TripleActionCallback;
import app.control2.ControlSender;
import app.core2.DroneHub;
import app.format.UnitFormatter;
import map.model.MapPoint;

public class PointToPointExecutePanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private Button confirmButton;
    private View rootView;
    private TextView distanceText;
    private TextView timeText;
    private TextView speedText;
    private View minusButton;
    private SeekBar speedSeekBar;
    private View plusButton;
    private ImageView heightIcon;
    private MapPoint pointData;
    private ControlSender missionSender;
    private TripleActionCallback panelCallback;

    /**
     * Speed range and start value. Seek bar progress is (speed - minSpeed) × 10, so with these
     * values it runs from 0 to 90 and starts at 10.
     */
    private float minSpeed = 1.0f;
    private float maxSpeed = 10.0f;
    private float defaultSpeed = 2.0f;

    // The seek bar moves in steps of 0.1 m/s between the minimum and maximum speed
    private int maxProgress = (int) ((this.maxSpeed - this.minSpeed) * 10.0f);
    private float targetAltitude;
    /**
     * Aircraft height is read once, in setPointData. Later height changes do not refresh the time
     * estimate.
     */
    private float currentAltitude;
    /**
     * Horizontal distance to the point. It is shown in distanceText, divides the height difference
     * for the angle, and is set only through setDistance.
     */
    private int mission_distance = 0;

    public PointToPointExecutePanel(Activity activity, View parent) {
        // With attachToRoot true, inflate returns parent itself, so rootView is the parent and
        // bindViews searches the whole parent view.
        this.rootView = activity.getLayoutInflater().inflate(R.layout.x8s21_ai_point_to_point__excute_confirm_layout, (ViewGroup) parent, true);
        bindViews(this.rootView);
        bindClickListeners();
    }

    /**
     * The speed is offset by minSpeed and scaled by 10, e.g. 2.0 gives progress 10.
     */
    private void setSpeedProgress(float speed) {
        this.speedSeekBar.setProgress((int) ((speed - this.minSpeed) * 10.0f));
    }

    public void bindClickListeners() {
        this.heightIcon.setOnClickListener(this);
        this.distanceText.setOnClickListener(this);
        this.timeText.setOnClickListener(this);
        this.speedText.setOnClickListener(this);
        this.minusButton.setOnClickListener(this);
        this.speedSeekBar.setOnSeekBarChangeListener(this);
        this.plusButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
    }

    public void bindViews(View view) {
        this.heightIcon = (ImageView) view.findViewById(R.id.img_ai_follow_return);
        this.distanceText = (TextView) view.findViewById(R.id.tv_ai_follow_distance);
        this.timeText = (TextView) view.findViewById(R.id.tv_ai_follow_time);
        this.speedText = (TextView) view.findViewById(R.id.tv_ai_follow_speed);
        this.minusButton = view.findViewById(R.id.rl_minus);
        this.speedSeekBar = (SeekBar) view.findViewById(R.id.sb_value);
        this.plusButton = view.findViewById(R.id.rl_plus);
        this.confirmButton = (Button) view.findViewById(R.id.btn_ai_follow_confirm_ok);
        // The maximum is set before any setProgress call, so the default-speed progress of 10
        // already fits the range.
        this.speedSeekBar.setMax(this.maxProgress);
    }

    /**
     * Altitude is sent in tenths, e.g. 25.7 becomes 257. Speed is sent in
     * tenths, e.g. progress 20 gives (1 + 2.0) × 10 = 30.
     */
    public void confirmExecute() {
        int altitudeval = (int) (this.pointData.altitude * 10);
        int speedval = (int) ((this.minSpeed + this.speedSeekBar.getProgress() / 10.0f) * 10.0f);
        // Longitude goes before latitude. The callback moves on to the second command only on
        // success; a failed result ends the flow with no further action.
        this.missionSender.sendMovement(this.pointData.longitude, this.pointData.latitude, altitudeval, speedval, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    PointToPointExecutePanel.this.notifyExecuted();
                }
            }
        });
    }

    public void setDistance(int distance) {
        this.mission_distance = distance;
        // The distance is shown through UnitFormatter.formatHeight with zero decimals.
        this.distanceText.setText(UnitFormatter.formatHeight(distance, 0, true));
    }

    public void setControllers(TripleActionCallback panelCallback, ControlSender missionSender) {
        this.panelCallback = panelCallback;
        this.missionSender = missionSender;
    }

    public void setPointData(MapPoint point) {
        this.pointData = point;
        // The point's distance is rounded to a whole number before it is stored, e.g. 123.6
        // becomes 124.
        setDistance(Math.round(this.pointData.distance));
        this.targetAltitude = this.pointData.altitude;
        this.currentAltitude = DroneHub.getInstance().getAircraft().getHeight();
        // SeekBar only notifies its listener when the value actually changes. The explicit
        // updateSpeedLabel below therefore still refreshes the labels when the bar already sat at
        // the default.
        setSpeedProgress(this.defaultSpeed);
        updateSpeedLabel();
    }

    public void updateSpeedLabel() {
        float speed = this.minSpeed + this.speedSeekBar.getProgress() / 10.0f;
        int mode = 1;
        String speedLabel = UnitFormatter.formatSpeed(speed, 1, true);
        float heightDiff = 0.0f;
        // mode 1 marks climbing or level flight and mode 0 marks descending. heightDiff holds the
        // absolute difference in both cases.
        if (this.targetAltitude - this.currentAltitude >= 0.0f) {
            heightDiff = this.targetAltitude - this.currentAltitude;
            mode = 1;
        } else {
            heightDiff = this.currentAltitude - this.targetAltitude;
            mode = 0;
        }
        // Split the speed into horizontal and vertical parts; climbing is capped at 4, descending at 3
        double angle = Math.toRadians((float) Math.toDegrees(Math.atan(heightDiff / this.mission_distance)));
        float horizontalSpeed = ((float) Math.cos(angle)) * speed;
        float verticalSpeed = ((float) Math.sin(angle)) * speed;
        if (mode != 1) {
            if (verticalSpeed > 3.0f) {
                verticalSpeed = 3.0f;
            }
        } else if (verticalSpeed > 4.0f) {
            verticalSpeed = 4.0f;
        }
        // Before the cap both times match up to rounding, since each equals the straight path over
        // the speed. Only a capped vertical speed makes timez longer. Example: distance 10, climb
        // 40, speed 10 gives angle atan(4). Vertical 9.70 is capped to 4, giving 10 s, while
        // horizontal 10 / 2.43 gives 4 s, so "10S" is shown.
        int timez = Math.round(heightDiff / verticalSpeed);
        int timexy = Math.round(this.mission_distance / horizontalSpeed);
        if (timez > timexy) {
            timexy = timez;
        }
        this.speedText.setText(speedLabel);
        // The longer of the two times is shown, followed by "S".
        this.timeText.setText(timexy + "S");
    }

    public void notifyExecuted() {
        // Reached only from confirmExecute, after the movement command has succeeded.
        this.missionSender.sendFlyToStart(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    PointToPointExecutePanel.this.panelCallback.onSecond();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Plus and minus move the bar by 10 progress, that is 1.0 of speed. SeekBar.setProgress
        // clamps to 0..max, so minus from 5 gives 0 and plus from 85 gives 90.
        if (id == R.id.rl_minus) {
            if (this.speedSeekBar.getProgress() != 0) {
                this.speedSeekBar.setProgress(this.speedSeekBar.getProgress() - 10);
            }
        } else if (id == R.id.rl_plus) {
            if (this.speedSeekBar.getProgress() != this.maxProgress) {
                this.speedSeekBar.setProgress(this.speedSeekBar.getProgress() + 10);
            }
        } else if (id == R.id.img_ai_follow_return) {
            this.panelCallback.onFirst();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            confirmExecute();
        }
    }

    /**
     * Repeats the updateSpeedLabel estimate using the reported progress. It runs for user drags,
     * plus and minus clicks, and setSpeedProgress alike, so the labels follow every change.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float speed = this.minSpeed + progress / 10.0f;
        int mode = 1;
        String speedLabel = UnitFormatter.formatSpeed(speed, 1, true);
        float heightDiff = 0.0f;
        if (this.targetAltitude - this.currentAltitude >= 0.0f) {
            heightDiff = this.targetAltitude - this.currentAltitude;
            mode = 1;
        } else {
            heightDiff = this.currentAltitude - this.targetAltitude;
            mode = 0;
        }
        double angle = Math.toRadians((float) Math.toDegrees(Math.atan(heightDiff / this.mission_distance)));
        float horizontalSpeed = ((float) Math.cos(angle)) * speed;
        float verticalSpeed = ((float) Math.sin(angle)) * speed;
        if (mode != 1) {
            if (verticalSpeed > 3.0f) {
                verticalSpeed = 3.0f;
            }
        } else if (verticalSpeed > 4.0f) {
            verticalSpeed = 4.0f;
        }
        int timez = Math.round(heightDiff / verticalSpeed);
        int timexy = Math.round(this.mission_distance / horizontalSpeed);
        if (timez > timexy) {
            timexy = timez;
        }
        this.speedText.setText(speedLabel);
        this.timeText.setText(timexy + "S");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
