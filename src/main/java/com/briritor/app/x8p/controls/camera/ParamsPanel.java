/*
 * Builds the first-level camera parameter list: keysFor picks the key set for the work mode, and
 * setValues turns each key into a row holding the key, its display name and its current value,
 * then replaces the adapter's rows with them. setListener hands taps to the adapter's click
 * listener, show and hide only switch the list's visibility, and setSelectable decides whether
 * rows can be picked. Four keys (awb, camera_style, digital_effect, metering_mode) appear in both
 * key sets, so their names come from the same cases.
 */
package com.briritor.app.x8p.controls.camera;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.adapter.CameraParamAdapter;
import ui.list.ItemEventListener;
import x8.display.StringBundle;

/**
 * The first-level list of the camera settings page: one row per parameter of the current work
 * mode, showing its name and current value. Tapping a row hands its key and value to the
 * listener, which opens that parameter's options.
 */
class ParamsPanel {

    /** Rows while taking photos (or idle). */
    static final String[] PHOTO_KEYS = {"capture_mode", "photo_size", "photo_format", "awb", "camera_style",
            "digital_effect", "metering_mode", "enable_hdr_mode", "enable_night_mode"};
    /** Rows while in video mode or recording. */
    static final String[] RECORD_KEYS = {"record_mode", "video_resolution", "video_quality", "video_encode",
            "vertical_mode", "system_type", "awb", "camera_style", "digital_effect", "metering_mode"};

    private final Context context;
    /**
     * Kept only as a plain View, because all the panel does with it later is change its
     * visibility.
     */
    private final View listView;
    private final CameraParamAdapter adapter;

    ParamsPanel(View rootView) {
        context = rootView.getContext();
        RecyclerView recycler = rootView.findViewById(R.id.param_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        // The list starts empty; rows only appear after setValues has run.
        adapter = new CameraParamAdapter(context, new ArrayList<StringBundle>());
        // Rows can be picked from the start, until setSelectable(false) turns that off.
        adapter.setSelectable(true);
        recycler.setAdapter(adapter);
        listView = recycler;
    }

    void setListener(ItemEventListener listener) {
        adapter.setClickListener(listener);
    }

    /**
     * Every mode other than record and recording, idle included, gets the photo keys.
     */
    static String[] keysFor(CameraSettings.WorkMode mode) {
        return mode == CameraSettings.WorkMode.record || mode == CameraSettings.WorkMode.recording
                ? RECORD_KEYS : PHOTO_KEYS;
    }

    /** Rebuilds the rows of the work mode from the current values (display texts by key). */
    void setValues(CameraSettings.WorkMode mode, Map<String, String> values) {
        List<StringBundle> rows = new ArrayList<>();
        // The rows follow the order of the key array, so reordering an array reorders the list.
        for (String key : keysFor(mode)) {
            StringBundle row = new StringBundle();
            // The raw key goes in the title and the readable name in the unit field.
            row.setTitle(key);
            row.setUnit(nameOf(key));
            String value = values.get(key);
            // A key missing from the map gives an empty summary rather than null: a map without
            // "awb" still shows the white balance row, just with no value.
            row.setSummary(value == null ? "" : value);
            rows.add(row);
        }
        // All rows are replaced at once, so switching between photo and record modes never leaves
        // rows from the other set behind.
        adapter.setItems(rows);
    }

    private String nameOf(String key) {
        switch (key) {
            case "capture_mode":
                return context.getString(R.string.x8_photo_mode);
            case "photo_size":
                return context.getString(R.string.x8_photo_size);
            case "photo_format":
                return context.getString(R.string.x8_photo_format);
            case "awb":
                return context.getString(R.string.x8_camera_awb);
            case "camera_style":
                return context.getString(R.string.x8_camera_style);
            case "digital_effect":
                return context.getString(R.string.x8_camera_digita);
            case "metering_mode":
                return context.getString(R.string.x8_camera_metering);
            case "enable_hdr_mode":
                // HDR is a fixed text, not a string resource, so it reads the same in every
                // language.
                return "HDR";
            case "enable_night_mode":
                return context.getString(R.string.x8_photo_nocturne_mode);
            case "record_mode":
                return context.getString(R.string.x8_record_mode);
            case "video_resolution":
                return context.getString(R.string.x8_video_resolution);
            case "video_quality":
                return context.getString(R.string.x8_record_quality);
            case "video_encode":
                return context.getString(R.string.x8_video_encode_mode);
            case "vertical_mode":
                return context.getString(R.string.x8_video_vertical_mode);
            case "system_type":
                return context.getString(R.string.x8_video_type);
            default:
                // An unknown key is shown as its own name, so a key added to an array without a
                // case here still gets a row.
                return key;
        }
    }

    void show() {
        listView.setVisibility(View.VISIBLE);
    }

    void hide() {
        listView.setVisibility(View.GONE);
    }

    /** While the camera can't take changes the rows are shown but can't be picked. */
    void setSelectable(boolean enabled) {
        adapter.setSelectable(enabled);
    }
}
