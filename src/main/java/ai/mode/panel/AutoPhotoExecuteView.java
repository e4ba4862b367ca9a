/*
 * Builds the settings screen that runs auto photo: a speed slider, a distance slider, a return
 * switch and a summary with the estimated time. Slider progress counts tenths above a base of 1,
 * so each value is 1 + progress / 10. Each slider change rewrites its label and calls
 * refreshSummary. The constructor inflates the layout, reads the aircraft altitude to cap the
 * distance slider and sets the defaults; setDependencies must follow before any click or
 * startExecute. Confirm only calls listener.onSecond; startExecute sends an AiRequest built from
 * the sliders and, on success, starts auto photo, reporting the outcome through ExpandCallback.
 */
package ai.mode.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8s21.widget.X8SeekBarView;
import com.briritor.widget.SwitchButton;

import app.ai.panel2.AiAutoPhotoPanel;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.ExpandCallback;
import app.callbacks.TripleActionCallback;
import app.control2.ControlSender;
import app.core2.DroneHub;
import app.format.UnitFormatter;
import app.util2.NumberParser;
import mission.AiRequest;

public class AutoPhotoExecuteView implements View.OnClickListener, SwitchButton.OnSwitchListener {
    private View rootView;

    private AiAutoPhotoPanel flightController;

    private ControlSender taskRunner;

    private View returnButton;

    private TripleActionCallback listener;

    private View confirmButton;

    private int mode;

    private X8SeekBarView speedSeekBar;

    private float baseSpeed = 1f;

    private float maxSpeed = 10;

    /**
     * (10 - 1) * 10 = 90, so speed runs from 1.0 to 10.0 in steps of 0.1.
     */
    private int maxSpeedProgress = (int) ((maxSpeed - baseSpeed) * 10);

    /**
     * Stored as an offset from the base: 3 - 1 = 2, which bindListeners sets as progress 20 and
     * which shows as speed 3.0.
     */
    private float defaultSpeed = 3 - baseSpeed;

    private float baseDistance = 1;

    private float maxDistance = 300;

    private int maxDistanceProgress;

    /**
     * 30 - 1 = 29, which is set as progress 290, a distance of 30.
     */
    private float defaultDistance = 30 - baseDistance;

    private View speedPlusButton;

    private View distancePlusButton;

    private View distanceMinusButton;

    private View speedMinusButton;

    private X8SeekBarView distanceSeekBar;

    private TextView timeView;

    private TextView speedView;

    private TextView distanceView;

    private SwitchButton returnSwitch;

    /**
     * In mode 0 this is the absolute value the caller passed; any other mode uses the fixed 9000.
     * It is sent as secondValue. In mode 0 it is also divided by 100 and treated as degrees to
     * compute the distance cap.
     */
    private int targetDistance;

    /**
     * Read once in bindViews; the caps are not recalculated if the altitude changes later.
     */
    private float altitude;

    private float maxHeight = 120;

    private int maxHeightProgress = (int) ((maxHeight - baseDistance) * 10);

    private TextView nextContentView;

    private Activity activity;

    private TextView titleView;

    /**
     * Copied from mode by refreshSummary and read by startExecute for fourthValue. It stays 0
     * until the first refresh.
     */
    private int lastMode;

    private int maxDistanceProgressMode1;

    private int retryCount = 0;

    public AutoPhotoExecuteView(Activity activity, View parent, int mode, int targetDistance) {

        this.activity = activity;
        rootView = activity.getLayoutInflater().inflate(R.layout.x8s21_ai_auto_photo_excute_confirm_layout, (ViewGroup) parent, true);
        this.mode = mode;
        if (mode == 0) {
            this.targetDistance = Math.abs(targetDistance);
        } else {
            this.targetDistance = Math.abs(9000);
        }
        bindViews(rootView);
        bindListeners();
    }

    public void bindListeners() {
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        returnSwitch.setOnSwitchListener(this);
        speedMinusButton.setOnClickListener(this);
        speedPlusButton.setOnClickListener(this);
        speedSeekBar.setOnSlideChangeListener(speedSlideListener);
        distanceMinusButton.setOnClickListener(this);
        distancePlusButton.setOnClickListener(this);
        distanceSeekBar.setOnSlideChangeListener(distanceSlideListener);
        speedSeekBar.setProgress((int) (defaultSpeed * 10));
        // The default of 30 is used only if at least 30 remains below the 120 ceiling. For
        // example, altitude 100 leaves 20, so progress 1 and a label of 1 are used instead. The
        // label is written here directly.
        if (maxHeight - altitude >= 30) {
            distanceSeekBar.setProgress((int) (defaultDistance * 10));
            String strDistance = UnitFormatter.formatHeight(30f, 1, true);
            distanceView.setText(strDistance);
        } else {
            distanceSeekBar.setProgress(1);
            String strDistance = UnitFormatter.formatHeight(1f, 1, true);
            distanceView.setText(strDistance);
        }
    }

