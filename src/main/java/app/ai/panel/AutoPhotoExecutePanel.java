/*
 * Inflates the auto photo execute page, where the user picks speed, distance and auto return
 * before a mission is sent. Sliders work in tenths: value = base + progress / 10, with speed based
 * at minSpeed and distance at baseDistance. The plus and minus buttons step progress by 10, which
 * is 1.0 unit. initViews reads the aircraft altitude and sets the distance maximum from it, so it
 * must run before bindListeners, which uses that altitude to choose the starting distance.
 * startMission sends the values through the ControlSender given by setDependencies and retries on
 * failure. On success it calls finishMission to start the run, and the outcome is reported through
 * an EnableCallback.
 */
package app.ai.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8s21.widget.X8SeekBarView;
import com.briritor.widget.SwitchButton;

import ai.follow.AutoPhotoPanel;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import app.control2.ControlSender;

import app.core2.DroneHub;

import app.format.UnitFormatter;

import app.ui.panel.EnableCallback;
import app.ui.panel.LifecycleCallback;

import app.util2.NumberParser;

import mission.AiRequest;

public class AutoPhotoExecutePanel implements View.OnClickListener, SwitchButton.OnSwitchListener {
    private View rootView;
    private View returnView;
    private View confirmView;

    private TextView titleText;
    private TextView contentText;
    private TextView timeText;

    private TextView speedText;
    private TextView distanceText;

    private View speedMinusView;
    private View speedPlusView;

    private X8SeekBarView speedSeekBar;

    private View distanceMinusView;
    private View distancePlusView;

    private X8SeekBarView distanceSeekBar;

    private SwitchButton returnSwitch;

    private float currentAltitude;
    /**
     * Speed runs from 1 to 10, so the slider range is (10 - 1) * 10 = 90. defaultSpeed holds 2,
     * which becomes progress 20 and shows as 1 + 2.0 = 3.0.
     */
    private float minSpeed = 1, maxSpeed = 10;
    private int maxSpeedProgress = (int) ((maxSpeed - minSpeed) * 10);
    private float defaultSpeed = 3 - 1;

    /**
     * Distance runs from 1 to 300, so the level-route range is (300 - 1) * 10 = 2990.
     * defaultDistance 29 becomes progress 290 and shows as 30.0.
     */
    private float baseDistance = 1, maxDistance = 300;
    private int defaultMaxDistanceProgress = (int) ((maxDistance - baseDistance) * 10);
    private float defaultDistance = 30 - 1;

    /**
     * 120 is the altitude ceiling that limits distance in both modes.
     */
    private float maxAltitude = 120;
    private int maxDistanceProgressFixed, maxAltitudeProgress = (int) ((maxAltitude - baseDistance) * 10);
    private int maxDistanceProgressLimit;

    /**
     * Counts consecutive failed sends in startMission.
     */
    private int failCount = 0;

    /**
     * angle is in hundredths of a degree: 3000 is 30 degrees.
     */
    private int angle;
    private int mode;

    private int lastMode;

    private AutoPhotoPanel controller;
    private ControlSender missionSender;

    private LifecycleCallback listener;

    private Activity activity;

    private X8SeekBarView.OnSlideChangeListener speedListener = new X8SeekBarView.OnSlideChangeListener() {
        @Override
        public void onSlideStart(X8SeekBarView seekBar, int progress) {
        }

        @Override
        public void onSlideStop(X8SeekBarView seekBar, int progress) {
        }

        @Override
        public void onProgressChanged(X8SeekBarView seekBar, int progress) {
            // Example: progress 25 gives 1 + 2.5 = 3.5.
            float currentSpeed = minSpeed + progress / 10f;
            String speedText = UnitFormatter.formatSpeed(currentSpeed, 1, true);
            AutoPhotoExecutePanel.this.speedText.setText(speedText);

            // A speed change alters the flight time, so the summary text is rebuilt.
            refreshSummary();
        }
    };

