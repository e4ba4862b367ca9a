/*
 * Shows the confirm step for flying to a chosen map point: a speed bar from 1.0 to 16.0 in 0.1
 * steps, a target-height bar, and distance, speed and time estimates. setCallbacks must supply the
 * listener and sender before bind(plan) fills the panel, because the confirm, return and launch
 * paths use them without null checks. Pressing confirm sends the point, height and speed, each in
 * tenths. If that succeeds, the fly-to mode is requested, and if that also succeeds the listener's
 * onStop ends the flow. Dragging the height bar rewrites targetHeight, and submit reads both
 * targetHeight and the live speed bar when it sends.
 */
package app.ai.panel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.common.widget.X8PlusMinusSeekBar3;

import app.ui.panel.LifecycleCallback;

import app.control2.ControlSender;

import app.flightmode.AircraftMode;

import app.callback.CmdResult;

import app.format.UnitFormatter;

import app.ui.CheckBoxDialog;

import app.core2.DroneHub;

import map.model.MapPoint;

import app.midaro.settings.GalbeVanSettings;

public class PointToPointConfirmPanel2
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final Context context;
    private View rootView;
    private Button confirmButton;
    private SeekBar valueSeekBar;
    private View minusView;
    private View plusView;
    private TextView timeText;
    private TextView distanceText;
    private TextView speedText;
    private ImageView returnView;
    // 当前高度
    private float currentAltitude;
    // 目标高度
    private float targetHeight;
    // 基准速度
    private float baseSpeed = 1;
    private float maxSpeed = 16;
    /**
     * Destination set by bind(); submit reads its longitude and latitude, so bind must run before
     * confirm is pressed.
     */
    private MapPoint plan;
    // 飞行目标的距离
    private int distance;
    private LifecycleCallback listener;
    private ControlSender commander;
    private X8PlusMinusSeekBar3 heightSeekBar;
    private TextView heightText;
    // 默认速度
    private float initialValue = 2;
    /**
     * Bar positions are tenths above baseSpeed: (16 - 1) * 10 = 150, so progress 0..150 reads as
     * speed 1.0..16.0; field order keeps this after baseSpeed and maxSpeed are set.
     */
    private final int maxProgress = (int) ((maxSpeed - baseSpeed) * 10);

    /**
     * Inflates straight into parent, then binds views before listeners because bindListeners
     * dereferences the views; context is stored last, and only the limit dialog reads it.
     */
    public PointToPointConfirmPanel2(Activity activity, View parent) {
        rootView =
                activity
                        .getLayoutInflater()
                        .inflate(
                                R.layout.x8d_ai_point_to_point__excute_confirm_layout,
                                (ViewGroup) parent,
                                true);
        bindViews(rootView);
        bindListeners();
        context = activity;
    }

    /**
     * First step of the confirm chain: once the movement target is accepted, fly-to mode is
     * requested; a failed result stops the chain.
     */
    private void onLaunchResult(CmdResult result, Object data) {
        if (result.isSuccess()) {
            requestConfirm();
        }
    }

    /**
     * Last step: a successful mode switch calls the listener's onStop, so listener must be
     * non-null by then.
     */
    private void onConfirmResult(CmdResult result, Object data) {
        if (result.isSuccess()) {
            listener.onStop();
        }
    }

    /**
     * The value is taken above baseSpeed and scaled by 10, so initialValue 2 gives progress
     * 10, which reads back as 1 + 1.0 = 2.0.
     */
    private void setSpeedProgress(float value) {
        int progress = Math.round((value - baseSpeed) * 10);
        valueSeekBar.setProgress(progress);
    }

    /**
     * Built on context, so it only works once the constructor has finished.
     */
    private void showLimitDialog() {
        String title = context.getString(R.string.x8_fc_item_height_limit);
        String message = context.getString(R.string.x8_fc_fly_height_limit_tip);
        new CheckBoxDialog(
                context,
                title,
                message,
                new CheckBoxDialog.ConfirmCallback() {})
                .show();
    }

    /**
     * Called while the height bar is dragged; the whole metres become targetHeight, the value
     * submit later sends.
     */
    private void updateHeightText(int height) {
        float meters = height;
        String msg = UnitFormatter.formatHeight(meters, 0, false);
        heightText.setText(msg);
        // 更新目标高度
        targetHeight = meters;
    }

    public void bindListeners() {
        returnView.setOnClickListener(this);
        distanceText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        speedText.setOnClickListener(this);
        minusView.setOnClickListener(this);
        valueSeekBar.setOnSeekBarChangeListener(this);
        plusView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // A released value above 120 with the height-limit setting on, or above 500 otherwise,
        // opens the limit dialog, but the value is still passed to listener.onProgress.
        heightSeekBar.setListener(
                new X8PlusMinusSeekBar3.ValueChangeListener() {
                    @Override
                    public void onValueChanged(int id, int progress) {
                        if (GalbeVanSettings.getInstance().isHeightLimited() && progress > 120) {
                            showLimitDialog();
                        } else if (progress > 500) {
                            showLimitDialog();
                        }

                        if (listener != null) listener.onProgress(progress);
                    }

                    @Override
                    public void onValueTracking(int id, int progress) {
                        updateHeightText(progress);
                    }
                });
    }

    /**
     * The speed bar gets 0..maxProgress and the height bar 5..500 before any value is written, so
     * later setProgress calls land inside those ranges.
     */
    public void bindViews(View parent) {
        returnView = (ImageView) parent.findViewById(R.id.img_ai_follow_return);
        distanceText = (TextView) parent.findViewById(R.id.tv_ai_follow_distance);
        timeText = (TextView) parent.findViewById(R.id.tv_ai_follow_time);
        speedText = (TextView) parent.findViewById(R.id.tv_ai_follow_speed);
        minusView = (View) parent.findViewById(R.id.rl_minus);
        valueSeekBar = (SeekBar) parent.findViewById(R.id.sb_value);
        plusView = (View) parent.findViewById(R.id.rl_plus);
        confirmButton = (Button) parent.findViewById(R.id.btn_ai_follow_confirm_ok);
        valueSeekBar.setMax(maxProgress);
        this.heightSeekBar = (X8PlusMinusSeekBar3) parent.findViewById(R.id.seekbar_fly_height);
        this.heightSeekBar.setRange(5, 500);
        this.heightText = (TextView) parent.findViewById(R.id.tv_fly_height);
        // The start value is the aircraft's current height; bind() later replaces targetHeight
        // with the plan altitude and moves the bar to it.
        float meters = DroneHub.getInstance().getAircraft().getHeight();
        this.targetHeight = meters;
        // The cast drops the fraction, so 12.7 m puts the bar at 12, and the next line then
        // overwrites targetHeight with 12.
        this.heightSeekBar.setProgress((int) meters);
        updateHeightText((int) targetHeight);
    }

    /**
     * Reads the live bar rather than a cached speed: progress 10 gives 1 + 1.0 = 2.0, sent as 20.
     */
    public void submit() {
        float kmh = baseSpeed + ((valueSeekBar.getProgress()) / 10.0f);
        // Height is sent in tenths: 12.7 m is sent as 127.
        int height = (int) (targetHeight * 10);
        int speed = (int) (kmh * 10);
        // Only on success does onLaunchResult move on to the mode request.
        commander.sendMovement(
                plan.longitude, plan.latitude, height, speed, (result, data) -> onLaunchResult(result, data));
    }

    /**
     * Keeps the integer distance for the estimates, which divide by it; the label passes true as
     * the last formatter flag, unlike the height label.
     */
    public void updateDistanceText(int distance) {
        this.distance = distance;
        String text = UnitFormatter.formatHeight(distance, 0, true);
        distanceText.setText(text);
    }

    public void setCallbacks(LifecycleCallback lifecycleCallback, ControlSender commander) {
        this.listener = lifecycleCallback;
        this.commander = commander;
    }

    /**
     * Order matters: distance and currentAltitude must be set before updateEstimates reads them,
     * and targetHeight is replaced with the plan altitude after the bar moves.
     */
    public void bind(MapPoint plan) {
        this.plan = plan;
        updateDistanceText(Math.round(plan.distance));
        this.currentAltitude = DroneHub.getInstance().getAircraft().getHeight();
        this.heightSeekBar.setProgress((int) plan.altitude);
        this.targetHeight = plan.altitude;
        heightText.setText(UnitFormatter.formatHeight(targetHeight, 0, false));
        // SeekBar calls onProgressChanged only when the position actually changes, so
        // updateEstimates follows to fill the texts even if the bar was already at 10.
        setSpeedProgress(initialValue);
        updateEstimates();
    }

    /**
     * Worked example at speed 2.0: target 40 m, start 10 m and distance 30 m give a 45 degree path
     * and 1.414 each way, so both legs take 21 s and the label reads 21S.
     */
    public void updateEstimates() {
        // 当前的速度
        float speed = baseSpeed + ((float) valueSeekBar.getProgress()) / 10f;
        // 当前的速度描述
        String speedDesc = UnitFormatter.formatSpeed(speed, 1, true);
        // 飞行高度差
        float ascend = targetHeight - currentAltitude;
        // Only the size of the height change is kept; its sign just picks which vertical cap
        // applies.
        boolean isAscend = true;
        if (ascend < 0) {
            isAscend = false;
            ascend = currentAltitude - targetHeight;
        }
        float flatDistance = distance;
        // 飞行角度
        float ratio = (float) Math.toDegrees(Math.atan(ascend / flatDistance));
        double radians = Math.toRadians(ratio);
        float horizontalSpeed = speed * (float) Math.cos(radians);
        float verticalSpeed = speed * (float) Math.sin(radians);
        // Climbs are capped at 4 and descents at 3. At speed 10 over 30 m up and 30 m across,
        // vertical 7.07 is cut to 4, so the climb takes 8 s against 4 s across.
        if (isAscend) {
            if (verticalSpeed > 4) {
                verticalSpeed = 4;
            }
        } else {
            if (verticalSpeed > 3) {
                verticalSpeed = 3;
            }
        }
        // 垂直方向的飞行时间
        int verticalTime = Math.round(ascend / verticalSpeed);
        // 水平方向飞行时间
        int horizontalTime = Math.round(flatDistance / horizontalSpeed);
        // Both components fly at once, so the longer leg sets the total.
        int totalTime = Math.max(verticalTime, horizontalTime);
        this.speedText.setText(speedDesc);
        this.timeText.setText(totalTime + "S");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each tap moves 10 progress, i.e. 1.0 speed; SeekBar clamps to 0..maxProgress, so a
        // position within 10 of either end lands on that end.
        if (id == R.id.rl_minus) {
            if (valueSeekBar.getProgress() != 0) {
                valueSeekBar.setProgress(valueSeekBar.getProgress() - 10);
            }
        } else if (id == R.id.rl_plus) {
            if (valueSeekBar.getProgress() != maxProgress) {
                valueSeekBar.setProgress(valueSeekBar.getProgress() + 10);
            }
        } else if (id == R.id.img_ai_follow_return) {
            // Return hands control back through listener.onStart, so listener must have been set.
            listener.onStart();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // 提交
            submit();
        }
    }

    /**
     * Same estimate as updateEstimates, but built from the progress argument, which here is the
     * bar's new value.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 当前的速度
        float speed = baseSpeed + ((float) progress) / 10f;
        // 当前的速度描述
        String speedDesc = UnitFormatter.formatSpeed(speed, 1, true);

        // 飞行高度差
        float ascend = targetHeight - currentAltitude;
        boolean isAscend = true;
        if (ascend < 0) {
            isAscend = false;
            ascend = currentAltitude - targetHeight;
        }

        float flatDistance = distance;

        // 飞行角度
        float ratio = (float) Math.toDegrees(Math.atan(ascend / flatDistance));
        double radians = Math.toRadians(ratio);

        float horizontalSpeed = speed * (float) Math.cos(radians);
        float verticalSpeed = speed * (float) Math.sin(radians);
        if (isAscend) {
            if (verticalSpeed > 4) {
                verticalSpeed = 4;
            }
        } else {
            if (verticalSpeed > 3) {
                verticalSpeed = 3;
            }
        }
        // 垂直方向的飞行时间
        int verticalTime = Math.round(ascend / verticalSpeed);
        // 水平方向飞行时间
        int horizontalTime = Math.round(flatDistance / horizontalSpeed);
        int totalTime = Math.max(verticalTime, horizontalTime);
        speedText.setText(speedDesc);
        timeText.setText(totalTime + "S");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Sends fly-to mode as its enum ordinal; the callback finishes the flow through
     * onConfirmResult.
     */
    public void requestConfirm() {
        commander.sendVcMode(
                (result, data) -> {
                    onConfirmResult(result, data);
                }, AircraftMode.VCM_FLY_TO.ordinal());
    }
}
