/*
 * Drives the camera's other-settings panel. This covers a grid-line picker held in a ViewStub, the
 * SD card capacity and free-space texts, two switches, and the format and reset rows. bindView
 * must run first: it fills the view fields, loads gridType from DeviceState and makes this class
 * the click listener. onClick then swaps between the main layout and the grid layout, and sends
 * format or reset requests through the presenter given to setPresenter. Camera state arrives
 * through onConnectionChanged and updateSdcardInfo, which share sdcardCapacityGb with
 * refreshSdcardFree to decide when the card text is redrawn.
 */
package com.briritor.app.x8p.controls.camera;

import org.greenrobot.eventbus.EventBus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8p.widget.X8PieView;
import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;
import com.briritor.widget.X8ToastUtil;

import app.ack.CameraStateAdvAck;
import app.base.KeyValue;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.BaseViewController;
import app.callbacks.SettingsCallback;
import app.control.DeviceState;
import app.control.PrefKeys;
import app.control2.SdkCommandSender;
import app.core.AppContextHolder;
import app.core2.DroneHub;
import app.util2.NumberParser;

public class CameraOtherSettingHolder extends BaseViewController
        implements View.OnClickListener {
    private Context context;
    private RelativeLayout otherSettingLayout;
    private PercentLinearLayout linesSettingLayout;
    private ViewStub linesSettingStub;
    private TextView currentLinesText;
    private TextView noneLineText;
    private TextView centerPointText;
    private TextView nineLinesText;
    private TextView diagonalNineText;
    private TextView sdcardFreeText;
    private TextView sdcardCapacityText;
    private SwitchButton encodeSwitch;
    private SwitchButton squareSwitch;
    private int gridType;
    private RelativeLayout sdcardFormatLayout;
    private RelativeLayout cameraResetLayout;
    private CustomDoubleDialog formatDialog;
    private SdkCommandSender presenter;
    private SettingsCallback listener;
    /**
     * Free space last shown, in the unit labelled "G". -1 means no card or not yet known, and
     * 0 or less blocks refreshSdcardFree.
     */
    private double sdcardCapacityGb = -1;

    /**
     * Turns gridType into the label shown on the main layout: 0 none, 1 center point, 2 nine-grid,
     * 3 nine-grid with diagonals. Any other value returns null, which the TextView shows as empty.
     */
    private String currentGridLabel() {
        String name = null;
        switch (this.gridType) {
            case 0: {
                name = this.context.getString(R.string.x8_general_grid_line_nothing);
                break;
            }

            case 1: {
                name = this.context.getString(R.string.x8_center_point);
                break;
            }

            case 2: {
                name = this.context.getString(R.string.x8_grid_nine);
                break;
            }

            case 3: {
                name = this.context.getString(R.string.x8_grid_nine_and_diagonal);
            }
        }
        return name;
    }

    private boolean wasConnected = true;

    CameraOtherSettingHolder(View convertView) {
        super(convertView);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * When connected, reset and format are enabled only if the drone is not recording and the camera
     * is not busy. Format also needs a card, and a null camera state leaves format as it was.
     * Disconnecting disables both and resets sdcardCapacityGb to -1, so the next updateSdcardInfo redraws
     * even when the value is unchanged.
     */
    @Override
    public void onConnectionChanged(boolean connected) {
        super.onConnectionChanged(connected);
        if (this.wasConnected != connected) {
            this.wasConnected = connected;
        }
        if (connected) {
            if (CameraSettings.workMode != CameraSettings.WorkMode.recording && !DroneHub.getInstance().getLinkManager().isCameraBusy()) {
                CameraStateAdvAck state = DroneHub.getInstance().getLinkManager().getCameraStateAdvAck();
                if (state != null) {
                    if (state.isInfo3()) {
                        this.setGroupsEnabled(false, this.sdcardFormatLayout);
                    } else {
                        this.setGroupsEnabled(true, this.sdcardFormatLayout);
                    }
                }
                this.setGroupsEnabled(true, this.cameraResetLayout);
            } else {
                this.setGroupsEnabled(false, this.cameraResetLayout, this.sdcardFormatLayout);
            }
        } else {
            this.setGroupsEnabled(false, this.cameraResetLayout, this.sdcardFormatLayout);
            this.sdcardCapacityText.setText("");
            this.sdcardCapacityGb = -1;
        }
    }

    /**
     * Walks each group depth first and sets the group itself and every descendant, so nested rows
     * follow the parent. A null or empty vgs does nothing.
     */
    private void setGroupsEnabled(boolean enable, ViewGroup... vgs) {
        if (vgs != null && vgs.length > 0) {
            for (ViewGroup vg : vgs) {
                vg.setEnabled(enable);
                int childCount = vg.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    View v = vg.getChildAt(i);
                    if (v instanceof ViewGroup) {
                        this.setGroupsEnabled(enable, (ViewGroup) v);
                        continue;
                    }
                    v.setEnabled(enable);
                }
            }
        }
    }

    /**
     * Called from squareSwitch's listener. The inverse of isVisible is set back on the switch,
     * posted on the EventBus and saved under the same key onResume reads, so the switch, listeners
     * and preferences get the same value.
     */
    private void setHistogramVisible(View button, boolean isVisible) {
        this.squareSwitch.setSwitchState(!isVisible);
        EventBus.getDefault().post(new KeyValue<>("x8s21_show_histogram_view", !isVisible));
        SPStoreManager.getInstance().saveBoolean("x8s21_show_histogram_view", !isVisible);
    }

    /**
     * Shows the chosen grid option in blue and the other three in white. The listener and
     * DeviceState hear of the new index only when a listener has been set through setListener.
     * Preferences are written later, when the back arrow is handled in onClick.
     */
    private void refreshGridColors() {
        this.noneLineText.setTextColor(this.gridType == 0 ? this.context.getResources().getColor(R.color.x8_fc_all_setting_blue) : this.context.getResources().getColor(R.color.white_100));
        this.centerPointText.setTextColor(this.gridType == 1 ? this.context.getResources().getColor(R.color.x8_fc_all_setting_blue) : this.context.getResources().getColor(R.color.white_100));
        this.nineLinesText.setTextColor(this.gridType == 2 ? this.context.getResources().getColor(R.color.x8_fc_all_setting_blue) : this.context.getResources().getColor(R.color.white_100));
        this.diagonalNineText.setTextColor(this.gridType == 3 ? this.context.getResources().getColor(R.color.x8_fc_all_setting_blue) : this.context.getResources().getColor(R.color.white_100));
        if (this.listener != null) {
            this.listener.onIndexChanged(this.gridType);
            DeviceState.getInstance().setGlineOption(this.gridType);
        }
    }

    /**
     * Package-level entry that redraws the per-mode free text from the last stored capacity.
     */
    void refreshFreeSpace() {
        this.refreshSdcardFree();
    }

    public void setPresenter(SdkCommandSender presenter) {
        this.presenter = presenter;
    }

    /**
     * Does nothing until updateSdcardInfo has stored a positive value. In takePhoto or record mode
     * the matching string is formatted with a fixed number. Any other work mode, recording
     * included, sets the text to empty.
     */
    @SuppressLint(value = {"StringFormatMatches"})
    private void refreshSdcardFree() {
        if (this.sdcardCapacityGb <= 0.0) {
            return;
        }
        String text = "";
        if (CameraSettings.workMode == CameraSettings.WorkMode.takePhoto) {
            text = String.format(this.context.getResources().getString(R.string.x8_sdcard_photo_free), 3);
        } else if (CameraSettings.workMode == CameraSettings.WorkMode.record) {
            text = String.format(this.context.getResources().getString(R.string.x8_sdcard_record_free), 6);
        }
        this.sdcardFreeText.setText(text);
    }

    public void setListener(SettingsCallback listener) {
        this.listener = listener;
    }

    @SuppressLint(value = {"SetTextI18n"})
    void updateSdcardInfo(CameraStateAdvAck state) {
        if (state.isInfo3()) {
            this.sdcardCapacityText.setText(this.getTextById(R.string.x8_tf_no_exit));
            this.sdcardCapacityGb = -1;
        } else {
            String total;
            String capacity = NumberParser.formatDecimal(state.getFreeSpace() / 1024.0 / 1024.0, 1);
            // An empty formatted string is read as 0, which is stored and shown, but
            // refreshSdcardFree then draws nothing for it.
            if (capacity.equals("")) {
                capacity = "0";
            }
            double value = NumberParser.parseDouble(capacity, 0.0);
            // Redraws only when the parsed free value changes. A change in total space alone does
            // not update the text.
            if (this.sdcardCapacityGb != (double) value) {
                this.sdcardCapacityGb = value;
                total = NumberParser.formatDecimal(state.getTotalSpace() / 1024.0 / 1024.0, 1);
                this.sdcardCapacityText.setText(capacity + "G/" + total + "G");
                this.refreshSdcardFree();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The first open inflates the stub once and caches the grid views, and later opens reuse
        // linesSettingLayout. Each open recolors the options from the current gridType.
        if (id == R.id.x8_lines_layout) {
            if (this.linesSettingLayout == null) {
                this.linesSettingStub.inflate();
                this.linesSettingLayout = (PercentLinearLayout) this.rootView.findViewById(R.id.rl_main_camera_otherSetting_layout_grid);
                ImageView back = (ImageView) this.rootView.findViewById(R.id.img_return);
                this.noneLineText = (TextView) this.rootView.findViewById(R.id.x8_lines_layout_none);
                this.centerPointText = (TextView) this.rootView.findViewById(R.id.x8_lines_layout_center_point);
                this.nineLinesText = (TextView) this.rootView.findViewById(R.id.x8_lines_layout_nine_lines);
                this.diagonalNineText = (TextView) this.rootView.findViewById(R.id.x8_lines_layout_diagonal_and_nine);
                back.setOnClickListener((View.OnClickListener) this);
                this.noneLineText.setOnClickListener((View.OnClickListener) this);
                this.centerPointText.setOnClickListener((View.OnClickListener) this);
                this.nineLinesText.setOnClickListener((View.OnClickListener) this);
                this.diagonalNineText.setOnClickListener((View.OnClickListener) this);
            }
            this.linesSettingLayout.setVisibility(View.VISIBLE);
            this.otherSettingLayout.setVisibility(View.GONE);
            this.refreshGridColors();
        } else if (id == R.id.img_return) {
            this.linesSettingLayout.setVisibility(View.GONE);
            this.otherSettingLayout.setVisibility(View.VISIBLE);
            this.currentLinesText.setText(this.currentGridLabel());
            SPStoreManager.getInstance().saveInt(PrefKeys.glineOptionKey, this.gridType);
            DeviceState.getInstance().setGlineOption(this.gridType);
        } else if (id == R.id.x8_lines_layout_none) {
            this.gridType = 0;
            this.refreshGridColors();
        } else if (id == R.id.x8_lines_layout_center_point) {
            this.gridType = 1;
            this.refreshGridColors();
        } else if (id == R.id.x8_lines_layout_nine_lines) {
            this.gridType = 2;
            this.refreshGridColors();
        } else if (id == R.id.x8_lines_layout_diagonal_and_nine) {
            this.gridType = 3;
            this.refreshGridColors();
        } else if (id == R.id.x8_sdcard_format_layout) {
            if (CameraSettings.workMode == CameraSettings.WorkMode.recording) {
                return;
            }
            this.formatDialog = new CustomDoubleDialog(this.context, this.context.getString(R.string.x8_sdcard_format_title), this.context.getString(R.string.x8_sdcard_format_tip), new CustomDoubleDialog.ButtonClickListener() {

                @Override
                public void onLeftClick() {
                    CameraOtherSettingHolder.this.formatDialog.dismiss();
                }

                @Override
                public void onRightClick() {
                    // Sends the presenter request, then dismisses the dialog at once without
                    // waiting for a reply. The toast appears only on a successful result, and a
                    // failure shows nothing.
                    CameraOtherSettingHolder.this.presenter.requestCalibration(new ResultCallback() {
                        @Override
                        public void onResult(CmdResult cmdResult, Object entry) {
                            if (cmdResult.isSuccess()) {
                                X8ToastUtil.showToast(CameraOtherSettingHolder.this.context, CameraOtherSettingHolder.this.context.getResources().getString(R.string.x8_sdcard_format_rt), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                    CameraOtherSettingHolder.this.formatDialog.dismiss();
                }
            });
            this.formatDialog.show();
        } else if (id == R.id.x8_camera_reset_layout) {
            if (CameraSettings.workMode == CameraSettings.WorkMode.recording) {
                return;
            }
            this.formatDialog = new CustomDoubleDialog(this.context, this.context.getString(R.string.x8_camera_reset_title), this.context.getString(R.string.x8_camera_reset_tip), new CustomDoubleDialog.ButtonClickListener() {

                @Override
                public void onLeftClick() {
                    CameraOtherSettingHolder.this.formatDialog.dismiss();
                }

                @Override
                public void onRightClick() {
                    CameraOtherSettingHolder.this.presenter.requestVoiceState(new ResultCallback() {
                        @Override
                        public void onResult(CmdResult cmdResult, Object entry) {
                            if (cmdResult.isSuccess()) {
                                Toast.makeText(CameraOtherSettingHolder.this.context, CameraOtherSettingHolder.this.context.getResources().getString(R.string.x8_camera_reset_rt), Toast.LENGTH_SHORT).show();
                                // A style index of -1 is what CameraParamHolder's constructor
                                // checks with getStyleIndex() < 0 before it fills the sharpness
                                // list.
                                DroneHub.getInstance().getLinkManager().setStyleIndex(-1);
                            }
                        }
                    });
                    CameraOtherSettingHolder.this.formatDialog.dismiss();
                }
            });
            this.formatDialog.show();
        }
    }

    @Override
    public void bindView(View view) {
        this.context = view.getContext();
        this.panelView = view.findViewById(R.id.rl_main_camera_otherSetting_layout);
        X8PieView pieView = (X8PieView) view.findViewById(R.id.x8_pieView);
        String[] sdcardLabels = this.context.getResources().getStringArray(R.array.x8_sdcard_array);
        pieView.setData(new int[]{45, 65, 78}, sdcardLabels);
        View lineSetting = view.findViewById(R.id.x8_lines_layout);
        this.linesSettingStub = (ViewStub) view.findViewById(R.id.x8_lines_setting_stub);
        this.otherSettingLayout = (RelativeLayout) view.findViewById(R.id.x8_other_setting_main_layout);
        this.currentLinesText = (TextView) view.findViewById(R.id.tv_current_lines_setting);
        // The grid choice comes from DeviceState, so the label matches the last value given to it.
        this.gridType = DeviceState.getInstance().getGlineOption();
        this.currentLinesText.setText(this.currentGridLabel());
        lineSetting.setOnClickListener((View.OnClickListener) this);
        this.sdcardFormatLayout = (RelativeLayout) view.findViewById(R.id.x8_sdcard_format_layout);
        this.cameraResetLayout = (RelativeLayout) view.findViewById(R.id.x8_camera_reset_layout);
        this.sdcardFormatLayout.setOnClickListener((View.OnClickListener) this);
        this.cameraResetLayout.setOnClickListener((View.OnClickListener) this);
        this.sdcardFreeText = (TextView) view.findViewById(R.id.sdcard_free_tv);
        this.sdcardCapacityText = (TextView) view.findViewById(R.id.sdcard_capacity_tv);
        this.encodeSwitch = (SwitchButton) view.findViewById(R.id.encode_switch_button);
        this.encodeSwitch.setSwitchState(false);
        // After each change the switch is forced to the opposite of isOpen, and the posted value
        // follows that forced state. Opening posts FALSE and leaves the switch off; closing posts
        // TRUE and leaves it on.
        this.encodeSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {

            @Override
            public void onSwitch(View button, boolean isOpen) {
                if (isOpen) {
                    EventBus.getDefault().post(new KeyValue<>("x8_change_decode_type", Boolean.FALSE));
                    CameraOtherSettingHolder.this.encodeSwitch.setSwitchState(false);
                } else {
                    EventBus.getDefault().post(new KeyValue<>("x8_change_decode_type", Boolean.TRUE));
                    CameraOtherSettingHolder.this.encodeSwitch.setSwitchState(true);
                }
            }
        });
        this.squareSwitch = (SwitchButton) view.findViewById(R.id.x8_square_switch);
        this.squareSwitch.setOnSwitchListener((button, isOpen) -> {
            setHistogramVisible(button, isOpen);
        });
        // With a column count of 5 the histogram row is hidden, though squareSwitch is still found
        // and wired above.
        if (AppContextHolder.columnCount == 5) {
            view.findViewById(R.id.x8_square_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the histogram switch from the value setHistogramVisible saved, so it matches
        // preferences each time the screen resumes.
        this.squareSwitch.setSwitchState(SPStoreManager.getInstance().getBoolean("x8s21_show_histogram_view"));
    }
}