    public void bindViews(View root) {
        returnButton = root.findViewById(R.id.img_ai_return);
        confirmButton = root.findViewById(R.id.btn_ai_confirm_ok);

        titleView = root.findViewById(R.id.tv_ai_title);

        nextContentView = root.findViewById(R.id.tv_ai_next_content1);
        timeView = root.findViewById(R.id.tv_ai_time);
        speedView = root.findViewById(R.id.tv_ai_speed);
        distanceView = root.findViewById(R.id.tv_ai_distance);

        speedMinusButton = root.findViewById(R.id.rl_speed_minus);
        speedPlusButton = root.findViewById(R.id.rl_speed_plus);
        speedSeekBar = root.findViewById(R.id.sb_speed);
        speedSeekBar.setMaxProgress(maxSpeedProgress);

        distanceMinusButton = root.findViewById(R.id.rl_distance_minus);
        distancePlusButton = root.findViewById(R.id.rl_distance_plus);
        distanceSeekBar = root.findViewById(R.id.sb_distance);

        // Read before either cap is computed, since both caps depend on it.
        altitude = DroneHub.getInstance().getAircraft().getAltitude();
        if (mode == 1) {
            // The multiply applies before the cast, so altitude 20.5 gives (int) 985.0 = 985.
            // Above 119 the result is held at 0.
            maxDistanceProgressMode1 = Math.max(0, (int) ((maxHeight - baseDistance - altitude) * 10));
            distanceSeekBar.setMaxProgress(maxDistanceProgressMode1);
        } else {
            double angle = targetDistance / 100.0;
            // A zero value would make the sine zero and the division below undefined, so the fixed
            // cap (300 - 1) * 10 = 2990 is used instead. That field is declared further down, but
            // as an instance initializer it is set before this code runs.
            if (targetDistance == 0) {
                maxDistanceProgress = maxDistanceProgressDefault;
            } else {
                // Caps distance so that distance times the sine of the angle stays within the
                // height left under 120. For example, altitude 20 and targetDistance 3000 give 30
                // degrees, and (120 - 20) / 0.5 = 200. That is below the 300 limit, so the cap is
                // (200 - 1) * 10 = 1990.
                float tempMaxDistance = (float) ((maxHeight - altitude) / (Math.sin(angle / 180 * Math.PI)));
                maxDistanceProgress = (int) (((tempMaxDistance > maxDistance ? maxDistance : tempMaxDistance) - baseDistance) * 10);
            }
            distanceSeekBar.setMaxProgress(maxDistanceProgress);
        }

        returnSwitch = root.findViewById(R.id.swb_ai_auto_return);
        returnSwitch.setEnabled(true);
    }

