/*
 * Shows four sensitivity sliders (attitude, brake, yaw trip, yaw), each limited to 10..100, and
 * keeps them in step with the flight controller. onResume marks the panel ready, shows it and runs
 * onRelayChanged. The first time the panel is ready and connected, onRelayChanged reads the
 * current values from the aircraft; on every call it enables or disables the sliders and reset
 * button with the connection. Each slider change sends its set command and at once requests the
 * value back to redraw the affected bars. After confirmation in a dialog, the reset button sets
 * all four values to 50 and moves each bar whose command succeeds.
 */
package app.x8d.panel;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.X8CustomSeekBar;
import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.x8sdk.entity.X8AppSettingLog;

import app.ack.AckGetSensitivity;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.ui.panel.MediaCallback;
import app.ui.panel.ToggleablePanel;

/*
* 灵敏度设置
* */
public class SensitivityPanel extends ToggleablePanel implements View.OnClickListener, X8CustomSeekBar.OnSeekValueChangedListener {

    /**
     * Starts unclickable in bindView; onRelayChanged and disableResetButton control it afterwards.
     */
    private ImageButton resetButton;
    private MediaCallback backListener;
    private DoubleButtonDialog resetDialog;
    /**
     * Set at the end of bindView from the inflated layout; the reset dialog is built with it.
     */
    private Context context;

    /**
     * UI components
     */
    private PercentLinearLayout contentLayout;
    private ImageView backButton;

    private X8CustomSeekBar attitudeSeekBar;
    private X8CustomSeekBar brakeSeekBar;
    private X8CustomSeekBar yawTripSeekBar;
    private X8CustomSeekBar yawSeekBar;

    private CommandSender flightController;
    /**
     * The value every setting returns to on reset; it lies inside the 10..100 slider range.
     */
    private final int defaultProgress = 50;
    /**
     * Set after the first read from the aircraft and not cleared by any method here, so later
     * resumes and reconnects do not read the values again.
     */
    private boolean listenersBound = false;

    public SensitivityPanel(View contentView) {
        super(contentView);
    }

