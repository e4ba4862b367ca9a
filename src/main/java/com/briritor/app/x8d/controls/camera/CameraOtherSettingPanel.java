/*
 * Drives a camera settings panel: bindView wires the views, and clicks, link changes and storage
 * readings pushed in by the caller then update it. A grid-overlay sub-page is inflated from a
 * ViewStub on first use. The selected option lives in gridType and is written to DeviceState, the
 * shared-preference store and the ModeListener. Format and reset go through confirmation dialogs
 * and then through the SdkCommandSender passed to setCameraCommander, so that setter must run
 * before those rows are tapped. The decoder and histogram toggles persist booleans and broadcast
 * them on EventBus.
 */
package com.briritor.app.x8d.controls.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8PieView;
import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;

import app.ack.CameraStateAdvAck;
import app.base.KeyValue;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.SdkCommandSender;
import app.control.DeviceState;
import app.control.PrefKeys;
import app.core.AppContextHolder;
import app.core2.DroneHub;
import app.ui.panel.BasePanel;
import app.ui.panel.ModeListener;
import app.util2.NumberParser;

public class CameraOtherSettingPanel extends BasePanel implements View.OnClickListener {

    /**
     * Null until setCameraCommander is called; only the confirm buttons of the format and reset
     * dialogs use it.
     */
    private SdkCommandSender cameraCommander;

    private RelativeLayout mainSettingLayout;
    private PercentLinearLayout gridSettingLayout;
    private ViewStub gridSettingStub;
    private RelativeLayout formatLayout, resetLayout;
    private TextView sdcardFreeText, sdcardCapacityText;
    private TextView lineSettingText, noneLinesText, centerPointText, nineLinesText, diagonalNineText;
    private SwitchButton hardDecodeSwitch, histogramSwitch;


    /**
     * Index of the grid overlay: 0 none, 1 center point, 2 nine-grid, 3 nine-grid with diagonals,
     * matching both currentGridName and the four option views.
     */
    private int gridType;
    /**
     * Last parsed free-space value, in the units shown (raw remaining divided by 1024 twice). -1
     * means no reading is shown: the next updateStorageInfo then repaints, and
     * refreshFreeSpaceText does nothing until it does.
     */
    private double lastCapacity = -1;

    private Context context;

    private ModeListener listener;


    /**
     * Holds the most recent dialog so its button callbacks can dismiss it; each format or reset
     * tap replaces it with a new one.
     */
    private DoubleButtonDialog confirmDialog;


    CameraOtherSettingPanel(View view) {
        super(view);

    }

    @Override
    public void initViews() {

    }

