/*
 * Builds and runs a settings panel with three linked controls, up/down, left/right and go/back,
 * each pairing a chart slider with a numeric text input. The panel reads its starting values from
 * the device once a relay connection is reported, and pushes changes through a CommandSender when
 * a slider is released, a valid number is typed or the reset dialog is confirmed. Lifecycle
 * callbacks (bindView, then onResume/onStop) control visibility, and readyFlag gates relay events.
 * Connection state decides whether the controls are enabled and dimmed.
 */
package app.x8d.panel;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.X8CustomChartView;
import com.briritor.app.x8d.widget.X8FixedEditText;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8AppSettingLog;

import app.ack.AckGetSensitivity;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CommandSender;
import app.ui.panel.MediaCallback;
import app.ui.panel.ToggleablePanel;

/**
 * Acts as the click, text-input and slider listener for its own views, so a single instance routes
 * all user events by view id.
 */
public class ExposureSettingPanel extends ToggleablePanel implements View.OnClickListener, X8FixedEditText.OnInputChangedListener, X8CustomChartView.SeekChangeListener {
    private PercentRelativeLayout contentLayout;
    private ImageView returnImage;
    private X8CustomChartView upDownChart;
    private X8CustomChartView leftRightChart;
    private X8CustomChartView goBackChart;
    private ImageButton resetButton;
    private X8FixedEditText upDownInput;
    private X8FixedEditText leftRightInput;
    private X8FixedEditText goBackInput;
    private DoubleButtonDialog resetDialog;

    /**
     * Notified only when the return image is clicked, after the panel has stopped itself.
     */
    private MediaCallback listener;
    /**
     * Only loadCurrentValues checks this for null; the slider, input and reset paths call it
     * directly, so setPresenter must run before the user can interact.
     */
    private CommandSender presenter;
    /**
     * Captured in bindView; the reset dialog and the error toast depend on it.
     */
    private Context context;
    /**
     * Value written to all three controls and sent to the device when the reset dialog is
     * confirmed.
     */
    private final int defaultValue = 50;

    public ExposureSettingPanel(View view){
        super(view);
        loaded = false;
    }