    public AutoPhotoExecutePanel(Activity activity, View container, int mode, int angle) {
        this.activity = activity;

        rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_auto_photo_excute_confirm_layout, (ViewGroup) container, true);

        // mode and angle are stored before initViews because the distance limit it computes
        // depends on both.
        this.mode = mode;

        if (mode == 0) {
            this.angle = Math.abs(angle);
        } else {
            // Any mode other than 0 ignores the given angle and uses 9000, which is 90 degrees.
            this.angle = Math.abs(9000);
        }

        initViews(rootView);
        bindListeners();
    }

    public void bindListeners() {
        returnView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        returnSwitch.setOnSwitchListener(this);
        speedMinusView.setOnClickListener(this);
        speedPlusView.setOnClickListener(this);
        speedSeekBar.setOnSlideChangeListener(speedListener);

        distanceMinusView.setOnClickListener(this);
        distancePlusView.setOnClickListener(this);
        distanceSeekBar.setOnSlideChangeListener(distanceListener);

        int speedValue = (int) (defaultSpeed * 10);
        speedSeekBar.setProgress(speedValue);

        // With at least 30 between the altitude and the ceiling, the distance starts at 30.
        // Otherwise it starts at progress 1 and the text shows the minimum of 1. Example: altitude
        // 100 leaves only 20, so the low start is used.
        if (maxAltitude - currentAltitude >= 30) {
            int distanceValue = (int) (defaultDistance * 10);

            distanceSeekBar.setProgress(distanceValue);

            String positiveDistanceText = UnitFormatter.formatHeight(30, 1, true);
            distanceText.setText(positiveDistanceText);
        } else {
            distanceSeekBar.setProgress(1);

            String minimumDistanceText = UnitFormatter.formatHeight(1, 1, true);
            distanceText.setText(minimumDistanceText);
        }
    }

    public void initViews(View view) {
        returnView = view.findViewById(R.id.img_ai_return);
        confirmView = view.findViewById(R.id.btn_ai_confirm_ok);

        titleText = view.findViewById(R.id.tv_ai_title);
        contentText = view.findViewById(R.id.tv_ai_next_content1);

        timeText = view.findViewById(R.id.tv_ai_time);

        speedText = view.findViewById(R.id.tv_ai_speed);
        distanceText = view.findViewById(R.id.tv_ai_distance);

        speedMinusView = view.findViewById(R.id.rl_speed_minus);
        speedPlusView = view.findViewById(R.id.rl_speed_plus);

        speedSeekBar = view.findViewById(R.id.sb_speed);
        speedSeekBar.setMaxProgress(maxSpeedProgress);

        distanceMinusView = view.findViewById(R.id.rl_distance_minus);
        distancePlusView = view.findViewById(R.id.rl_distance_plus);

        distanceSeekBar = view.findViewById(R.id.sb_distance);

        // The altitude is read once here, and the slider limits below are computed from this
        // single reading.
        currentAltitude = DroneHub.getInstance().getAircraft().getHeight();
        if (mode == 1) {
            // Vertical room left below the ceiling, in tenths. For example, altitude 20 gives
            // (int)((120 - 1 - 20) * 10) = 990 and a top value of 100; altitude 20.5 gives 985.
            // Above 119 it is held at 0.
            int heightRoom = (int) ((maxAltitude - baseDistance - currentAltitude) * 10);

            maxDistanceProgressFixed = Math.max(0, heightRoom);

            distanceSeekBar.setMaxProgress(maxDistanceProgressFixed);
        } else {
            // Example: angle 3000 gives 30 degrees and sin 0.5. At altitude 20 the slope distance
            // is (120 - 20) / 0.5 = 200, which is under the 300 cap, so the limit is (200 - 1) *
            // 10 = 1990.
            double degrees = angle / 100.0;
            if (angle == 0) {
                // Dividing by sin 0 = 0 is avoided here: a level route uses the full 2990 range
                // instead.
                maxDistanceProgressLimit = defaultMaxDistanceProgress;
            } else {
                // Distance along the slope until the altitude limit is reached, capped at the maximum distance
                float slopeDistance = (float) ((maxAltitude - currentAltitude) / Math.sin((degrees / 180.0) * Math.PI));
                if (slopeDistance > maxDistance) {
                    slopeDistance = maxDistance;
                }

                maxDistanceProgressLimit = (int) ((slopeDistance - baseDistance) * 10);
            }

            distanceSeekBar.setMaxProgress(maxDistanceProgressLimit);
        }

        returnSwitch = view.findViewById(R.id.swb_ai_auto_return);
        returnSwitch.setEnabled(true);
    }

    private X8SeekBarView.OnSlideChangeListener distanceListener = new X8SeekBarView.OnSlideChangeListener() {
        @Override
        public void onSlideStart(X8SeekBarView seekBar, int progress) {
        }

        @Override
        public void onSlideStop(X8SeekBarView seekBar, int progress) {
        }

        @Override
        public void onProgressChanged(X8SeekBarView seekBar, int progress) {
            // Both modes map progress to distance the same way; the mode only changes the slider
            // maximum set in initViews.
            if (mode == 1) {
                float currentDistance = baseDistance + progress / 10f;
                String distanceText = UnitFormatter.formatHeight(currentDistance, 1, true);
                AutoPhotoExecutePanel.this.distanceText.setText(distanceText);
            } else {
                float currentDistance = baseDistance + progress / 10f;
                String distanceText = UnitFormatter.formatHeight(currentDistance, 1, true);
                AutoPhotoExecutePanel.this.distanceText.setText(distanceText);
            }

            // refreshSummary also updates lastMode, which startMission reads for the route type.
            refreshSummary();
        }
    };

    public void startMission(EnableCallback callback) {
        AiRequest request = new AiRequest();

        // The two wide values go in the two short slots: distance, then angle; speed, route type
        // (1 horizontal) and auto return take the three byte slots.
        request.thirdValue = (int) (minSpeed * 10) + speedSeekBar.getProgress();
        request.fifthValue = returnSwitch.getToggleOn() ? 1 : 0;
        request.secondValue = angle;
        // lastMode changes only in refreshSummary. Until that runs it stays 0, which sends route
        // type 1.
        request.fourthValue = lastMode == 0 ? 1 : 0;
        // Distance is sent in tenths: progress 290 gives 10 + 290 = 300, which is 30.0.
        request.firstValue = (int) (baseDistance * 10) + distanceSeekBar.getProgress();

        // The reply arrives in this callback. Success goes on to finishMission, which sends the
        // start command.
        missionSender.setAutoPhotoValue(request, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object payload) {
                if (result.isSuccess()) {
                    finishMission(callback);
                    failCount = 0;
                } else {
                    failCount++;
                    // The first three failures resend the same request. The fourth failure reports
                    // the panel as disabled. failCount goes back to 0 after a success or after
                    // the fourth failure.
                    if (failCount <= 3) {
                        // A retry calls startMission again, which builds a new request from the
                        // current slider values.
                        startMission(callback);
                    } else {
                        failCount = 0;
                        callback.setEnabledState(false);
                    }
                }
            }
        });
    }

    /**
     * These must be set before a confirm tap or a send, because onClick and startMission use them
     * without a null check.
     */
    public void setDependencies(LifecycleCallback lifecycleCallback, ControlSender cmd, AutoPhotoPanel panel) {
        listener = lifecycleCallback;
        missionSender = cmd;
        controller = panel;
    }

    public void refreshSummary() {
        if (mode == 0) {
            lastMode = mode;

            // angle / 100.0 turns hundredths into degrees before formatting, so 4550 becomes 45.5.
            String formattedAngle = "" + NumberParser.formatDecimal(angle / 100.0, 1);
            String formatStr = rootView.getResources().getString(R.string.x8_ai_auto_photo_tip4);

            String contentText = String.format(formatStr, "" + formattedAngle);
            this.contentText.setText(contentText);

            float currentSpeed = minSpeed + speedSeekBar.getProgress() / 10f;
            float currentDistance = baseDistance + distanceSeekBar.getProgress() / 10f;

            // Flight time is distance over speed: 30.0 at speed 3.0 gives 10.00S. Speed is at
            // least minSpeed, 1, so the divisor is never zero.
            String timeText = "" + String.format("%.2f", currentDistance / currentSpeed) + "S";
            this.timeText.setText(timeText);

            titleText.setText(rootView.getResources().getString(R.string.x8_ai_auto_photo_title));
        } else {
            lastMode = mode;

            String contentText = rootView.getResources().getString(R.string.x8_ai_auto_photo_vertical_next_tip1);
            this.contentText.setText(contentText);

            float currentSpeed = minSpeed + speedSeekBar.getProgress() / 10f;
            float currentDistance = baseDistance + distanceSeekBar.getProgress() / 10f;

            String timeText = "" + String.format("%.2f", currentDistance / currentSpeed) + "S";
            this.timeText.setText(timeText);

            titleText.setText(rootView.getResources().getString(R.string.x8_ai_auto_photo_vertical_title));
        }
    }

    /**
     * Runs only after the values were accepted; this command's result alone decides the enabled
     * state reported to the callback.
     */
    public void finishMission(EnableCallback callback) {
        missionSender.startAutoPhoto(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object payload) {
                if (result.isSuccess()) {
                    callback.setEnabledState(true);
                } else {
                    callback.setEnabledState(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_ai_return) {
            // The return button has no action here.
        } else if (id == R.id.btn_ai_confirm_ok) {
            // Confirm only notifies the lifecycle listener; it does not call startMission.
            listener.onStop();
        } else {
            if (id == R.id.rl_speed_minus) {
                // Minus steps down by 10, one unit, and stops at 0; when the bar is already at 0
                // nothing is set.
                if (speedSeekBar.getProgress() != 0) {
                    int progress = speedSeekBar.getProgress() - 10;
                    if (progress < 0) {
                        progress = 0;
                    }

                    speedSeekBar.setProgress(progress);
                }
            } else if (id == R.id.rl_speed_plus) {
                if (speedSeekBar.getProgress() != maxSpeedProgress) {
                    int progress = speedSeekBar.getProgress() + 10;
                    if (progress > maxSpeedProgress) {
                        progress = maxSpeedProgress;
                    }

                    speedSeekBar.setProgress(progress);
                }
            } else if (id == R.id.rl_distance_minus) {
                if (distanceSeekBar.getProgress() != 0) {
                    int progress = distanceSeekBar.getProgress() - 10;
                    if (progress < 0) {
                        progress = 0;
                    }

                    distanceSeekBar.setProgress(progress);
                }
            } else if (id == R.id.rl_distance_plus) {
                // Plus is capped at the limit initViews set for the mode, and a bar already at
                // that limit is left alone. Example: limit 1990 and progress 1985 gives 1995,
                // which is clamped to 1990.
                int progress = distanceSeekBar.getProgress() + 10;

                if (mode == 1) {
                    if (progress > maxDistanceProgressFixed) {
                        progress = maxDistanceProgressFixed;
                    }

                    if (distanceSeekBar.getProgress() != maxDistanceProgressFixed) {
                        distanceSeekBar.setProgress(progress);
                    }
                } else {
                    if (progress > maxDistanceProgressLimit) {
                        progress = maxDistanceProgressLimit;
                    }

                    if (distanceSeekBar.getProgress() != maxDistanceProgressLimit) {
                        distanceSeekBar.setProgress(progress);
                    }
                }
            }
        }
    }

    @Override
    public void onSwitch(View view, boolean on) {
        // The state set here is the inverse of the reported one; startMission reads getToggleOn
        // for the auto return value.
        if (on) {
            returnSwitch.setSwitchState(false);
        } else {
            returnSwitch.setSwitchState(true);
        }
    }
}