    /**
     * Returns null for any gridType outside 0 to 3.
     */
    private String currentGridName() {
        switch (gridType) {
            case 0:
                return context.getString(R.string.x8_general_grid_line_nothing);
            case 1:
                return context.getString(R.string.x8_center_point);
            case 2:
                return context.getString(R.string.x8_grid_nine);
            case 3:
                return context.getString(R.string.x8_grid_nine_and_diagonal);
            default:
                return null;
        }
    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Last relay state seen by onRelayChanged; starts as true.
     */
    private boolean wasConnected = true;

    @Override
    public void onRelayChanged(boolean connected) {
        super.onRelayChanged(connected);
        if (wasConnected != connected) {
            wasConnected = connected;
        }

        // When connected, reset is enabled only if not recording and the link manager does not
        // report the camera busy; otherwise both rows are disabled. If no state ack is available
        // yet, the format row keeps its current enabled state.
        if (connected) {
            if (VideoResolutionTable.captureMode != VideoResolutionTable.CaptureMode.recording && !DroneHub.getInstance().getLinkManager().isCameraBusy()) {
                CameraStateAdvAck csa = DroneHub.getInstance().getLinkManager().getCameraStateAdvAck();
                if (csa != null) {
                    // With a state ack, the format row follows the card: disabled when the ack
                    // reports the card missing, enabled otherwise.
                    if (csa.isSdcardMissing()) {
                        setGroupEnabled(false, formatLayout);
                    } else {
                        setGroupEnabled(true, formatLayout);
                    }
                }
                setGroupEnabled(true, resetLayout);
            } else {
                setGroupEnabled(false, resetLayout, formatLayout);
            }
        } else {
            // Clearing the text and setting lastCapacity to -1 makes the first reading after
            // reconnecting repaint the label.
            setGroupEnabled(false, resetLayout, formatLayout);
            sdcardCapacityText.setText("");
            lastCapacity = -1;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Reloaded on every show, so the switch reflects the value saved by onHistogramSwitched.
        histogramSwitch.setSwitchState(SPStoreManager.getInstance().getBoolean("x8d_show_histogram_view"));
    }

    public void setCameraCommander(SdkCommandSender cameraCommander) {
        this.cameraCommander = cameraCommander;
    }

    /**
     * Re-runs the free-space hint for the current capture mode; it has no effect while
     * lastCapacity is zero or below.
     */
    void refreshSdcardFree() {
        refreshFreeSpaceText();
    }

    public void setListener(ModeListener listener) {
        this.listener = listener;
    }


    @SuppressLint({"SetTextI18n"})
    void updateStorageInfo(CameraStateAdvAck csa) {
        // A missing card shows its message and resets lastCapacity, so a card inserted later is
        // painted on its first reading.
        if (csa.isSdcardMissing()) {
            sdcardCapacityText.setText(getText(R.string.x8_tf_no_exit));
            lastCapacity = -1;
            return;
        }
        // Raw remaining space is divided by 1024 twice before formatting; for example, 2,621,440
        // becomes 2.5.
        String left = NumberParser.formatDecimal((csa.getRemainSpace()) / 1024.0 / 1024.0, 1);
        // An empty formatted result falls back to "0", so both the parse and the label get a
        // value.
        if (left.isEmpty()) {
            left = "0";
        }

        // The comparison below uses this parsed value, with 0.0 passed as the fallback, so raw
        // changes that format to the same text cause no repaint.
        double leftInt = NumberParser.parseDouble(left, 0.0D);

        // The label and free-space hint are rewritten only when the parsed remaining value
        // changes. Resetting lastCapacity to -1 elsewhere forces a repaint on the next reading.
        if (lastCapacity != leftInt) {
            lastCapacity = leftInt;
            String cap = NumberParser.formatDecimal((csa.getTotalSpace()) / 1024.0 / 1024.0, 1);
            // Produces a label such as "2.5G/29.7G", with the total converted the same way as the
            // remaining space.
            sdcardCapacityText.setText(left + "G" + "/" + cap + "G");
            // lastCapacity is set before this call so that its guard sees the new reading; a
            // reading of 0 leaves the hint unchanged.
            refreshFreeSpaceText();

        }
    }

    /**
     * Null or empty input returns at once. Nested groups recurse, so every descendant, not just
     * the direct children, gets the same enabled state.
     */
    private void setGroupEnabled(boolean enable, ViewGroup... groups) {
        if (groups == null || groups.length <= 0) {
            return;
        }
        for (ViewGroup group : groups) {
            group.setEnabled(enable);
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = group.getChildAt(i);
                if (view instanceof ViewGroup) {
                    setGroupEnabled(enable, (ViewGroup) view);
                } else {
                    view.setEnabled(enable);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.x8_lines_layout) {

            // The grid settings page is inflated lazily on first use
            if (gridSettingLayout == null) {
                // A ViewStub can't be inflated twice; the null check on gridSettingLayout limits
                // this block to the first tap.
                gridSettingStub.inflate();
                // Views on the inflated page are looked up through rootView from BasePanel rather
                // than through the bound view.
                gridSettingLayout = rootView.findViewById(R.id.rl_main_camera_otherSetting_layout_grid);
                ImageView backImg = rootView.findViewById(R.id.img_return);

                noneLinesText = rootView.findViewById(R.id.x8_lines_layout_none);
                centerPointText = rootView.findViewById(R.id.x8_lines_layout_center_point);
                nineLinesText = rootView.findViewById(R.id.x8_lines_layout_nine_lines);
                diagonalNineText = rootView.findViewById(R.id.x8_lines_layout_diagonal_and_nine);
                backImg.setOnClickListener(this);
                noneLinesText.setOnClickListener(this);
                centerPointText.setOnClickListener(this);
                nineLinesText.setOnClickListener(this);
                diagonalNineText.setOnClickListener(this);

            }

            // Switches to the grid page and highlights the option that is current when the page
            // opens.
            gridSettingLayout.setVisibility(View.VISIBLE);
            mainSettingLayout.setVisibility(View.GONE);
            refreshGridColors();

        } else if (id == R.id.img_return) {
            gridSettingLayout.setVisibility(View.GONE);
            mainSettingLayout.setVisibility(View.VISIBLE);
            // Returning commits the choice: the label is updated, gridType is saved under
            // PrefKeys.glineOptionKey and written to DeviceState. Option taps before this only
            // recolor and notify the listener.
            lineSettingText.setText(currentGridName());

            SPStoreManager.getInstance().saveInt(PrefKeys.glineOptionKey, gridType);
            DeviceState.getInstance().setGlineOption(gridType);
        } else if (id == R.id.x8_lines_layout_none) {
            // Option taps change only gridType and the highlight; the choice is persisted when the
            // back image is tapped.
            gridType = 0;
            refreshGridColors();
        } else if (id == R.id.x8_lines_layout_center_point) {
            gridType = 1;
            refreshGridColors();
        } else if (id == R.id.x8_lines_layout_nine_lines) {
            gridType = 2;
            refreshGridColors();
        } else if (id == R.id.x8_lines_layout_diagonal_and_nine) {
            gridType = 3;
            refreshGridColors();
        } else if (id == R.id.x8_sdcard_format_layout) {
            // Ignored while recording, which matches onRelayChanged disabling this row in that
            // mode.
            if (VideoResolutionTable.captureMode == VideoResolutionTable.CaptureMode.recording) {
                return;
            }
            confirmDialog = new DoubleButtonDialog(context, context.getString(R.string.x8_sdcard_format_title),
                    context.getString(R.string.x8_sdcard_format_tip), new DoubleButtonDialog.ButtonClickListener() {
                @Override
                public void onLeftClick() {
                    confirmDialog.dismiss();
                }

                @Override
                public void onRightClick() {
                    // The format result is not handled here; the storage text changes only through
                    // later updateStorageInfo calls.
                    cameraCommander.formatSdcard(new ResultCallback() {
                        @Override
                        public void onResult(CmdResult result, Object data) {

                        }
                    });
                    // The dialog closes as soon as the command is sent, without waiting for its
                    // result.
                    confirmDialog.dismiss();
                }
            });

            confirmDialog.show();
        } else if (id == R.id.x8_camera_reset_layout) {
            if (VideoResolutionTable.captureMode == VideoResolutionTable.CaptureMode.recording) {
                return;
            }
            confirmDialog = new DoubleButtonDialog(context, context.getString(R.string.x8_camera_reset_title), context.getString(R.string.x8_camera_reset_tip), new DoubleButtonDialog.ButtonClickListener() {
                @Override
                public void onLeftClick() {
                    confirmDialog.dismiss();
                }

                @Override
                public void onRightClick() {
                    // On success the panel shows a toast and sets the link manager's camera status
                    // to -1; a failed result gives no feedback.
                    cameraCommander.resetCamera(new ResultCallback() {
                        @Override
                        public void onResult(CmdResult result, Object data) {
                            if (result.isSuccess()) {
                                Toast.makeText(context, context.getResources().getString(R.string.x8_camera_reset_rt), Toast.LENGTH_SHORT)
                                        .show();
                                DroneHub.getInstance().getLinkManager().setCameraStatus(-1);

                            }
                        }
                    });
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        }

    }


    @SuppressLint("StringFormatMatches")
    private void refreshFreeSpaceText() {
        // Skipped when no reading is shown (-1) or the parsed free space is 0.
        if (lastCapacity <= 0) {
            return;
        }
        String freeString = "";
        // Only the takePhoto and record modes get a formatted hint; in any other mode the text is
        // set to an empty string.
        if (VideoResolutionTable.captureMode == VideoResolutionTable.CaptureMode.takePhoto) {
            freeString = String.format(context.getResources().getString(R.string.x8_sdcard_photo_free),
                    3);

        } else if (VideoResolutionTable.captureMode == VideoResolutionTable.CaptureMode.record) {
            freeString = String.format(context.getResources().getString(R.string.x8_sdcard_record_free),
                    6);
        }

        sdcardFreeText.setText(freeString);
    }

    @Override
    public void bindView(View view) {
        // Every later string and color lookup uses this context, so bindView must run before the
        // other methods.
        context = view.getContext();
        contentView = view.findViewById(R.id.rl_main_camera_otherSetting_layout);


        X8PieView x8PieView = view.findViewById(R.id.x8_pieView);
        String[] labels = context.getResources().getStringArray(R.array.x8_sdcard_array);
        int values[] = new int[3];
        values[0] = 45;
        values[1] = 65;
        values[2] = 78;
        x8PieView.setData(values, labels);

        RelativeLayout linesLayout = view.findViewById(R.id.x8_lines_layout);
        gridSettingStub = view.findViewById(R.id.x8_lines_setting_stub);
        mainSettingLayout = view.findViewById(R.id.x8_other_setting_main_layout);

        lineSettingText = view.findViewById(R.id.tv_current_lines_setting);
        // gridType is seeded from DeviceState, so the label matches the last committed option.
        gridType = DeviceState.getInstance().getGlineOption();
        lineSettingText.setText(currentGridName());
        linesLayout.setOnClickListener(this);


        formatLayout = view.findViewById(R.id.x8_sdcard_format_layout);
        resetLayout = view.findViewById(R.id.x8_camera_reset_layout);
        formatLayout.setOnClickListener(this);
        resetLayout.setOnClickListener(this);

        sdcardFreeText = view.findViewById(R.id.sdcard_free_tv);
        sdcardCapacityText = view.findViewById(R.id.sdcard_capacity_tv);

        hardDecodeSwitch = view.findViewById(R.id.encode_switch_button);

        boolean isHardDec = SPStoreManager.getInstance().getBoolean("x8d_enable_hard_decode", false);
        hardDecodeSwitch.setSwitchState(isHardDec);
        hardDecodeSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View buttonView, boolean isOn) {
                // The stored value is the negation of isOn; the switch, the event and the
                // preference all use it. For example, isOn true gives hard false: the event
                // carries false, the switch is set off and false is saved.
                boolean hard = !isOn;
                if (hard) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new KeyValue<>("x8_change_decode_type", true));
                } else {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new KeyValue<>("x8_change_decode_type", false));
                }
                hardDecodeSwitch.setSwitchState(hard);
                SPStoreManager.getInstance().saveBoolean("x8d_enable_hard_decode", hard);
            }
        });

        histogramSwitch = view.findViewById(R.id.x8_square_switch);
        // Handled by onHistogramSwitched, which applies the same negation pattern as the decoder
        // switch.
        histogramSwitch.setOnSwitchListener((buttonView,  isOn) -> onHistogramSwitched(buttonView, isOn));

        // When AppContextHolder.columnCount is 5, the x8_square_layout row is hidden.
        if (AppContextHolder.columnCount == 5) {
            view.findViewById(R.id.x8_square_layout).setVisibility(View.GONE);
        }

    }


