/*
 * Shows three chart-and-field pairs for the up/down, left/right and go-back exp values and keeps
 * them in step with the aircraft through a CommandSender. bindView inflates the layout, wires the
 * charts and fields to this panel and then calls initViews; the controller and close listener are
 * set from outside. On the first connected callback while visible, the current values are read
 * once, and later connection changes enable or dim the controls. Chart drags are mirrored live
 * into the fields and sent when the drag ends; typed values from 10 to 100 move the chart and are
 * sent at once, and a confirmed reset sends 50 for all three.
 */
package app.x8.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8s21.widget.X8CustomChartView;
import com.briritor.app.x8d.widget.X8FixedEditText;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8AppSettingLog;

import app.ack.AckGetSensitivity;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.QuadActionCallback;
import app.callbacks.ViewGroupPanel;
import app.control2.CommandSender;

/**
 * Acts as click, input and seek listener for its own views, so every callback branches on the view
 * id to pick the matching chart, field and command.
 */
public class ExpSettingPanel extends ViewGroupPanel implements View.OnClickListener, X8FixedEditText.OnInputChangedListener,
        X8CustomChartView.SeekChangeListener {
    private ImageView      returnButton;
    private ImageButton    resetButton;
    private X8CustomChartView upDownChart;
    private X8CustomChartView leftRightChart;
    private X8CustomChartView goBackChart;
    private X8FixedEditText upDownInput;
    private X8FixedEditText leftRightInput;
    private X8FixedEditText goBackInput;

    private PercentRelativeLayout contentLayout;
    private Context        context;
    /**
     * Set to true the first time a connected callback arrives while visible and never cleared in
     * this class, so values are read from the aircraft at most once per panel instance.
     */
    private boolean        loaded;
    private CommandSender  controller;
    private QuadActionCallback closeListener;
    private CustomDoubleDialog resetDialog;
    /**
     * Sent to the aircraft and written to all three charts and fields by the reset dialog.
     */
    private final int defaultValue = 50;

    public ExpSettingPanel(View groupView) {
        super(groupView);
        loaded = false;
    }

    /**
     * Returns quietly when no controller has been set. On a successful read, getThroPercent goes
     * to the up/down pair, getYawPercent to left/right and getRollPercent to go-back; each chart
     * takes the value, is refreshed with updateValues(false) and is echoed into its field as text.
     * A failed read changes nothing and is not retried, because loaded is already true.
     */
    private void loadExpValues() {
        if (controller == null) return;

        controller.getSensitivity(new ResultCallback<AckGetSensitivity>() {
            @Override
            public void onResult(CmdResult result, AckGetSensitivity ack) {
                if (result.isSuccess()) {
                    upDownChart.setCurValue(ack.getThroPercent());
                    upDownChart.updateValues(false);
                    upDownInput.setText("" + ack.getThroPercent());

                    leftRightChart.setCurValue(ack.getYawPercent());
                    leftRightChart.updateValues(false);
                    leftRightInput.setText("" + ack.getYawPercent());

                    goBackChart.setCurValue(ack.getRollPercent());
                    goBackChart.updateValues(false);
                    goBackInput.setText("" + ack.getRollPercent());
                }
            }
        });
    }

    @Override
    public void initViews() {
        if (groupView != null) {
            returnButton.setOnClickListener(this);
        }
    }

    @Override
    public void onHide() {
        visible = false;
        groupView.setVisibility(View.GONE);
        // Leaves every control disabled, so a reopened panel stays inert until onConnectionChanged
        // enables it.
        resetState();
    }

    /**
     * Does nothing while hidden, so the disabled state left by onHide stays until the panel is
     * shown again. Otherwise the reset button, the content views and the three charts are enabled
     * at alpha 1.0 when connected, or disabled at alpha 0.6 when not.
     */
    @Override
    public void onConnectionChanged(boolean connected) {
        if (!visible) return;
        if (!visible) return;

        // loaded is set before the request, so a second connected callback that arrives before the
        // reply does not start another read.
        if (connected && !loaded) {
            loaded = true;
            loadExpValues();
        }

        if (!connected) {
            resetButton.setEnabled(false);
            resetButton.setAlpha(0.6f);
        } else {
            resetButton.setEnabled(true);
            resetButton.setAlpha(1.0f);
        }
        setChildrenEnabled(connected, contentLayout);
        if (goBackChart != null) {
            if (!connected){
                goBackChart.setAlpha(0.6f);
                goBackChart.setEnable(false);
            }
            else {
                goBackChart.setAlpha(1.0f);
                goBackChart.setEnable(true);
            }
        }
        if (leftRightChart != null) {
            if (!connected){
                leftRightChart.setAlpha(0.6f);
                leftRightChart.setEnable(false);
            }
            else {
                leftRightChart.setAlpha(1.0f);
                leftRightChart.setEnable(true);
            }

        }
        if (upDownChart != null) {
            if (!connected) {
                upDownChart.setAlpha(0.6f);
                upDownChart.setEnable(false);
            }
            else {
                upDownChart.setAlpha(1.0f);
                upDownChart.setEnable(true);
            }
        }
    }

    /**
     * Shows the panel and marks it visible. After refreshState, content and the reset button are
     * enabled when isEnabledByDevice is true, or disabled through resetState otherwise; the
     * charts' setEnable state is not changed here.
     */
    @Override
    public void onDestroy() {
        visible = true;
        groupView.setVisibility(View.VISIBLE);
        refreshState();
        if (isEnabledByDevice) {
            setChildrenEnabled(true, contentLayout);
            resetButton.setAlpha(1.0f);
            resetButton.setEnabled(true);
        } else {
            resetState();
        }
    }

    @Override
    public void setChildrenEnabled(boolean enabled, ViewGroup... vgArray) {
        //从给定的ViewGroup中获取View，并根据传入的enabled参数设置View的状态,包括可用性和透明度，如果View是一个ViewGroup则递归调用该方法设置子View的状态。
        if (vgArray == null || vgArray.length <= 0) return;
        for (ViewGroup vg : vgArray) {
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = vg.getChildAt(i);
                // A nested ViewGroup gets no enabled or alpha change of its own; only leaf views
                // do.
                if (v instanceof ViewGroup) {
                    setChildrenEnabled(enabled, (ViewGroup) v);
                }
                else {
                    // X8FixedEditText fields are disabled whatever enabled is, yet still take the
                    // matching alpha below, so with enabled true a field ends up at alpha 1.0 but
                    // not enabled.
                    if (v instanceof X8FixedEditText) {
                        v.setEnabled(false);
                    }
                    else {
                        v.setEnabled(enabled);
                    }
                    if (enabled) {
                        v.setAlpha(1.0f);
                    }
                    else {
                        v.setAlpha(0.6f);
                    }
                }
            }
        }
    }

    public void resetState() {
        setChildrenEnabled(false, contentLayout);
        resetButton.setAlpha(0.6f);
        resetButton.setEnabled(false);
    }

    /**
     * Progress is truncated to int, so 63.8 is sent as 63, and nothing is logged if the command
     * fails. controller is used without a null check, so setController must have been called
     * first.
     */
    @Override
    public void onSeekFinished(int resId, double progress) {
        //判断进度是属于哪个滑动图，把新的进度值发送给飞控，
        // 并记录到X8AppSettingLog.setExp中
        if (resId == R.id.cv_to_up_down) {
            // Each log call fills only the slot for its own axis and passes -1 in the others:
            // up/down uses the third slot, left/right the fourth, and go-back the first two, with
            // go-back also sending the value as both command arguments.
            controller.setUpDownExp(new ResultCallback<Object>() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.isSuccess()) {
                        X8AppSettingLog.setExp(-1, -1, (int) progress, -1);
                    }
                }
            }, (int) progress);
        }
        else if (resId == R.id.cv_to_left_right) {
            controller.setLeftRightExp(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.isSuccess()) {
                        X8AppSettingLog.setExp(-1, -1, -1, (int) progress);
                    }
                }
            }, (int) progress);
        }
        else if (resId == R.id.cv_to_go_back) {
            controller.setGoBackExp(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.isSuccess()) {
                        X8AppSettingLog.setExp((int) progress, (int) progress, -1, -1);
                    }
                }
            }, (int) progress, (int) progress);
        }
    }

    public void setCloseListener(QuadActionCallback closeListener) {
        this.closeListener = closeListener;
    }

    public void setController(CommandSender controller) {
        this.controller = controller;
    }

    /**
     * The return button hides the panel first and then calls closeListener.onFourth if a listener
     * is set.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_return) {
            onHide();
            if (closeListener != null) {
                closeListener.onFourth();
            }
        } else if (id == R.id.btn_reset) {
            // The dialog is built on the first reset tap, using the context captured in bindView,
            // and reused afterwards; its left button does nothing.
            if (resetDialog == null) {
                resetDialog = new CustomDoubleDialog(context,
                        context.getString(R.string.x8_fc_sensitivity_reset_title),
                        context.getString(R.string.x8_fc_sensitivity_reset_content),
                        new CustomDoubleDialog.ButtonClickListener() {
                            @Override
                            public void onLeftClick() {
                            }

                            // The three commands go out one after another without waiting for
                            // replies, and each success callback updates only its own chart and
                            // field.
                            @Override
                            public void onRightClick() {
                                //将三个滑动图的进度值重置成默认值即50，并 记录到X8AppSettingLog.setExp中
                                controller.setUpDownExp(new ResultCallback<Object>() {
                                    @Override
                                    public void onResult(CmdResult result, Object data) {
                                        if (result.isSuccess()) {
                                            upDownChart.setCurValue(defaultValue);
                                            upDownChart.updateValues(false);
                                            upDownInput.setText(defaultValue + "");
                                        }
                                    }
                                }, defaultValue);
                                controller.setLeftRightExp(new ResultCallback() {
                                    @Override
                                    public void onResult(CmdResult result, Object data) {
                                        if (result.isSuccess()) {
                                            leftRightChart.setCurValue(defaultValue);
                                            leftRightChart.updateValues(false);
                                            leftRightInput.setText(defaultValue + "");
                                        }
                                    }
                                }, defaultValue);
                                // Only this callback writes the log, with 50 in all four slots,
                                // whether or not the other two commands succeeded.
                                controller.setGoBackExp(new ResultCallback() {
                                    @Override
                                    public void onResult(CmdResult result, Object data) {
                                        if (result.isSuccess()) {
                                            goBackChart.setCurValue(defaultValue);
                                            goBackChart.updateValues(false);
                                            goBackInput.setText(defaultValue + "");

                                            X8AppSettingLog.setExp(defaultValue, defaultValue, defaultValue, defaultValue);
                                        }
                                    }
                                }, defaultValue, defaultValue);
                            }
                        });
            }
            resetDialog.show();
        }
    }

    /**
     * Values outside 10 to 100 are dropped without feedback: 9 or 101 return here, while 10 and
     * 100 pass. An accepted value moves the chart before it is sent. The results are ignored and,
     * unlike a finished drag, nothing is logged. Go-back sends the value as both arguments.
     */
    @Override
    public void onInputChanged(int resId, int value) {
        if (!(value >= 10 && value <= 100)) {
            return;
        }
        if (resId == R.id.edt_to_up_down) {
            upDownChart.setCurValue(value);
            upDownChart.updateValues(false);
            controller.setUpDownExp(new ResultCallback<Object>() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.isSuccess()) {
                    }
                }
            }, value);
        } else if (resId == R.id.edt_to_left_right) {
            leftRightChart.setCurValue(value);
            leftRightChart.updateValues(false);
            controller.setLeftRightExp(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                }
            }, value);
        } else if (resId == R.id.edt_to_go_back) {
            goBackChart.setCurValue(value);
            goBackChart.updateValues(false);
            controller.setGoBackExp(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                }
            }, value, value);
        }
    }

    /**
     * Inflates the layout into rootView and keeps the result as groupView, which every other
     * method depends on. The fields get centred text with a fixed % suffix and start disabled.
     * context is captured here for the toast and the reset dialog.
     */
    @Override
    public void bindView(View rootView) {
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        groupView = inflater.inflate(R.layout.x8s21_main_fc_exp_setting,
                (ViewGroup) rootView, true);
        contentLayout = groupView.findViewById(R.id.exp_content_layout);
        returnButton = groupView.findViewById(R.id.img_return);
        resetButton = groupView.findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(this);
        upDownInput = groupView.findViewById(R.id.edt_to_up_down);
        leftRightInput = groupView.findViewById(R.id.edt_to_left_right);
        goBackInput = groupView.findViewById(R.id.edt_to_go_back);

        upDownInput.setGravity(Gravity.CENTER);
        upDownInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        upDownInput.setFixedText("%");

        leftRightInput.setGravity(Gravity.CENTER);
        leftRightInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        leftRightInput.setFixedText("%");

        goBackInput.setGravity(Gravity.CENTER);
        goBackInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        goBackInput.setFixedText("%");

        upDownInput.setOnInputChangedListener(this);
        leftRightInput.setOnInputChangedListener(this);
        goBackInput.setOnInputChangedListener(this);

        upDownInput.setEnabled(false);
        leftRightInput.setEnabled(false);
        goBackInput.setEnabled(false);

        upDownChart = groupView.findViewById(R.id.cv_to_up_down);
        leftRightChart = groupView.findViewById(R.id.cv_to_left_right);
        goBackChart = groupView.findViewById(R.id.cv_to_go_back);

        upDownChart.setOnSeekChangeListener(this);
        leftRightChart.setOnSeekChangeListener(this);
        goBackChart.setOnSeekChangeListener(this);

        context = groupView.getContext();

        initViews();
    }

    /**
     * Shows the error toast and then replaces the bad text with the chart's current value before
     * dropping focus. The value is a double, so String.valueOf gives text such as 50.0. An unknown
     * view id leaves the value at 0.
     */
    @Override
    public void onInputError(EditText view, int resId, String content) {
        X8ToastUtil.showToast(context,
                groupView.getContext().getString(R.string.x8_fc_exp_error_tip), Toast.LENGTH_SHORT);
        double value = 0;
        if (view.getId() == R.id.edt_to_up_down) {
            value = upDownChart.getCurValue();
        } else if (view.getId() == R.id.edt_to_left_right) {
            value = leftRightChart.getCurValue();
        } else if (view.getId() == R.id.edt_to_go_back) {
            value = goBackChart.getCurValue();
        }
        view.setText(String.valueOf(value));
        view.clearFocus();
    }

    /**
     * Runs during a drag and only mirrors the position into the matching field, truncated so that
     * 42.7 shows as 42. Nothing is sent until onSeekFinished.
     */
    @Override
    public void onSeekChanged(int resId, double progress) {
        if (resId == R.id.cv_to_up_down) {
            upDownInput.setText((int) progress + "");
        } else if (resId == R.id.cv_to_left_right) {
            leftRightInput.setText((int) progress + "");
        } else if (resId == R.id.cv_to_go_back) {
            goBackInput.setText((int) progress + "");
        }
    }
}
