/*
 * Shows four seek bars for attitude, brake, yaw-trip and yaw sensitivity and keeps them in step
 * with the aircraft through a CommandSender. bindView inflates the layout, gives every bar a 10 to
 * 100 range and registers this panel for clicks and seek changes. setController must be called
 * before any command is sent. The first connected callback while visible reads all values once,
 * and each bar change writes the new value and then reads it back to redraw the bars. A confirmed
 * reset writes 50 for each setting and logs three of them in X8AppSettingLog.
 */
package app.x8.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8s21.widget.X8CustomSeekBar;
import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.x8sdk.entity.X8AppSettingLog;

import app.ack.AckGetSensitivity;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.QuadActionCallback;
import app.callbacks.ViewGroupPanel;
import app.control2.CommandSender;
import app.core2.DroneHub;

public class SensitivitySettingPanel extends ViewGroupPanel implements View.OnClickListener, X8CustomSeekBar.OnSeekValueChangedListener {
    //关闭/返回按钮
    private ImageView              returnButton;
    //重置按钮
    private ImageButton            resetButton;

    //姿态灵敏度滑动条
    private X8CustomSeekBar        attitudeSeek;
    //刹车灵敏度滑动条
    private X8CustomSeekBar        brakeSeek;
    //偏航行程灵敏度滑动条
    private X8CustomSeekBar        yawTripSeek;
    //偏航灵敏度滑动条
    private X8CustomSeekBar        yawSeek;

    private PercentLinearLayout    contentLayout;
    private Context                context;
    /**
     * Set to true after the first read while visible and never cleared in this class, so values
     * are fetched at most once per instance.
     */
    private boolean                loaded;
    private CommandSender          controller;
    private QuadActionCallback            closeListener;
    private CustomDoubleDialog resetDialog;
    /**
     * Sent for every setting by the reset dialog.
     */
    private final int defaultValue = 50;

    public SensitivitySettingPanel(View rootView) {
        super(rootView);
        loaded = false;
    }

    /** 加载灵敏度值 */
    private void loadSensitivityValues() {
        // Without a controller nothing is read. The three reads are sent together and answered
        // independently. The sensitivity ack sets the attitude bar from its roll percent and the
        // yaw bar from its yaw percent, the brake ack uses its roll percent, and the yaw-trip ack
        // uses its yaw percent. A failed read leaves that bar unchanged.
        if (controller == null) return;

        //获取飞行器当前的姿态灵敏度、偏航灵敏度，并将姿态灵敏度滑动条和偏航灵敏度滑动条进度设置成获取到的值
        controller.getSensitivity(new ResultCallback<AckGetSensitivity>() {
            @Override
            public void onResult(CmdResult result, AckGetSensitivity ack) {
                if (result.isSuccess()) {
                    attitudeSeek.setProgress(ack.getRollPercent());
                    yawSeek.setProgress(ack.getYawPercent());
                }
            }
        });
        //获取飞行器当前的刹车灵敏度，并将刹车灵敏度滑动条进度设置成获取到的值
        controller.getBrakeSensitivity(new ResultCallback<AckGetSensitivity>() {
            @Override
            public void onResult(CmdResult result, AckGetSensitivity ack) {
                if (result.isSuccess()) {
                    brakeSeek.setProgress(ack.getRollPercent());
                }
            }
        });
        //获取飞行器当前的偏航行程灵敏度，并将偏航行程灵敏度滑动条进度设置成获取到的值
        controller.getYawTrip(new ResultCallback<AckGetSensitivity>() {
            @Override
            public void onResult(CmdResult result, AckGetSensitivity ack) {
                if (result.isSuccess()) {
                    yawTripSeek.setProgress(ack.getYawPercent());
                }
            }
        });
    }

    @Override
    public void initViews() {
        // Only the return button is wired here; the reset button and the bars get their listeners
        // in bindView, which calls this method last.
        if (groupView != null) {
            returnButton.setOnClickListener(this);
        }
    }

    @Override
    public void onHide() {
        visible = false;
        groupView.setVisibility(View.GONE);
        resetState();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // The read happens only while visible and only once, but the content and the reset button
        // below are updated on every call, visible or not. The reset button is switched with
        // setClickable rather than setEnabled, at alpha 1.0 or 0.6.
        if (visible && connected && !loaded) {
            loadSensitivityValues();
            loaded = true;
        }
        setChildrenEnabled(connected, contentLayout);
        resetButton.setAlpha(connected ? 1.0f : 0.6f);
        resetButton.setClickable(connected);
    }