    /**
     * Sets the switch, posts the event and persists !isOn under the same key that onShow reads
     * back.
     */
    private void onHistogramSwitched(View view, boolean isOn) {
        histogramSwitch.setSwitchState(!isOn);
        org.greenrobot.eventbus.EventBus.getDefault().post(new KeyValue<>("x8d_show_histogram_view", !isOn));
        SPStoreManager.getInstance().saveBoolean("x8d_show_histogram_view", !isOn);
    }




    /**
     * The selected option gets the setting-blue color and the others white. When a listener is
     * set, the index is also reported and written to DeviceState at once; without one, DeviceState
     * changes only when the back image is tapped.
     */
    private void refreshGridColors() {
        noneLinesText.setTextColor(gridType == 0 ? (context.getResources().getColor(R.color.x8_fc_all_setting_blue)) : (context.getResources().getColor(R.color.white_100)));
        centerPointText.setTextColor(gridType == 1 ? (context.getResources().getColor(R.color.x8_fc_all_setting_blue)) : (context.getResources().getColor(R.color.white_100)));
        nineLinesText.setTextColor(gridType == 2 ? (context.getResources().getColor(R.color.x8_fc_all_setting_blue)) : (context.getResources().getColor(R.color.white_100)));
        diagonalNineText.setTextColor(gridType == 3 ? (context.getResources().getColor(R.color.x8_fc_all_setting_blue)) : (context.getResources().getColor(R.color.white_100)));
        if (listener != null) {
            listener.onIndexChanged(gridType);
            DeviceState.getInstance().setGlineOption(gridType);
        }
    }
}
