/*
 * Turns a capture mode and a map of current values into the rows of a RecyclerView. bindParams
 * picks the record key table for record or recording and the photo table for any other mode, then
 * makes one row per key with a label from labelOf and the value from the map. The rows replace the
 * adapter's items. The adapter is created in bindView, and setItemActionListener, onRelayChanged
 * and bindParams all use it, so bindView must run before any of them.
 */
package com.briritor.app.x8d.controls.camera;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.list.ItemActionListener;
import app.ui.adapter.PhotoParamAdapter;
import app.ui.panel.BasePanel;
import x8.model.TextFields;

/**
 * The camera settings list: one row per parameter of the current capture mode (photo rows, or
 * record rows while the camera records video), each showing the value from the params map. A tap
 * hands the row's key and value to the ItemActionListener, which opens its option list. Rows take
 * taps only while the camera link is up (onRelayChanged).
 */
public class MainParamsPanel extends BasePanel {

    /**
     * Rows appear in array order. awb, digital_effect, camera_style and metering_mode are in both
     * tables, so they show in either mode.
     */
    private static final String[] PHOTO_KEYS = {"capture_mode", "photo_size", "photo_format", "awb",
            "digital_effect", "camera_style", "metering_mode", "enable_hdr_mode", "enable_night_mode"};
    private static final String[] RECORD_KEYS = {"record_mode", "video_resolution", "video_quality",
            "video_encode", "vertical_mode", "awb", "digital_effect", "camera_style", "metering_mode",
            "system_type"};

    private PhotoParamAdapter adapter;

    public MainParamsPanel(View rootView) {
        super(rootView);
    }

    @Override
    public void bindView(View view) {
        contentView = view.findViewById(R.id.x8d_main_params_layout);
        RecyclerView recyclerView = view.findViewById(R.id.x8d_main_params_recycler);
        adapter = new PhotoParamAdapter(view.getContext(), new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initViews() {
    }

    public void setItemActionListener(ItemActionListener listener) {
        adapter.setListener(listener);
    }

    @Override
    public void onRelayChanged(boolean connected) {
        super.onRelayChanged(connected);
        // The adapter gets the link state through setSelected each time it changes.
        adapter.setSelected(connected);
    }

    /**
     * Example: mode recording picks RECORD_KEYS and gives ten rows, starting with record_mode; any
     * other mode gives the nine photo rows.
     */
    public void bindParams(VideoResolutionTable.CaptureMode mode, Map<String, String> values) {
        boolean record = mode == VideoResolutionTable.CaptureMode.record
                || mode == VideoResolutionTable.CaptureMode.recording;
        List<TextFields> rows = new ArrayList<>();
        for (String key : record ? RECORD_KEYS : PHOTO_KEYS) {
            TextFields row = new TextFields();
            row.setKey(key);
            row.setLabel(labelOf(key));
            String value = values.get(key);
            // A key missing from the map shows an empty value instead of null.
            row.setValue(value == null ? "" : value);
            rows.add(row);
        }
        // The whole list is replaced on each call, so no row carries over from the other mode.
        adapter.setItems(rows);
    }

    private String labelOf(String key) {
        switch (key) {
            case "capture_mode":
                return getText(R.string.x8_photo_mode);
            case "record_mode":
                return getText(R.string.x8_record_mode);
            case "photo_size":
                return getText(R.string.x8_photo_size);
            case "photo_format":
                return getText(R.string.x8_photo_format);
            case "awb":
                return getText(R.string.x8_camera_awb);
            case "digital_effect":
                return getText(R.string.x8_camera_digita);
            case "video_resolution":
                return getText(R.string.x8_video_resolution);
            case "camera_style":
                return getText(R.string.x8_camera_style);
            case "video_quality":
                return getText(R.string.x8d_param_video_quality);
            case "video_encode":
                return getText(R.string.x8d_param_video_encode);
            case "vertical_mode":
                return getText(R.string.x8d_param_vertical_mode);
            case "metering_mode":
                return getText(R.string.x8d_param_metering_mode);
            case "enable_hdr_mode":
                return getText(R.string.x8d_param_hdr);
            case "enable_night_mode":
                return getText(R.string.x8d_param_night);
            // Any key without its own case falls here. Of the keys in the two tables, only
            // system_type reaches it, and a new key added to a table without a case would also get
            // this label.
            default:
                return getText(R.string.x8d_param_system_type);
        }
    }
}