    @Override
    public void onDestroy() {
        visible = true;
        groupView.setVisibility(View.VISIBLE);
        refreshState();
        // Reuses onConnectionChanged, so this also performs the first load if it has not happened
        // yet.
        onConnectionChanged(isEnabledByDevice);
    }

    /** 重置 UI 状态 */
    public void resetState() {
        // Gives the same look as a disconnected panel: content disabled and the reset button
        // unclickable at alpha 0.6. onHide relies on it.
        setChildrenEnabled(false, contentLayout);
        resetButton.setClickable(false);
        resetButton.setAlpha(0.6f);
    }

    /**
     * Each branch sends the write and at once issues the matching read without waiting for the
     * write's reply, then redraws from whatever the read returns. controller is used without a
     * null check.
     */
    @Override
    public void onSeekChanged(int resId, int progress) {
        if (resId == R.id.sb_attitude_sens) {
            //设置姿态灵敏度和偏航灵敏度，更新姿态灵敏度滑动条和偏航灵敏度滑动条进度
            controller.setSensitivity(new ResultCallback<Object>() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.isSuccess()) {
                    }
                }
            }, progress, progress);
            // The attitude value was sent as both arguments of setSensitivity. One ack carries
            // both values, so this read redraws the attitude and the yaw bar together.
            controller.getSensitivity(new ResultCallback<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult result, AckGetSensitivity ack) {
                    if (result.isSuccess()) {
                        attitudeSeek.setProgress(ack.getRollPercent());
                        yawSeek.setProgress(ack.getYawPercent());
                    }
                }
            });
        } else if (resId == R.id.sb_brake_sens) {
             //设置刹车灵敏度，更新刹车灵敏度滑动条进度
            controller.setBrakeSensitivity(new ResultCallback<Object>() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.isSuccess()) {
                        // Only after a successful write is the brake value stored on the DroneHub
                        // aircraft; the value was sent as both command arguments.
                        DroneHub.getInstance().getAircraft().setBrakeSensitivity(progress);
                    }
                }
            }, progress, progress);
            controller.getBrakeSensitivity(new ResultCallback<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult result, AckGetSensitivity ack) {
                    if (result.isSuccess()) {
                        brakeSeek.setProgress(ack.getRollPercent());
                    }
                }
            });
        }
        else if (resId == R.id.sb_yaw_trip) {
            //设置偏航行程灵敏度，更新偏航行程灵敏度滑动条进度
            controller.setYawTrip(new ResultCallback<Object>() {
                @Override
                public void onResult(CmdResult result, Object ack) {
                    // The yaw-trip write result is not acted on; the read below is what updates
                    // the bar.
                    result.isSuccess();
                }
            }, progress);
            controller.getYawTrip(new ResultCallback<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult result, AckGetSensitivity ack) {
                    if (result.isSuccess()) {
                        yawTripSeek.setProgress(ack.getYawPercent());
                    }
                }
            });
        }
        else if (resId == R.id.sb_yaw_sens) {
            //设置偏航灵敏度，更新姿态灵敏度滑动条和偏航灵敏度滑动条进度
            controller.setYawSensitivity(new ResultCallback<Object>() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.isSuccess()) {
                        // The yaw value is stored on the DroneHub aircraft only after a successful
                        // write. The read uses getSensitivity, so it redraws the attitude bar as
                        // well.
                        DroneHub.getInstance().getAircraft().setYawSensitivity(progress);
                    }
                }
            }, progress);
            controller.getSensitivity(new ResultCallback<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult result, AckGetSensitivity ack) {
                    if (result.isSuccess()) {
                        attitudeSeek.setProgress(ack.getRollPercent());
                        yawSeek.setProgress(ack.getYawPercent());
                    }
                }
            });
        }
    }

    public void setCloseListener(QuadActionCallback listener) {
        closeListener = listener;
    }

    public void setController(CommandSender ctrl) {
        controller = ctrl;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The return button hides the panel, which also disables its content, and then calls
        // closeListener.onFourth if a listener is set.
        if (id == R.id.img_return) {
            onHide();
            if (closeListener != null) {
                closeListener.onFourth();
            }
        } else if (id == R.id.btn_reset) {
            // Built on the first reset tap using the context captured in bindView, and reused
            // afterwards; its left button does nothing.
            if (resetDialog == null) {
                //把各项灵敏度重置成默认值50，成功后更新滑动条并记录到X8AppSettingLog中
                resetDialog = new CustomDoubleDialog(context,
                        context.getString(R.string.x8_fc_sensitivity_reset_title),
                        context.getString(R.string.x8_fc_sensitivity_reset_content),
                        new CustomDoubleDialog.ButtonClickListener() {
                            @Override
                            public void onLeftClick() {
                            }

                            @Override
                            public void onRightClick() {
                                // The four writes go out back to back without waiting, and each
                                // success moves only its own bar, so this one moves just the
                                // attitude bar. The first three log entries through setFs, setFb
                                // and setYawTrip, each with 50 in all four slots; a successful yaw
                                // write logs nothing.
                                controller.setSensitivity(new ResultCallback<Object>() {
                                    @Override
                                    public void onResult(CmdResult result, Object ack) {
                                        if (result.isSuccess()) {
                                            attitudeSeek.setProgress(defaultValue);
                                            X8AppSettingLog.setFs(defaultValue, defaultValue,
                                                    defaultValue, defaultValue);
                                        }
                                    }
                                }, defaultValue, defaultValue);
                                controller.setBrakeSensitivity(new ResultCallback<Object>() {
                                    @Override
                                    public void onResult(CmdResult result, Object ack) {
                                        if (result.isSuccess()) {
                                            brakeSeek.setProgress(defaultValue);
                                            X8AppSettingLog.setFb(defaultValue, defaultValue,
                                                    defaultValue, defaultValue);
                                        }
                                    }
                                }, defaultValue, defaultValue);
                                controller.setYawTrip(new ResultCallback<Object>() {
                                    @Override
                                    public void onResult(CmdResult result, Object ack) {
                                        if (result.isSuccess()) {
                                            yawTripSeek.setProgress(defaultValue);
                                            X8AppSettingLog.setYawTrip(defaultValue, defaultValue,
                                                    defaultValue, defaultValue);
                                        }
                                    }
                                }, defaultValue);
                                controller.setYawSensitivity(new ResultCallback<Object>() {
                                    @Override
                                    public void onResult(CmdResult result, Object ack) {
                                        if (result.isSuccess()) {
                                            yawSeek.setProgress(defaultValue);
                                        }
                                    }
                                }, defaultValue);
                            }
                        });
            }
            resetDialog.show();
        }
    }

    @Override
    public void bindView(View rootView) {
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        groupView = inflater.inflate(R.layout.x8s21_main_fc_sensitivity_setting,
                (ViewGroup) rootView, true);
        contentLayout = groupView.findViewById(R.id.content_layout);
        returnButton = groupView.findViewById(R.id.img_return);
        resetButton = groupView.findViewById(R.id.btn_reset);
        resetButton.setClickable(false);
        resetButton.setOnClickListener(this);
        attitudeSeek = groupView.findViewById(R.id.sb_attitude_sens);
        brakeSeek = groupView.findViewById(R.id.sb_brake_sens);
        yawTripSeek = groupView.findViewById(R.id.sb_yaw_trip);
        yawSeek = groupView.findViewById(R.id.sb_yaw_sens);

        Resources res = groupView.getContext().getResources();
        attitudeSeek.setLabelAndRange(res.getString(R.string.x8_fc_sensitivity_attitude_sens), 10, 100);
        brakeSeek.setLabelAndRange(res.getString(R.string.x8_fc_sensitivity_brake_sens), 10, 100);
        yawTripSeek.setLabelAndRange(res.getString(R.string.x8_fc_sensitivity_yaw_trip), 10, 100);
        yawSeek.setLabelAndRange(res.getString(R.string.x8_fc_sensitivity_yaw_sens), 10, 100);

        attitudeSeek.setOnSeekChangedListener(this);
        brakeSeek.setOnSeekChangedListener(this);
        yawTripSeek.setOnSeekChangedListener(this);
        yawSeek.setOnSeekChangedListener(this);

        context = groupView.getContext();

        initViews();
    }
}
