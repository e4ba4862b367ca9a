/*
 * Shows a grid of camera option strings for one parameter key and sends the user's choice to the
 * camera. The owner loads the options through updateOptions. It filters the map keys, shows them
 * in the adapter and, for some keys, queries the camera so the grid marks the current value. A tap
 * reaches onItemSelected, which records selectedIndex and then sends a command with
 * responseCallback; that callback marks selectedIndex, so the index must be set before each send.
 * Video resolution taps also pass through onResolutionSelected, which adds a one-second tap
 * throttle and warning toasts.
 */
package com.briritor.app.x8d.controls.camera;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.ack.AckByteValue;
import app.ack.AckCameraCurrentParameters;
import app.ack.AckLevel;
import app.ack.AckValue;
import app.ack.CameraResponse;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control.PrefKeys;
import app.control2.SdkCommandSender;
import app.core2.DroneHub;
import app.ui.CheckBoxDialog;
import app.ui.GridDividerDecoration;
import app.ui.adapter.PhotoArrayParamAdapter;
import app.ui.panel.BasePanel;
import app.ui.panel.IntValueListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Panel with optional resolution and style selections.
 */
public class CameraOptionPanel extends BasePanel implements PhotoArrayParamAdapter.OnItemClickListener {
    /**
     * Taken from the bound view in bindView and used for toasts, the warning dialog and string
     * lookups.
     */
    private Context viewContext;
    private PhotoArrayParamAdapter optionAdapter;
    private IntValueListener listener;
    private RadioGroup resolutionGroup;
    /**
     * Backs the adapter created in bindView; the constructor fills it for the sharpness key.
     */
    private final List<String> styleList = new ArrayList<>();
    /**
     * Keys from the last updateOptions call that contain filterKey. Positions in this list are
     * what onItemSelected sends and what the query callbacks select.
     */
    private final List<String> optionValues = new ArrayList<>();
    private String paramKey;
    private SdkCommandSender cameraControl;
    /**
     * Position in optionValues of the last tapped item, or −1 before any tap or when the value is
     * absent. responseCallback marks it once the camera confirms.
     */
    private int selectedIndex = -1;
    /**
     * Time of the latest resolution tap in milliseconds, whether accepted or not. It starts at 0,
     * so the first tap is far more than a second after it and passes the throttle.
     */
    private long lastClickTime;
    /**
     * Set only by the video_resolution branch of updateOptions and stays −1 until then.
     * responseCallback passes this value to the listener, not selectedIndex.
     */
    private int resolutionIndex = -1;