    /**
     * Sends three independent reads, and each reply updates only its own bars and only on success.
     * From one reply, attitude takes the roll percent and yaw the yaw percent. Brake takes the
     * roll percent of its reply, and yaw trip the yaw percent of its own.
     */
    private void syncSeekBars() {
        if (flightController != null) {
            flightController.getSensitivity(new ResultCallback<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult cmdResult, AckGetSensitivity sensitivity) {
                    if (cmdResult.isSuccess()) {
                        attitudeSeekBar.setProgress(sensitivity.getRollPercent());
                        yawSeekBar.setProgress(sensitivity.getYawPercent());
                    }
                }
            });
            flightController.getBrakeSensitivity(new ResultCallback<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult cmdResult, AckGetSensitivity sensitivity) {
                    if (cmdResult.isSuccess()) {
                        brakeSeekBar.setProgress(sensitivity.getRollPercent());
                    }
                }
            });
            flightController.getYawTrip(new ResultCallback<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult cmdResult, AckGetSensitivity sensitivity) {
                    if (cmdResult.isSuccess()) {
                        yawTripSeekBar.setProgress(sensitivity.getYawPercent());
                    }
                }
            });
        }
    }

    @Override
    public void initViews() {
        // bindView calls this after setting contentGroup, so the back button is wired at that
        // point.
        if (contentGroup != null) {
            backButton.setOnClickListener(this);
        }
    }

    @Override
    public void onStop() {
        // Clearing readyFlag stops onRelayChanged from reading values while the panel is hidden.
        readyFlag = false;
        contentGroup.setVisibility(View.GONE);
        disableResetButton();
    }

    @Override
    public void onRelayChanged(boolean connected) {
        // Example: onResume with the link up sets readyFlag and calls this with true, so the first
        // pass reads all values and sets listenersBound. A later call with false only disables the
        // controls.
        if (readyFlag && connected && !listenersBound) {
            syncSeekBars();
            listenersBound = true;
        }

        // Every child of the content layout follows the connection state. The reset button is
        // handled separately because it is also dimmed to 0.6.
        setChildrenEnabled(connected, contentLayout);

        resetButton.setAlpha(connected ? 1f : 0.6f);
        resetButton.setClickable(connected);

    }


    @Override
    public void onResume() {
        readyFlag = true;
        contentGroup.setVisibility(View.VISIBLE);
        refreshState();
        // Uses the inherited isGpsEnabled flag as the connection state for this first update.
        onRelayChanged(isGpsEnabled);
    }

    @Override
    public void onSeekChanged(int resId, final int value) {
        if (resId == R.id.sb_attitude_sens) { // 姿态灵敏
            // The attitude value is passed as both of the command's two value arguments.
            flightController.setSensitivity(new ResultCallback<Object>() {
                @Override
                public void onResult(CmdResult cmdResult, Object ack) {
                    boolean result = cmdResult.isSuccess();
                }
            }, value, value);
            flightController.getSensitivity(new ResultCallback<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult cmdResult, AckGetSensitivity sensitivity) {
                    if (cmdResult.isSuccess()) {
                        attitudeSeekBar.setProgress(sensitivity.getRollPercent());
                        yawSeekBar.setProgress(sensitivity.getYawPercent());
                    }
                }
            });
        } else if (resId == R.id.sb_brake_sens) { // 制动灵敏度
            // On success the new brake value is also stored on the aircraft object held by
            // DroneHub.
            flightController.setBrakeSensitivity(new ResultCallback<Object>() {
                @Override
                public void onResult(CmdResult cmdResult, Object ack) {
                    if(cmdResult.isSuccess()){
                        DroneHub.getInstance().getAircraft().setBrakeSensitivity(value);
                    }
                }
            }, value, value);
            flightController.getBrakeSensitivity(new ResultCallback<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult cmdResult, AckGetSensitivity sensitivity) {
                    if (cmdResult.isSuccess()) {
                        brakeSeekBar.setProgress(sensitivity.getRollPercent());
                    }
                }
            });
        } else if (resId == R.id.sb_yaw_trip) { // 偏航临界值
            // The set reply is not acted on; the following read redraws the bar.
            flightController.setYawTrip(new ResultCallback<Object>() {
                @Override
                public void onResult(CmdResult cmdResult, Object ack) {
                    boolean result = cmdResult.isSuccess();
                }
            }, value);
            flightController.getYawTrip(new ResultCallback<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult cmdResult, AckGetSensitivity sensitivity) {
                    if (cmdResult.isSuccess()) {
                        yawTripSeekBar.setProgress(sensitivity.getYawPercent());
                    }
                }
            });
        } else if (resId == R.id.sb_yaw_sens) { // 偏航灵敏度
            // On success the yaw value is stored on the DroneHub aircraft. It is read back through
            // getSensitivity, whose reply also redraws the attitude bar.
            flightController.setYawSensitivity(new ResultCallback<Object>() {
                @Override
                public void onResult(CmdResult cmdResult, Object ack) {
                    if(cmdResult.isSuccess()){
                        DroneHub.getInstance().getAircraft().setYawSensitivity(value);
                    }
                }
            }, value);
            flightController.getSensitivity(new ResultCallback<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult cmdResult, AckGetSensitivity sensitivity) {
                    if (cmdResult.isSuccess()) {
                        attitudeSeekBar.setProgress(sensitivity.getRollPercent());
                        yawSeekBar.setProgress(sensitivity.getYawPercent());
                    }
                }
            });
        }
    }


    /**
     * Greys the sliders and makes reset unclickable without changing visibility; onStop uses it
     * when hiding the panel.
     */
    public void disableResetButton() {
        setChildrenEnabled(false, contentLayout);
        resetButton.setClickable(false);
        resetButton.setAlpha(0.6f);
    }

    public void setBackListener(MediaCallback backListener) {
        this.backListener = backListener;
    }

    public void setFlightController(CommandSender flightController) {
        this.flightController = flightController;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back hides the panel first, then lets the owner react through onRelease.
        if (id == R.id.img_return) {
            onStop();
            if (backListener != null) {
                backListener.onRelease();
            }
        } else if (id == R.id.btn_reset) {
            // The dialog is created on the first reset press, using the context saved in bindView,
            // and reused afterwards.
            if (resetDialog == null) {
                resetDialog = new DoubleButtonDialog(context, context
                        .getString(R.string.x8_fc_sensitivity_reset_title), context
                        .getString(R.string.x8_fc_sensitivity_reset_content),
                        new DoubleButtonDialog.ButtonClickListener() {
                            @Override
                            public void onLeftClick() {

                            }

                            @Override
                            public void onRightClick() {
                                // The four set commands run independently, and each moves only its
                                // own bar on success. A partial failure therefore leaves the
                                // failed bar unchanged while the others show 50.
                                flightController.setSensitivity(new ResultCallback<Object>() {
                                    @Override
                                    public void onResult(CmdResult cmdResult, Object ack) {
                                        if (cmdResult.isSuccess()) {
                                            // Attitude success also records the defaults through
                                            // setFs, brake through setFb and yaw trip through
                                            // setYawTrip.
                                            attitudeSeekBar.setProgress(defaultProgress);
                                            X8AppSettingLog.setFs(defaultProgress,
                                                    defaultProgress,
                                                    defaultProgress,
                                                    defaultProgress);
                                        }
                                    }
                                }, defaultProgress, defaultProgress);

                                flightController.setBrakeSensitivity(new ResultCallback<Object>() {
                                    @Override
                                    public void onResult(CmdResult cmdResult, Object ack) {
                                        if (cmdResult.isSuccess()) {
                                            brakeSeekBar.setProgress(defaultProgress);
                                            X8AppSettingLog.setFb(defaultProgress,
                                                    defaultProgress,
                                                    defaultProgress,
                                                    defaultProgress);
                                        }
                                    }
                                }, defaultProgress, defaultProgress);

                                flightController.setYawTrip(new ResultCallback<Object>() {
                                    @Override
                                    public void onResult(CmdResult cmdResult, Object ack) {
                                        if (cmdResult.isSuccess()) {
                                            yawTripSeekBar.setProgress(defaultProgress);
                                            X8AppSettingLog.setYawTrip(defaultProgress,
                                                    defaultProgress,
                                                    defaultProgress,
                                                    defaultProgress);
                                        }
                                    }
                                }, defaultProgress);

                                flightController.setYawSensitivity(new ResultCallback<Object>() {
                                    @Override
                                    public void onResult(CmdResult cmdResult, Object ack) {
                                        if (cmdResult.isSuccess()) {
                                            // This reset only moves its bar and writes no log
                                            // entry.
                                            yawSeekBar.setProgress(defaultProgress);
                                        }
                                    }
                                }, defaultProgress);
                            }
                        });
            }
            resetDialog.show();
        }
    }

    @Override
    public void bindView(View contentView) {
        // The layout is attached to the passed container, and contentGroup receives that
        // container.
        contentGroup = LayoutInflater.from(contentView.getContext()).inflate(R.layout.x8d_main_fc_sensitivity_setting, (ViewGroup) contentView, true);
        contentLayout = (PercentLinearLayout) contentGroup.findViewById(R.id.content_layout);
        backButton = (ImageView) contentGroup.findViewById(R.id.img_return);

        resetButton = (ImageButton) contentGroup.findViewById(R.id.btn_reset);
        resetButton.setClickable(false);
        resetButton.setOnClickListener(this);
        attitudeSeekBar = (X8CustomSeekBar) contentGroup.findViewById(R.id.sb_attitude_sens);
        brakeSeekBar = (X8CustomSeekBar) contentGroup.findViewById(R.id.sb_brake_sens);
        yawTripSeekBar = (X8CustomSeekBar) contentGroup.findViewById(R.id.sb_yaw_trip);
        yawSeekBar = (X8CustomSeekBar) contentGroup.findViewById(R.id.sb_yaw_sens);

        Resources resources = contentGroup.getContext().getResources();
        // All four bars share the 10..100 range.
        attitudeSeekBar.setLabelAndRange(resources.getString(R.string.x8_fc_sensitivity_attitude_sens), 10, 100);
        brakeSeekBar.setLabelAndRange(resources.getString(R.string.x8_fc_sensitivity_brake_sens), 10, 100);
        yawTripSeekBar.setLabelAndRange(resources.getString(R.string.x8_fc_sensitivity_yaw_trip), 10, 100);
        yawSeekBar.setLabelAndRange(resources.getString(R.string.x8_fc_sensitivity_yaw_sens), 10, 100);

        // One listener handles all four bars; onSeekChanged tells them apart by resource id.
        attitudeSeekBar.setOnSeekChangedListener(this);
        brakeSeekBar.setOnSeekChangedListener(this);
        yawTripSeekBar.setOnSeekChangedListener(this);
        yawSeekBar.setOnSeekChangedListener(this);

        context = contentGroup.getContext();
        initViews();
    }
}