    /**
     * Ensures the initial read from the device happens at most once per panel instance.
     */
    private boolean loaded;
    /**
     * Asks the device for its current values and copies them into the widgets: throttle percent
     * goes to up/down, yaw to left/right and roll to go/back.
     */
    private void loadCurrentValues() {
        if (presenter != null) {
            presenter.getSensitivity(new ResultCallback<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult result, AckGetSensitivity data) {
                    // On failure the widgets keep whatever they already show.
                    if (result.isSuccess()) {
                        upDownChart.setCurValue((double) data.getThroPercent());
                        upDownChart.updateValues(false);
                        upDownInput.setText(data.getThroPercent() + "");

                        leftRightChart.setCurValue((double) data.getYawPercent());
                        leftRightChart.updateValues(false);
                        leftRightInput.setText(data.getYawPercent() + "");

                        goBackChart.setCurValue((double) data.getRollPercent());
                        goBackChart.updateValues(false);
                        goBackInput.setText(data.getRollPercent() + "");
                    }
                }
            });
        }
    }

    /**
     * Relies on bindView having set contentGroup and returnImage; before that it does nothing.
     */
    @Override
    public void initViews() {
        if (contentGroup != null) {
            returnImage.setOnClickListener(this);
        }
    }

    /**
     * Clearing readyFlag first makes any later onRelayChanged calls return immediately until
     * onResume runs again.
     */
    @Override
    public void onStop() {
        this.readyFlag = false;
        contentGroup.setVisibility(View.GONE);
        disableAll();
    }

    /**
     * Ignored unless the panel is between onResume and onStop.
     */
    @Override
    public void onRelayChanged(boolean connected) {
        if(!readyFlag){
            return;
        }
        if(readyFlag) {
            // loaded is set before the request is sent, so later connected events do not fetch
            // again, whether or not the first fetch succeeded.
            if (connected && !loaded) {
                loaded = true;
                loadCurrentValues();
            }
            if (!connected) {
                resetButton.setEnabled(false);
                resetButton.setAlpha(0.6f);
            }else{
                resetButton.setEnabled(true);
                resetButton.setAlpha(1.0f);
            }
            // Leaf views are updated by setChildrenEnabled; the charts are then updated through
            // their own setEnable and alpha, dimmed to 0.6 when disconnected.
            setChildrenEnabled(connected, contentLayout);

            if (goBackChart != null) {
                if (!connected) {
                    goBackChart.setAlpha(0.6f);
                    goBackChart.setEnable(false);
                } else {
                    goBackChart.setAlpha(1.0f);
                    goBackChart.setEnable(true);
                }
            }
            if (leftRightChart != null) {
                if (!connected) {
                    leftRightChart.setAlpha(0.6f);
                    leftRightChart.setEnable(false);
                } else {
                    leftRightChart.setAlpha(1.0f);
                    leftRightChart.setEnable(true);
                }
            }
            if (upDownChart != null) {
                if (!connected) {
                    upDownChart.setAlpha(0.6f);
                    upDownChart.setEnable(false);
                } else {
                    upDownChart.setAlpha(1.0f);
                    upDownChart.setEnable(true);
                }
            }
        }
    }

    /**
     * readyFlag is set before anything else so relay events arriving after resume are handled;
     * isGpsEnabled and refreshState come from the parent panel.
     */
    @Override
    public void onResume() {
        readyFlag = true;
        contentGroup.setVisibility(View.VISIBLE);
        refreshState();
        if (isGpsEnabled) {
            setChildrenEnabled(true, contentLayout);
            resetButton.setAlpha(1.0f);
            resetButton.setEnabled(true);
        }else{
            disableAll();
        }
    }

    /**
     * Walks nested groups recursively and changes only leaf views, not the groups themselves.
     * X8FixedEditText leaves are always set disabled, while their alpha still follows enabled (1.0
     * or 0.6), so the inputs look active without becoming editable here.
     */
    @Override
    public void setChildrenEnabled(boolean enabled, ViewGroup... vgs) {
        if (vgs != null && vgs.length > 0){
            for (ViewGroup vg : vgs) {
                int childCount = vg.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = vg.getChildAt(i);
                    if (child instanceof ViewGroup) {
                        setChildrenEnabled(enabled, (ViewGroup) child);
                    } else {
                        if (child instanceof X8FixedEditText){
                            child.setEnabled(false);
                        }else{
                            child.setEnabled(enabled);
                        }
                        if(enabled){
                            child.setAlpha(1.0f);
                        }else{
                            child.setAlpha(0.6f);
                        }
                    }
                }
            }
        }
    }

    /**
     * The reset button is handled separately here and in onResume, alongside the
     * setChildrenEnabled pass.
     */
    public void disableAll(){
        setChildrenEnabled(false, contentLayout);
        resetButton.setAlpha(0.6f);
        resetButton.setEnabled(false);
    }

    /**
     * Sends a command only when a slider is released; the double is truncated, so 73.9 is sent as
     * 73. Each successful result is logged through X8AppSettingLog, with -1 in the slots that
     * belong to other controls.
     */
    @Override
    public void onSeekFinished(final int viewId, final double value) {
        if (viewId == R.id.cv_to_up_down) {
            presenter.setUpDownExp(new ResultCallback<Object>() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.isSuccess()) {
                        X8AppSettingLog.setExp(-1, -1, (int) value, -1);
                    }
                }
            }, (int) value);
        } else if (viewId == R.id.cv_to_left_right) {
            presenter.setLeftRightExp(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.isSuccess()) {
                        X8AppSettingLog.setExp(-1, -1, -1, (int) value);
                    }
                }
            }, (int) value);
        } else if (viewId == R.id.cv_to_go_back) {
            presenter.setGoBackExp(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.isSuccess()) {
                        // The go/back value fills both of the first two log slots, matching the
                        // two copies passed to setGoBackExp.
                        X8AppSettingLog.setExp((int) value, (int) value, -1, -1);
                    }
                }
            }, (int) value, (int) value);
        }
    }

    public void setListener(MediaCallback listener) {
        this.listener = listener;
    }

    /**
     * Must be called before user interaction, because the slider, input and reset paths use
     * presenter without a null check.
     */
    public void setPresenter(CommandSender presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // Return hides and disables the panel through onStop before telling the listener.
        if (v.getId() == R.id.img_return) {
            onStop();
            if (listener != null) {
                listener.onRelease();
            }
        } else if (v.getId() == R.id.btn_reset) {
            // The dialog is built on the first reset click and reused afterwards; it needs
            // context, so bindView must already have run.
            if (resetDialog == null) {
                resetDialog = new DoubleButtonDialog(context, context.getString(R.string.x8_fc_sensitivity_reset_title), context.getString(R.string.x8_fc_sensitivity_reset_content), new DoubleButtonDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                        // no-op
                    }

                    @Override
                    public void onRightClick() {
                        // The three commands are sent one after another without waiting for each
                        // other, and each success callback updates only its own chart and input to
                        // 50.
                        presenter.setUpDownExp(new ResultCallback<Object>() {
                            @Override
                            public void onResult(CmdResult result, Object data) {
                                if (result.isSuccess()) {
                                    upDownChart.setCurValue((double) defaultValue);
                                    upDownChart.updateValues(false);
                                    upDownInput.setText(defaultValue + "");
                                }
                            }
                        }, defaultValue);

                        presenter.setLeftRightExp(new ResultCallback() {
                            @Override
                            public void onResult(CmdResult result, Object data) {
                                if (result.isSuccess()) {
                                    leftRightChart.setCurValue((double) defaultValue);
                                    leftRightChart.updateValues(false);
                                    leftRightInput.setText(defaultValue + "");
                                }
                            }
                        }, defaultValue);

                        presenter.setGoBackExp(new ResultCallback() {
                            @Override
                            public void onResult(CmdResult result, Object data) {
                                if (result.isSuccess()) {
                                    goBackChart.setCurValue((double) defaultValue);
                                    goBackChart.updateValues(false);
                                    goBackInput.setText(defaultValue + "");
                                    // Only the go/back callback writes the log entry, and it puts
                                    // 50 in all four slots.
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
     * 输入内容变化回调
     */
    @Override
    public void onInputChanged(int id, int value) {
        // 曝光度取值范围为10~100
        if (10 <= value && value <= 100) {
            // Accepts 10 to 100 inclusive, so 5 or 101 is dropped without feedback. A typed 60
            // moves the matching chart to 60 first and then sends 60 to the device; the command
            // result is not acted on.
            if (id == R.id.edt_to_up_down) {
                upDownChart.setCurValue((double) value);
                upDownChart.updateValues(false);

                presenter.setUpDownExp(new ResultCallback<Object>() {
                    @Override
                    public void onResult(CmdResult result, Object data) {
                        result.isSuccess();
                    }
                }, value);
            } else if (id == R.id.edt_to_left_right) {
                leftRightChart.setCurValue((double) value);
                leftRightChart.updateValues(false);

                presenter.setLeftRightExp(new ResultCallback() {
                    @Override
                    public void onResult(CmdResult result, Object data) {

                    }
                }, value);
            } else if (id == R.id.edt_to_go_back) {
                goBackChart.setCurValue((double) value);
                goBackChart.updateValues(false);

                presenter.setGoBackExp(new ResultCallback() {
                    @Override
                    public void onResult(CmdResult result, Object data) {

                    }
                }, value, value);
            }
        }
    }

    /**
     * 输入内容错误回调
     */
    @Override
    public void onInputError(EditText editText, int code, String text) {
        // The toast uses the string from contentGroup's context, which is the same object stored
        // in the context field by bindView.
        X8ToastUtil.showToast(context, contentGroup.getContext().getString(R.string.x8_fc_exp_error_tip), Toast.LENGTH_SHORT);
        int id = editText.getId();
        // Puts back the matching chart's current value through String.valueOf of a double, so 50
        // becomes "50.0". An id that matches none of the three inputs writes 0.
        editText.setText(String.valueOf(id == R.id.edt_to_up_down ? upDownChart.getCurValue() :
                id == R.id.edt_to_left_right ? leftRightChart.getCurValue() :
                        id == R.id.edt_to_go_back ? goBackChart.getCurValue() : 0));
        // Drops focus so the restored text is not left in an editing state.
        editText.clearFocus();
    }

    /**
     * Must run before initViews, onResume and onStop, which all assume the views found here are
     * set.
     */
    @Override
    public void bindView(View v) {
        // Because attachToRoot is true, inflate returns the parent v rather than the inflated
        // root, so contentGroup is v and the lookups below search all of v.
        contentGroup = LayoutInflater.from(v.getContext()).inflate(R.layout.x8d_main_fc_exp_setting, (ViewGroup) v, true);
        contentLayout = contentGroup.findViewById(R.id.exp_content_layout);
        returnImage = contentGroup.findViewById(R.id.img_return);
        resetButton = contentGroup.findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(this);
        upDownInput = contentGroup.findViewById(R.id.edt_to_up_down);
        leftRightInput = contentGroup.findViewById(R.id.edt_to_left_right);
        goBackInput = contentGroup.findViewById(R.id.edt_to_go_back);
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

        // The inputs start disabled; setChildrenEnabled also keeps them disabled.
        upDownInput.setEnabled(false);
        leftRightInput.setEnabled(false);
        goBackInput.setEnabled(false);

        upDownChart = contentGroup.findViewById(R.id.cv_to_up_down);
        leftRightChart = contentGroup.findViewById(R.id.cv_to_left_right);
        goBackChart = contentGroup.findViewById(R.id.cv_to_go_back);
        upDownChart.setOnSeekChangeListener(this);
        leftRightChart.setOnSeekChangeListener(this);
        goBackChart.setOnSeekChangeListener(this);
        context = contentGroup.getContext();
        // Called last because it needs returnImage, which is found above.
        initViews();
    }

    /**
     * Runs while a slider is dragged and only mirrors its value into the text input, truncated
     * (42.7 shows as 42); no command is sent until onSeekFinished.
     */
    @Override
    public void onSeekChanged(int id, double value) {
        if (id == R.id.cv_to_up_down) {
            upDownInput.setText((int) value + "");
        } else if (id == R.id.cv_to_left_right) {
            leftRightInput.setText((int) value + "");
        } else if (id == R.id.cv_to_go_back) {
            goBackInput.setText((int) value + "");
        }
    }
}
