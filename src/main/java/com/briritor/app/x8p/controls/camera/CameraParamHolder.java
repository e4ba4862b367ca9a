/*
 * Shows one camera parameter, chosen by the type string given to the constructor, as a grid of
 * selectable options and sends the user's choice to the camera. bindView creates the adapter and
 * sets context, and both updateOptions and onItemSelected depend on them. updateOptions fills the
 * list from a map's keys and asks the camera through sendMode which entry is active.
 * onItemSelected turns a tap into a sendTwoByteCommand, and the shared callback field then moves
 * the selection to currentIndex and reports resolutionIndex to the IntCallback listener. Indices
 * sent to the camera are positions in the options list, so they follow the map's iteration order.
 */
package com.briritor.app.x8p.controls.camera;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.BaseViewController;
import app.callbacks.IntCallback;
import app.control2.SdkCommandSender;
import app.core2.DroneHub;
import app.ui.GridDividerDecoration;
import app.adapter.ParamListAdapter;
import app.ack.AckCameraCurrentParameters;
import app.ack.AckByteValue;
import app.ack.AckLevel;
import app.ack.AckValue;
import app.ack.AckIntValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CameraParamHolder
        extends BaseViewController
        implements ParamListAdapter.ParamItemListener {

    private List<String> sharpnessItems = new ArrayList<String>();
    private List<String> options = new ArrayList<String>();
    private String paramName;
    private ParamListAdapter adapter;
    private Context context;
    private IntCallback listener;
    private int currentIndex = -1;
    private int resolutionIndex = -1;
    private RadioGroup resolutionGroup;
    private SdkCommandSender presenter;

    /**
     * Picks a group code by substring, checked in this order. A name containing 1080P gives 3, and
     * a name with none of the four tags gives -1.
     */
    private int resolveResolutionCode(String name) {
        if (name.contains("4K")) return 1;
        if (name.contains("2.7K")) return 2;
        if (name.contains("1080P")) return 3;
        if (name.contains("720P")) return 4;
        return -1;
    }

    /**
     * Matches the chosen label against the resolution strings and sends the matching byte with
     * command 23. A name matching none of them keeps 0.
     */
    private void applyVideoResolution(String name) {
        byte param = 0;
        if (name.equals(this.context.getString(R.string.x8_3840x2160_30P))) param = 8;
        else if (name.equals(this.context.getString(R.string.x8_3840x2160_25P))) param = 9;
        else if (name.equals(this.context.getString(R.string.x8_3840x2160_24P))) param = 10;
        else if (name.equals(this.context.getString(R.string.x8_2716x1524_60P))) param = 11;
        else if (name.equals(this.context.getString(R.string.x8_2716x1524_50P))) param = 12;
        else if (name.equals(this.context.getString(R.string.x8_2716x1524_30P))) param = 13;
        else if (name.equals(this.context.getString(R.string.x8_2716x1524_25P))) param = 14;
        else if (name.equals(this.context.getString(R.string.x8_2716x1524_24P))) param = 15;
        else if (name.equals(this.context.getString(R.string.x8_1920x1080_90P))) param = 18;
        else if (name.equals(this.context.getString(R.string.x8_1920x1080_60P))) param = 20;
        else if (name.equals(this.context.getString(R.string.x8_1920x1080_50P))) param = 21;
        else if (name.equals(this.context.getString(R.string.x8_1920x1080_30P))) param = 0;
        else if (name.equals(this.context.getString(R.string.x8_1920x1080_25P))) param = 1;
        else if (name.equals(this.context.getString(R.string.x8_1920x1080_24P))) param = 22;
        else if (name.equals(this.context.getString(R.string.x8_1280x720_120P))) param = 25;
        else if (name.equals(this.context.getString(R.string.x8_1280x720_100P))) param = 26;

        // When the current parameters report image extra 1, only the three 3840x2160 labels (8, 9,
        // 10) are sent. Any other choice shows a toast and sends nothing, although onItemSelected
        // has already changed currentIndex.
        if (X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraImageExtra() == 1
                && param != 8 && param != 9 && param != 10) {
            X8ToastUtil.showToast(this.context, R.string.x8s21_hdr_only_for_4k, Toast.LENGTH_SHORT);
            return;
        }
        this.presenter.sendTwoByteCommand((byte) 23, param, this.callback);
    }

    /**
     * type picks the list shown and is stored as paramName for updateOptions. The sharpness list
     * is filled from the style array only while the link reports a style index below zero, as
     * after a camera reset. The radio group stays visible only for video_resolution.
     */
    public CameraParamHolder(View convertView, SdkCommandSender presenter, String type) {
        super(convertView);
        this.presenter = presenter;
        if (type.equals("sharpness")) {
            if (DroneHub.getInstance().getLinkManager().getStyleIndex() < 0) {
                Collections.addAll(this.sharpnessItems, convertView.getContext().getResources().getStringArray(R.array.x8_style_array));
                this.adapter.updateData(this.sharpnessItems, null, type, 0);
            }
        } else if (type.equals("record_mode")) {
            // Only the video resolution list keeps the radio group.
            this.resolutionGroup.setVisibility(View.GONE);
        } else if (!type.equals("video_resolution")) {
            this.resolutionGroup.setVisibility(View.GONE);
        }
        this.paramName = type;
    }

    @Override
    public void initViews() {
    }

    public void setListener(IntCallback listener) {
        this.listener = listener;
    }

    /**
     * Takes every key of data that contains keyLike. Null or empty data returns before anything
     * changes. currentValue is the label to preselect; indexOf gives -1 when it is not among the
     * keys.
     */
    public void updateOptions(Map<String, String> data, String keyLike, String currentValue, int currentResolutionValue) {
        if (data == null || data.size() <= 0) {
            return;
        }
        // options is rebuilt on every call, so indices taken from an earlier list no longer apply.
        this.options.clear();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (!entry.getKey().contains(keyLike)) continue;
            this.options.add(entry.getKey());
        }
        switch (this.paramName) {
            case "video_resolution": {
                if (currentValue != null) {
                    int index = options.indexOf(currentValue);
                    this.adapter.updateData(this.options, data, this.paramName, index);
                }
                // For a non-null currentValue, resolutionIndex is assigned inside the condition,
                // so it changes even when the method then returns. The camera is queried only when
                // that code equals currentResolutionValue.
                if (currentValue == null
                        || (this.resolutionIndex = resolveResolutionCode(currentValue)) != currentResolutionValue) {
                    return;
                }
                this.presenter.sendMode((byte) 24, new ResultCallback() {
                    public void onResult(CmdResult result, Object entry) {
                        if (result.success) {
                            AckValue ack = (AckValue) entry;
                            int value = ack.getValue();
                            int selected = -1;
                            int code = value;
                            // Map the camera's resolution code to its option index
                            if (code == 8 || code == 11 || code == 18 || code == 25 || code == 20) {
                                selected = 0;
                            } else if (code != 9 && code != 12 && code != 26 && code != 21) {
                                if (code == 10 || code == 13 || code == 0) {
                                    selected = 2;
                                } else if (code == 14 || code == 1) {
                                    selected = 3;
                                } else if (code == 15 || code == 22) {
                                    selected = 4;
                                }
                            } else {
                                selected = 1;
                            }
                            CameraParamHolder.this.adapter.setSelectedIndex(selected);
                        }
                    }
                });
                break;
            }

            case "record_mode": {
                if (currentValue == null) break;
                int index = this.options.indexOf(currentValue);
                this.adapter.updateData(this.options, data, this.paramName, index);
                // The camera's reported level is used directly as the option index, the same
                // zero-based index onItemSelected sends for record mode.
                this.presenter.sendMode((byte) 78, new ResultCallback() {
                    public void onResult(CmdResult result, Object data) {
                        if (result.success) {
                            AckLevel ack = (AckLevel) data;
                            CameraParamHolder.this.adapter.setSelectedIndex(ack.getLevel());
                        }
                    }
                });
                break;
            }

            case "capture_mode": {
                // With no current value the list preselects the first entry.
                if (currentValue == null) {
                    this.adapter.updateData(this.options, data, this.paramName, 0);
                    this.adapter.setSelectedIndex(0);
                    return;
                }
                // The first whitespace-separated word of the timelapse label marks timelapse
                // entries; onItemSelected uses the same test.
                String timelapsePrefix = getTextById(R.string.x8_timelapse_capture_8).split("\\s+")[0];
                if (currentValue.contains(timelapsePrefix)) {
                    AckCameraCurrentParameters ack = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
                    // Preselects from the cached pano value, which the shared callback updates
                    // after a command 91 reply. The camera's reply to command 92, minus one, then
                    // replaces that selection.
                    this.adapter.updateData(this.options, data, this.paramName, ack.getCameraPhotoPano());
                    byte cmd = 92;
                    this.presenter.sendMode(cmd, new ResultCallback() {
                        @Override
                        public void onResult(CmdResult cmdResult, Object entry) {
                            if (cmdResult.success) {
                                AckByteValue ack = (AckByteValue) entry;
                                CameraParamHolder.this.adapter.setSelectedIndex(ack.getValue() - 1);
                            }
                        }
                    });
                    break;
                }
                int index = this.options.indexOf(currentValue);
                this.adapter.updateData(this.options, data, this.paramName, index);
                byte cmd = 90;
                this.presenter.sendMode(cmd, new ResultCallback() {
                    public void onResult(CmdResult result, Object data) {
                        if (result.success) {
                            AckByteValue ack = (AckByteValue) data;
                            // The reply is narrowed to a byte, and a negative value is treated as
                            // 1, so it selects index 0. A failed reply also selects 0. Example: a
                            // reply of 3 selects index 2.
                            byte index = (byte) ack.getValue();
                            if (index < 0) {
                                index = 1;
                            }
                            CameraParamHolder.this.adapter.setSelectedIndex(index - 1);
                        } else {
                            CameraParamHolder.this.adapter.setSelectedIndex(0);
                        }
                    }
                });
            }
            default:
        }
    }

    @Override
    public void bindView(View view) {
        this.context = view.getContext();
        this.resolutionGroup = (RadioGroup) view.findViewById(R.id.x8_rg_camera_resolution);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.paramRecycler);
        this.adapter = new ParamListAdapter(this.context, this.sharpnessItems);
        this.adapter.setItemListener(this);
        recyclerView.setAdapter(this.adapter);
        // Four columns, and the adapter starts with sharpnessItems as its list.
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 4));
        recyclerView.addItemDecoration(new GridDividerDecoration(this.context, 3, android.R.color.transparent));
        recyclerView.setAnimation(null);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onItemSelected(String key, String value) {
        // Each branch records currentIndex before sending. indexOf gives -1 for a value not in
        // options, so a capture branch would then send 0.
        if (key.equalsIgnoreCase("capture_mode")) {
            String panoramaWord = this.context.getResources().getString(R.string.x8_timelapse_capture_8).split("\\s+")[0];
            if (value.contains(panoramaWord)) {
                this.currentIndex = this.options.indexOf(value);
                byte param = (byte) (this.currentIndex + 1);
                this.presenter.sendTwoByteCommand((byte) 91, param, this.callback);
            } else {
                this.currentIndex = this.options.indexOf(value);
                // Only the non-timelapse capture choice is skipped while the camera is busy, and
                // by then currentIndex has already been set.
                if (DroneHub.getInstance().getLinkManager().isCameraBusy()) {
                    return;
                }
                // Capture commands send the index plus one. For example, the third option (index
                // 2) sends 3.
                byte param = (byte) (this.currentIndex + 1);
                this.presenter.sendTwoByteCommand((byte) 89, param, this.callback);
            }
        } else if (key.equalsIgnoreCase("record_mode")) {
            this.currentIndex = this.options.indexOf(value);
            // A record mode choice is not sent while recording, though currentIndex has already
            // changed.
            if (CameraSettings.workMode == CameraSettings.WorkMode.recording) {
                return;
            }
            byte param = (byte) this.currentIndex;
            byte cmd = 77;
            this.presenter.sendTwoByteCommand(cmd, param, this.callback);
        } else if (key.equalsIgnoreCase("video_resolution")) {
            this.currentIndex = this.options.indexOf(value);
            applyVideoResolution(value);
        }
    }

    /**
     * Runs for every set command sent from this class. On success it copies a group 2, message 91
     * reply into the shared camera parameters as the pano value. It then reports resolutionIndex,
     * which stays -1 unless the video_resolution path of updateOptions set it, and selects
     * currentIndex. On failure nothing changes.
     */
    private ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(CmdResult cmdResult, Object entry) {
            if (cmdResult.success) {
                if (entry instanceof AckIntValue) {
                    AckIntValue response = (AckIntValue) entry;
                    if (response.getGroupId() == 2 && response.getMsgId() == 91) {
                        byte setIndex = response.getValue();
                        X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().setCameraPhotoPano(setIndex);
                    }
                }
                if (CameraParamHolder.this.listener != null) {
                    CameraParamHolder.this.listener.onValue(CameraParamHolder.this.resolutionIndex);
                }
                CameraParamHolder.this.adapter.setSelectedIndex(CameraParamHolder.this.currentIndex);
            }
        }
    };
}