    public void startExecute(final ExpandCallback callback) {
        AiRequest request = new AiRequest();
        // Speed and distance are sent in tenths: speed progress 20 gives 10 + 20 = 30 for 3.0, and
        // distance progress 290 gives 300 for 30.0.
        request.thirdValue = (int) (baseSpeed * 10 + speedSeekBar.getProgress());
        request.fifthValue = returnSwitch.getToggleOn() ? 1 : 0;
        request.secondValue = targetDistance;
        // This is 1 when refreshSummary last ran in mode 0 or has not run yet, and 0 otherwise.
        request.fourthValue = lastMode == 0 ? 1 : 0;
        request.firstValue = (int) (baseDistance * 10 + distanceSeekBar.getProgress());

        // The request is rebuilt on every retry, so slider changes made in the meantime are picked
        // up.
        taskRunner.sendAiRequest(request, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    // Success here only triggers the start of the auto photo mode; that result decides the
                    // value passed to onExpand.
                    finishExecute(callback);
                    retryCount = 0;
                } else {
                    // A failure is retried up to 3 more times, 4 sends in all, before reporting
                    // false. The counter is reset on success and after giving up, so a later call
                    // gets its own retries.
                    retryCount++;
                    if (retryCount <= 3) {
                        startExecute(callback);
                    } else {
                        retryCount = 0;
                        callback.onExpand(false);
                    }
                }
            }
        });
    }

    private int maxDistanceProgressDefault = (300 - 1) * 10;

    /**
     * Must be called before any click or startExecute, which use these references without null
     * checks.
     */
    public void setDependencies(TripleActionCallback listener, ControlSender taskRunner, AiAutoPhotoPanel flightController) {
        this.listener = listener;
        this.flightController = flightController;
        this.taskRunner = taskRunner;
    }


    /**
     * Shows the estimated time as distance / speed with two decimals, so 30.0 / 3.0 gives
     * "10.00S", and sets the title and text for the mode. Mode 0 also shows targetDistance / 100
     * passed with 1 to NumberParser.formatDecimal, so 3000 gives 30.0.
     */
    public void refreshSummary() {
        if (mode == 0) {
            lastMode = mode;
            double sValue = targetDistance / 100.0;
            String sString = rootView.getResources().getString(R.string.x8_ai_auto_photo_tip4);
            nextContentView.setText("" + String.format(sString, "" + NumberParser.formatDecimal(sValue, 1)));

            float speed = baseSpeed + (speedSeekBar.getProgress() / 10f);
            float distance = baseDistance + (distanceSeekBar.getProgress() / 10f);

            timeView.setText("" + String.format("%.2f", (distance / speed)) + "S");
            titleView.setText(rootView.getResources().getString(R.string.x8_ai_auto_photo_title));
        } else {
            lastMode = mode;
            nextContentView.setText("" + rootView.getResources().getString(R.string.x8_ai_auto_photo_vertical_next_tip1));

            float speed = baseSpeed + (speedSeekBar.getProgress() / 10f);
            float distance = baseDistance + (distanceSeekBar.getProgress() / 10f);

            timeView.setText("" + String.format("%.2f", (distance / speed)) + "S");
            titleView.setText(rootView.getResources().getString(R.string.x8_ai_auto_photo_vertical_title));
        }
    }

    public void finishExecute(final ExpandCallback callback) {
        // Maps the start command's result directly onto onExpand(true) or onExpand(false).
        taskRunner.startAutoPhoto(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    callback.onExpand(true);
                } else {
                    callback.onExpand(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_return) {
            // The return button has no action in this view.
        } else if (id == R.id.btn_ai_confirm_ok) {
            listener.onSecond();
        } else if (id == R.id.rl_speed_minus) {
            if (speedSeekBar.getProgress() != 0) {
                int progress = speedSeekBar.getProgress() - 10;
                progress = progress >= 0 ? progress : 0;
                speedSeekBar.setProgress(progress);
            }
        } else if (id == R.id.rl_speed_plus) {
            if (speedSeekBar.getProgress() != maxSpeedProgress) {
                int progress = speedSeekBar.getProgress() + 10;
                progress = progress > maxSpeedProgress ? maxSpeedProgress : progress;
                speedSeekBar.setProgress(progress);
            }
        } else if (id == R.id.rl_distance_minus) {
            if (distanceSeekBar.getProgress() != 0) {
                int progress = distanceSeekBar.getProgress() - 10;
                progress = progress >= 0 ? progress : 0;
                distanceSeekBar.setProgress(progress);
            }
        } else if (id == R.id.rl_distance_plus) {
            // The cap depends on the mode: mode 1 uses the height-based cap, and other modes use
            // the cap computed from the angle.
            int progress = distanceSeekBar.getProgress() + 10;
            if (mode == 1) {
                progress = progress > maxDistanceProgressMode1 ? maxDistanceProgressMode1 : progress;
                if (distanceSeekBar.getProgress() != maxDistanceProgressMode1) {
                    distanceSeekBar.setProgress(progress);
                }
            } else {
                progress = progress > maxDistanceProgress ? maxDistanceProgress : progress;
                if (distanceSeekBar.getProgress() != maxDistanceProgress) {
                    distanceSeekBar.setProgress(progress);
                }
            }
        }
    }

    @Override
    public void onSwitch(View v, boolean isChecked) {
        if (isChecked) {
            returnSwitch.setSwitchState(false);
        } else {
            returnSwitch.setSwitchState(true);
        }
    }

    private X8SeekBarView.OnSlideChangeListener speedSlideListener = new X8SeekBarView.OnSlideChangeListener() {
        @Override
        public void onSlideStart(X8SeekBarView view, int progress) {

        }

        @Override
        public void onProgressChanged(X8SeekBarView view, int progress) {
            // The label shows 1 + progress / 10, so progress 20 shows as speed 3.0; the time
            // estimate is then recalculated.
            String strSpeed = UnitFormatter.formatSpeed(baseSpeed + progress / 10f, 1, true);
            speedView.setText(strSpeed);
            refreshSummary();
        }

        @Override
        public void onSlideStop(X8SeekBarView view, int progress) {

        }
    };

    private X8SeekBarView.OnSlideChangeListener distanceSlideListener = new X8SeekBarView.OnSlideChangeListener() {
        @Override
        public void onSlideStart(X8SeekBarView view, int progress) {

        }

        @Override
        public void onProgressChanged(X8SeekBarView view, int progress) {
            // Both branches format the same height. The summary is then refreshed so the time
            // estimate follows the slider.
            if (mode == 1) {
                String strDistance = UnitFormatter.formatHeight(baseDistance + progress / 10f, 1, true);
                distanceView.setText(strDistance);
            } else {
                String strDistance = UnitFormatter.formatHeight(baseDistance + progress / 10f, 1, true);
                distanceView.setText(strDistance);
            }
            refreshSummary();
        }

        @Override
        public void onSlideStop(X8SeekBarView view, int progress) {

        }
    };
}