    /**
     * The "sharpness" key loads the style list only when getStyleIndex() is below 0. Every other
     * key but "video_resolution" hides the resolution radio group.
     */
    public CameraOptionPanel(View contentView, SdkCommandSender control, String paramKey) {
        // optionAdapter and resolutionGroup are used right below, so they must already be assigned
        // when super(contentView) returns.
        super(contentView);
        this.cameraControl = control;
        this.paramKey = paramKey;
        if (paramKey.equals("sharpness")) {
            if (DroneHub.getInstance().getLinkManager().getStyleIndex() < 0) {
                Collections.addAll(this.styleList, contentView.getContext().getResources().getStringArray(R.array.x8_style_array));
                // Loads the style strings with no value map and position 0 selected.
                this.optionAdapter.updateData(this.styleList, null, this.paramKey, 0);
            }
        } else if (paramKey.equals("record_mode")) {
            this.resolutionGroup.setVisibility(View.GONE);
        } else if (!paramKey.equals("video_resolution")) {
            this.resolutionGroup.setVisibility(View.GONE);
        }
    }
    /**
     * Shared by every sendVoicePair call in this panel. On success, a reply of message type 2 with
     * id 91 (the code the timelapse branch of onItemSelected sends) has its payload byte stored as
     * the photo pano value. It then reports resolutionIndex to the listener and marks
     * selectedIndex in the grid. A failed result changes nothing.
     */
    private final ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onResult(CmdResult cmdResult, Object received) {
            if (cmdResult.success) {
                if (received instanceof CameraResponse) {
                    CameraResponse response = (CameraResponse) received;
                    if (response.getMsgType() == 2 && response.getMsgId() == 91) {
                        byte data = response.getPayloadByte();
                        X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().setCameraPhotoPano(data);
                    }
                }
                if (listener != null) {
                    listener.onValueChanged(resolutionIndex);
                }
                optionAdapter.setSelectedIndex(selectedIndex);
            }
        }
    };


    /**
     * Maps a label to 1 to 4 by the first matching substring, checked in the order 4K, 2.7K,
     * 1080P, 720P. For example, "2.7K 60fps" gives 2, and a label with none of these gives −1.
     * updateOptions compares the result with its valueIndex.
     */
    private int resolutionToIndex(String cameraparameter) {

        if (cameraparameter.contains("4K")) {
            return 1;
        } else if (cameraparameter.contains("2.7K")) {
            return 2;
        } else if (cameraparameter.contains("1080P")) {
            return 3;
        } else if (cameraparameter.contains("720P")) {
            return 4;
        }
        return -1;
    }


    private void onResolutionSelected(String resolutionLabel) {
        // The label is turned into a resolution code before the throttle check, so the lookup runs
        // even for dropped taps.
        int resolutionCode = VideoResolutionTable.findKeyByLabel(resolutionLabel);
        long now = System.currentTimeMillis();
        long distence = now - lastClickTime;
        // lastClickTime moves on every tap, even a dropped one. After an accepted tap, taps 800 ms
        // and 1600 ms later are each 800 ms after the tap before them, so both are dropped.
        lastClickTime = System.currentTimeMillis();
        // ignore repeated taps within one second
        if (distence < 1000L) {
            return;
        }
        // Code 32 only opens the warning dialog. The command is still sent without waiting for the
        // dialog.
        if (resolutionCode == 32) {
            showEightKWarning();
        }
        // These four codes always show the first toast. The send is stopped only when
        // PrefKeys.defaultFlag is set, which also adds a second toast; otherwise the command goes
        // out anyway.
        if (resolutionCode == 6
                || resolutionCode == 7
                || resolutionCode == 18
                || resolutionCode == 19) {
            X8ToastUtil.showToast(viewContext, R.string.x8d_not_support_focus_resolution, Toast.LENGTH_SHORT);
            if (PrefKeys.defaultFlag) {
                X8ToastUtil.showToast(viewContext, R.string.x8_sar_support_tips, Toast.LENGTH_SHORT);
                return;
            }
        }
        // Command 23 carries the resolution code as one byte. The reply marks the selectedIndex
        // that onItemSelected set before calling this method.
        cameraControl.sendVoicePair((byte) 23,
                (byte) resolutionCode, responseCallback);
    }
    private void showEightKWarning() {
        String title = viewContext.getString(R.string.x8d_8k_zip_time_record);
        String message = viewContext.getString(R.string.x8d_8k_hint);

        // The confirm callback is empty, so the dialog only informs the user.
        new CheckBoxDialog(viewContext, title, message, new CheckBoxDialog.ConfirmCallback() {
            @Override
            public void onSure() {
            }
        }).show();

    }


    @Override
    public void initViews() {

    }

    public void setListener(IntValueListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing for a null or empty map. Otherwise it rebuilds optionValues from the keys
     * containing filterKey, in the map's iteration order, and then switches on the constructor's
     * paramKey rather than on filterKey. selectedValue is matched against those keys, and indexOf
     * gives −1 when it is absent.
     */
    public void updateOptions(Map<String, String> optMap, String filterKey, String selectedValue, int valueIndex) {
        if (optMap != null && !optMap.isEmpty()) {
            optionValues.clear();
            for (Map.Entry<String, String> entry : optMap.entrySet()) {
                if (entry.getKey().contains(filterKey)) {
                    optionValues.add(entry.getKey());
                }
            }
            String key = paramKey;
            switch (key) {
                case "record_mode":
                    if (selectedValue != null) {
                        int selIdx = optionValues.indexOf(selectedValue);
                        optionAdapter.updateData(optionValues, optMap, paramKey, selIdx);
                        // The grid first shows the local guess; query 78 then replaces the mark
                        // with the level the camera reports. On failure the local guess stays.
                        cameraControl.sendMode((byte) 78, new ResultCallback() {
                            @Override
                            public void onResult(CmdResult cmdResult, Object mode) {
                                if (cmdResult.success) {
                                    AckLevel artAck = (AckLevel) mode;
                                    optionAdapter.setSelectedIndex(artAck.getLevel());
                                }
                            }
                        });

                    }
                    break;
                case "capture_mode":
                    if (selectedValue != null) {
                        // A timelapse value is recognised by containing the first
                        // whitespace-separated word of the x8_timelapse_capture_8 string.
                        // onItemSelected uses the same test.
                        if (selectedValue.contains(getText(R.string.x8_timelapse_capture_8).split("\\s+")[0])) {
                            AckCameraCurrentParameters params = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
                            // The first mark comes from the pano byte stored in the shared camera
                            // parameters, which responseCallback keeps up to date.
                            optionAdapter.updateData(optionValues, optMap, paramKey, params.getCameraPhotoPano());
                            cameraControl.sendMode((byte) 92, new ResultCallback() {
                                @Override
                                public void onResult(CmdResult cmdResult, Object mode) {
                                    if (cmdResult.success) {
                                        AckByteValue artAck = (AckByteValue) mode;
                                        // The camera's value is 1-based, so a reply of 3 selects
                                        // position 2.
                                        optionAdapter.setSelectedIndex(artAck.getByteValue() - 1);
                                    }
                                }
                            });
                        } else {
                            int selIdx = optionValues.indexOf(selectedValue);
                            optionAdapter.updateData(optionValues, optMap, paramKey, selIdx);
                            cameraControl.sendMode((byte) 90, new ResultCallback() {
                                @Override
                                public void onResult(CmdResult cmdResult, Object mode) {
                                    if (cmdResult.success) {
                                        AckByteValue artAck = (AckByteValue) mode;
                                        byte frameMode = artAck.getByteValue();
                                        // A negative byte is treated as 1 and so selects position
                                        // 0, the same position a failed query selects.
                                        frameMode = frameMode < 0 ? 0x01 : frameMode;
                                        optionAdapter.setSelectedIndex(frameMode - 1);
                                    } else {
                                        optionAdapter.setSelectedIndex(0);
                                    }
                                }
                            });
                        }
                    } else {
                        // Without a selected value the grid marks position 0 and no query is sent.
                        optionAdapter.updateData(optionValues, optMap, paramKey, 0);
                        optionAdapter.setSelectedIndex(0);
                    }
                    break;
                case "video_resolution":
                    if (selectedValue != null) {
                        int selIdx = optionValues.indexOf(selectedValue);
                        optionAdapter.updateData(optionValues, optMap, paramKey, selIdx);
                    }

                    // Computed even when selectedValue is null, in which case it becomes −1.
                    resolutionIndex = selectedValue != null ? resolutionToIndex(selectedValue) : -1;
                    // This return leaves the whole method, skipping the query, unless the label's
                    // index equals the caller's valueIndex. For example, a "1080P" label gives 3,
                    // so valueIndex must be 3 for the query to run.
                    if (resolutionIndex != valueIndex) {
                        return;
                    }
                    cameraControl.sendMode((byte) 24,
                            new ResultCallback() {
                                @Override
                                public void onResult(CmdResult cmdResult, Object result) {
                                    if (!cmdResult.success) {
                                        return;
                                    }
                                    // The reported value is turned into a short label and compared
                                    // for exact equality with each option. With no match, localIdx
                                    // stays −1.
                                    String label = VideoResolutionTable.getShortLabel(((AckValue) result).getValue());
                                    int localIdx = -1;
                                    for (int i = 0; i < optionValues.size(); i++) {
                                        if (label.equals(optionValues.get(i))) {
                                            localIdx = i;
                                            break;
                                        }
                                    }

                                    optionAdapter.setSelectedIndex(localIdx);
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void bindView(View view) {
        // The adapter starts on styleList, the list the constructor fills for the sharpness key.
        // The grid has four columns and no item animation.
        viewContext = view.getContext();
        resolutionGroup = (RadioGroup) view.findViewById(R.id.x8_rg_camera_resolution);
        RecyclerView optionRecyclerView = (RecyclerView) view.findViewById(R.id.paramRecycler);
        this.optionAdapter = new PhotoArrayParamAdapter(viewContext, styleList);
        this.optionAdapter.setOnItemClickListener(this);
        optionRecyclerView.setAdapter(this.optionAdapter);
        optionRecyclerView.setLayoutManager(new GridLayoutManager(viewContext, 4));
        optionRecyclerView.addItemDecoration(new GridDividerDecoration(viewContext, 3, android.R.color.transparent));
        optionRecyclerView.setAnimation(null);
        optionRecyclerView.setHasFixedSize(true);
    }

    @Override
    public void onItemSelected(String text, String value) {
        // text is compared with the key names ignoring case. Taps for any other key do nothing.
        if (text.equalsIgnoreCase("capture_mode")) {
            CharSequence timelapseText = viewContext.getResources().getString(R.string.x8_timelapse_capture_8).split("\\s+")[0];
            boolean isTimelapseMode = value.contains(timelapseText);
            if (isTimelapseMode) {
                // Timelapse items send their 1-based position, so the third item sends 3. The
                // control lock does not apply here.
                selectedIndex = optionValues.indexOf(value);
                cameraControl.sendVoicePair((byte) 91,
                        (byte) (selectedIndex + 1), responseCallback);
            } else {
                selectedIndex = optionValues.indexOf(value);
                // selectedIndex has already changed even when the lock stops the send.
                if (DroneHub.getInstance().getLinkManager().isControlLocked()) {
                    return;
                }
                cameraControl.sendVoicePair((byte) 89,
                        (byte) (selectedIndex + 1), responseCallback);
            }
        } else if (text.equalsIgnoreCase("record_mode")) {
            selectedIndex = optionValues.indexOf(value);
            // While recording, the choice is kept in selectedIndex but not sent. Otherwise the
            // 0-based position is sent, unlike the capture_mode branches.
            if (VideoResolutionTable.captureMode == VideoResolutionTable.CaptureMode.recording) {
                return;
            }
            cameraControl.sendVoicePair((byte) 77,
                    (byte) selectedIndex, responseCallback);
        } else if (text.equalsIgnoreCase("video_resolution")) {
            selectedIndex = optionValues.indexOf(value);
            // selectedIndex is set before the throttle and code checks in onResolutionSelected
            // run.
            onResolutionSelected(value);
        }
    }

}
