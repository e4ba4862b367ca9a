/*
 * Keeps a camera settings panel's main parameter list and its single sub-list in step with camera
 * state. bindView loads the label arrays and builds the main list. updateParams and
 * refreshCurrentParams turn camera-reported indexes and mode codes into labels stored in
 * paramValues, and the main list is rebound from that map. A tap reaching onItemAction fills the
 * one shared settingItems with a title row, options and current value, then swaps the main list
 * for the lazily inflated sub-list; onMultiAction stores the chosen values and swaps back.
 * bindView must run before open, onItemAction or refreshView, which use the views and arrays it
 * sets up.
 */
package com.briritor.app.x8d.controls.camera;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import app.ack.AckCameraCurrentParameters;
import app.ack.CameraStateAdvAck;
import app.command.CameraModule;
import app.command.SessionState;
import app.control2.SdkCommandSender;
import app.core2.DroneHub;
import app.list.ItemActionListener;
import app.ui.panel.BasePanel;
import app.ui.panel.ModeListener;

import com.briritor.app.x8d.R;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import x8.display.PhotoSubParamItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Both directions of the list swap pass through this class: bindView registers it as the main
 * list's item listener, and onItemAction sets it as the sub-list controller's panel callback.
 */
public class CameraParamsPanel2 extends BasePanel implements ItemActionListener {

    // --- Constants ---
    private static final String KEY_CAPTURE_MODE = "capture_mode";
    /**
     * Record mode and capture mode labels are the first whitespace-separated word of a string
     * resource, picked by the reported camera mode code in updateParams and putCaptureMode.
     */
    private static final String KEY_RECORD_MODE = "record_mode";
    private static final String KEY_PHOTO_SIZE = "photo_size";
    private static final String KEY_PHOTO_FORMAT = "photo_format";
    private static final String KEY_AWB = "awb";
    private static final String KEY_DIGITAL_EFFECT = "digital_effect";
    private static final String KEY_VIDEO_RESOLUTION = "video_resolution";
    private static final String KEY_VIDEO_QUALITY = "video_quality";
    private static final String KEY_VIDEO_ENCODE = "video_encode";
    private static final String KEY_SYSTEM_TYPE = "system_type";
    /**
     * Has no sub-list: onItemAction returns early for it in either branch, so the main list stays
     * shown.
     */
    private static final String KEY_AUTO_LOW_LIGHT = "auto_low_light";
    /**
     * Saturation and contrast are never opened as lists of their own; onMultiAction stores them
     * together under KEY_CAMERA_STYLE, and the style sub-list receives them as a two-entry map.
     */
    private static final String KEY_SATURATION = "saturation";
    private static final String KEY_CONTRAST = "contrast";
    private static final String KEY_METERING_MODE = "metering_mode";
    private static final String KEY_CAMERA_STYLE = "camera_style";
    private static final String KEY_ENABLE_HDR_MODE = "enable_hdr_mode";
    private static final String KEY_ENABLE_NIGHT_MODE = "enable_night_mode";
    private static final String KEY_VERTICAL_MODE = "vertical_mode";

    // --- Views & Panels ---
    private MainParamsPanel mainPanel;
    /**
     * Set from the default stub on the first bindView and otherwise only tested for null, so that
     * stub is inflated once.
     */
    private View defaultLayout;
    /**
     * Stays null until the first onItemAction inflates the sub-list stub; subParamsController is
     * created in the same block, so both are null until that call.
     */
    private View subParamLayout;
    private X8CameraSubParamsController subParamsController;

    // --- State ---
    private boolean enabled;
    /**
     * Display label per setting key, filled by updateParams, refreshCurrentParams and
     * onMultiAction and handed whole to mainPanel.bindParams. A key never filled yields null,
     * which then becomes a sub-list's current value.
     */
    private final Map<String, String> paramValues;
    /**
     * One item shared by every sub-list: each onItemAction clears and refills it, so whatever
     * sub-list was shown before is overwritten.
     */
    private final PhotoSubParamItem settingItems;
    /**
     * Handed to the sub-controller once, when onItemAction creates it; a later setParamsProvider
     * changes this field and which branch onItemAction takes, but does not reach an existing
     * controller.
     */
    private SdkCommandSender paramsProvider;
    private ViewStub subParamStub;
    /**
     * Like paramsProvider, passed to the sub-controller only at its creation.
     */
    private ModeListener listener;

    // --- UI Resources ---
    private Context viewContext;
    /**
     * Label arrays loaded in bindView; updateParams maps camera-reported indexes onto them and
     * onItemAction lists them as options.
     */
    private String[] awbValues;
    private String[] photoSizeValues;
    private String[] photoFormatValues;
    private String[] digitalEffectValues;
    private String[] videoQualityValues;
    private String[] videoEncodeValues;
    /**
     * Unlike the other arrays, this one is replaced by updateParams with a mode-specific array:
     * mode codes 39 and 33 each load their own.
     */
    private String[] videoResolutionValues;
    private String[] meteringValues;
    /**
     * Also supplies the option labels and stored values for the HDR and night-mode lists; for
     * example, an HDR extra value of 0 stores entry 1 of this array.
     */
    private String[] verticalModeValues;

    /**
     * enabled starts true and paramValues empty; the views, arrays and mainPanel stay null until
     * bindView.
     */
    CameraParamsPanel2(View parent) {
        super(parent);
        this.enabled = true;
        this.paramValues = new HashMap<>();
        this.settingItems = new PhotoSubParamItem();
    }

    /**
     * Nothing is built here; bindView does the view lookup and array loading.
     */
    @Override
    public void initViews() {
    }

    /**
     * Converts a list of parameter strings into a key-value map and a distinct option list.
     */
    private void fillOptionsWithMap(List<String> list, Map<String, String> map) {
        // The first entry is the title row and is kept whole. Each later non-empty entry adds its
        // first whitespace-separated word, once, in first-seen order, and an entry of exactly two
        // words also maps the whole entry to its second word. E.g. ["Mode", "A 1", "A 2", "B"]
        // gives options ["Mode", "A", "B"] and map {"A 1": "1", "A 2": "2"}. The new list replaces
        // settingItems' options, which is the list callers pass in, so the input is read
        // completely before the swap.
        List<String> options = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String item = list.get(i);
            if (!TextUtils.isEmpty(item)) {
                if (i == 0) {
                    options.add(item);
                } else {
                    // Split by whitespace, the first part is the option, the second the mapped value
                    // e.g. "100 50" -> option "100", value "50"
                    String[] parts = item.split("\\s+");
                    // Entries of three or more words get no map entry, though their first word is
                    // still listed.
                    if (parts.length == 2) {
                        map.put(item, parts[1]);
                    }
                    // Two entries with the same first word, such as "A 1" and "A 2", produce a
                    // single option while each keeps its own map entry.
                    if (!options.contains(parts[0])) {
                        options.add(parts[0]);
                    }
                }
            }
        }
        settingItems.setOptions(options);
    }

    /**
     * Converts a list of parameter strings into a distinct option list.
     */
    private void fillOptions(List<String> list, Map<String, String> map) {
        // Builds the same title-first, first-word, duplicate-free option list as
        // fillOptionsWithMap, but writes no entries into the map it receives.
        List<String> options = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String item = list.get(i);
            if (!TextUtils.isEmpty(item)) {
                if (i == 0) {
                    options.add(item);
                } else {
                    String[] parts = item.split("\\s+");
                    if (!options.contains(parts[0])) {
                        options.add(parts[0]);
                    }
                }
            }
        }
        settingItems.setOptions(options);
    }

    @Override
    public void hide() {
        // After the base panel hides, the sub-controller (if created) refreshes and the
        // photo-related labels are re-read; refreshCurrentParams writes only to paramValues and
        // does not call bindParams.
        super.hide();
        if (subParamsController != null) {
            subParamsController.onRefresh();
        }
        refreshCurrentParams();
    }

    private void refreshCurrentParams() {
        // A connect state of zero or less skips the update, leaving the previous labels in place.
        if (DroneHub.getInstance().getLinkManager().getConnectState() <= 0) {
            return;
        }

        // Takes the parameters held by the X8CameraParamsValue singleton; null leaves every label
        // unchanged. Only capture mode, photo format, photo size and white balance are refreshed
        // here, a subset of what updateParams writes.
        AckCameraCurrentParameters currentParams = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
        if (currentParams != null) {
            putCaptureMode(currentParams);
            paramValues.put(KEY_PHOTO_FORMAT, CameraModule.itemAt(photoFormatValues, currentParams.getCameraPhotoFormat()));
            paramValues.put(KEY_PHOTO_SIZE, CameraModule.itemAt(photoSizeValues, currentParams.getCameraPhotoSize()));
            paramValues.put(KEY_AWB, CameraModule.itemAt(awbValues, currentParams.getCameraImageWb()));
        }
    }

    private void putCaptureMode(AckCameraCurrentParameters currentParams) {
        // Mode codes 16, 19, 20, 21 and 22 each pick a capture string resource and store only its
        // first word; for example, a resource text "X Y" stores "X". Any other code leaves the
        // previous capture-mode label untouched.
        if (currentParams.getCameraMode() == 16) {
            paramValues.put(KEY_CAPTURE_MODE, getText(R.string.x8_timelapse_capture_0).split("\\s+")[0]);
        } else if (currentParams.getCameraMode() == 21) {
            paramValues.put(KEY_CAPTURE_MODE, getText(R.string.x8_timelapse_capture_12).split("\\s+")[0]);
        } else if (currentParams.getCameraMode() == 20) {
            paramValues.put(KEY_CAPTURE_MODE, getText(R.string.x8_timelapse_capture_11).split("\\s+")[0]);
        } else if (currentParams.getCameraMode() == 19) {
            paramValues.put(KEY_CAPTURE_MODE, getText(R.string.x8_timelapse_capture_2).split("\\s+")[0]);
        } else if (currentParams.getCameraMode() == 22) {
            paramValues.put(KEY_CAPTURE_MODE, getText(R.string.x8_timelapse_capture_8).split("\\s+")[0]);
        }
    }

    private void showHdrSetting() {
        // Options are the verticalModeValues labels with the literal title "HDR" prepended as row
        // 0, the same title-first layout every sub-list here uses. The current value may be null
        // before updateParams has run. subParamsController is used unguarded, so this is reached
        // only from onItemAction after its lazy creation.
        settingItems.setTitleName("HDR");
        settingItems.setParamKey(KEY_ENABLE_HDR_MODE);
        settingItems.setParamValue(paramValues.get(KEY_ENABLE_HDR_MODE));
        settingItems.setOptions(new ArrayList<>());
        for (String option : verticalModeValues) {
            settingItems.getOptions().add(option);
        }
        settingItems.getOptions().add(0, "HDR");
        subParamsController.setParamItem(settingItems);
    }

    private void showNocturneSetting() {
        // Same layout as the HDR list, with the localized night-mode title as row 0 and
        // verticalModeValues as the options.
        settingItems.setTitleName(viewContext.getResources().getString(R.string.x8_photo_nocturne_mode));
        settingItems.setParamKey(KEY_ENABLE_NIGHT_MODE);
        settingItems.setParamValue(paramValues.get(KEY_ENABLE_NIGHT_MODE));
        settingItems.setOptions(new ArrayList<>());
        for (String option : verticalModeValues) {
            settingItems.getOptions().add(option);
        }
        settingItems.getOptions().add(0, viewContext.getResources().getString(R.string.x8_photo_nocturne_mode));
        subParamsController.setParamItem(settingItems);
    }

    private void showVerticalSetting() {
        settingItems.setTitleName(viewContext.getResources().getString(R.string.x8_video_vertical_mode));
        settingItems.setParamKey(KEY_VERTICAL_MODE);
        settingItems.setParamValue(paramValues.get(KEY_VERTICAL_MODE));
        settingItems.setOptions(new ArrayList<>());

        // Options are read again from the array resource instead of reusing verticalModeValues;
        // bindView loads that field from the same array resource.
        String[] verticalOptions = viewContext.getResources().getStringArray(R.array.x8_video_vertical_mode_array);
        for (String option : verticalOptions) {
            settingItems.getOptions().add(option);
        }
        settingItems.getOptions().add(0, viewContext.getResources().getString(R.string.x8_video_vertical_mode));
        subParamsController.setParamItem(settingItems);
    }

    @Override
    public void onRelayChanged(boolean connected) {
        super.onRelayChanged(connected);
        // enabled follows the relay state: while false, onMultiAction stores nothing and
        // onItemAction takes its first branch. updateParams sets it back to true whatever the
        // relay state is.
        if (this.enabled != connected) {
            this.enabled = connected;
        }

        // Forwarded to both lists, each only once it exists.
        if (mainPanel != null) {
            mainPanel.onRelayChanged(connected);
        }

        if (subParamsController != null) {
            subParamsController.onRelayChanged(connected);
        }
    }

    @Override
    public void open() {
        // mainPanel is used unguarded, so bindView must have run first; a created sub-list is
        // hidden, so opening always shows the main list.
        super.open();
        mainPanel.open();
        if (this.subParamsController != null) {
            this.subParamsController.hide();
        }
    }

    @Override
    public void onMultiAction(String key, String... values) {
        // The swap back to the main list happens first and regardless of enabled;
        // subParamsController is used unguarded, so a prior onItemAction must have created it.
        mainPanel.open();
        subParamsController.hide();

        if (this.enabled) {
            if (key != null) {
                // Camera style carries two values: values[0] is stored as saturation and values[1]
                // as contrast, so it needs at least two. Every other key stores values[0] under
                // its own name. A null key stores nothing, though the list is still rebound.
                if (key.equals(KEY_CAMERA_STYLE)) {
                    paramValues.put(KEY_SATURATION, values[0]);
                    paramValues.put(KEY_CONTRAST, values[1]);
                } else {
                    paramValues.put(key, values[0]);
                }
            }
            // Rebinding hands the whole map, together with VideoResolutionTable.captureMode, to
            // the main list, so every row is redrawn from paramValues.
            mainPanel.bindParams(VideoResolutionTable.captureMode, paramValues);
        }
    }

    public void updateParams(AckCameraCurrentParameters cameraCurrentParameters) {
        // A null argument skips every label update but still rebinds the main list and sets
        // enabled.
        if (cameraCurrentParameters != null) {
            // Each index reported by the camera becomes a label from the matching array loaded in
            // bindView; metering goes through CameraModule.mapIndexToText and vertical mode
            // through selectLabel, with vertical mode taken from the video resolution value rather
            // than a separate field.
            paramValues.put(KEY_PHOTO_FORMAT, CameraModule.itemAt(photoFormatValues, cameraCurrentParameters.getCameraPhotoFormat()));
            paramValues.put(KEY_PHOTO_SIZE, CameraModule.itemAt(photoSizeValues, cameraCurrentParameters.getCameraPhotoSize()));
            paramValues.put(KEY_AWB, CameraModule.itemAt(awbValues, cameraCurrentParameters.getCameraImageWb()));
            paramValues.put(KEY_DIGITAL_EFFECT, CameraModule.itemAt(digitalEffectValues, cameraCurrentParameters.getCameraImageColor()));
            paramValues.put(KEY_VIDEO_QUALITY, CameraModule.itemAt(videoQualityValues, cameraCurrentParameters.getCameraVideoQuality()));
            paramValues.put(KEY_VIDEO_ENCODE, CameraModule.itemAt(videoEncodeValues, cameraCurrentParameters.getCameraVideoEncode()));
            paramValues.put(KEY_METERING_MODE, CameraModule.mapIndexToText(meteringValues, cameraCurrentParameters.getCameraImageMeter()));
            paramValues.put(KEY_VERTICAL_MODE, CameraModule.selectLabel(verticalModeValues, cameraCurrentParameters.getCameraVideoResolution()));
            // The night-mode label is taken from verticalModeValues using the image-last value.
            paramValues.put(KEY_ENABLE_NIGHT_MODE, CameraModule.itemAt(verticalModeValues, cameraCurrentParameters.getCameraImageLast()));

            // The extra value maps crosswise onto verticalModeValues: 0 stores entry 1 and 1
            // stores entry 0; any other value keeps the previous HDR label.
            if (cameraCurrentParameters.getCameraImageExtra() == 0) {
                paramValues.put(KEY_ENABLE_HDR_MODE, verticalModeValues[1]);
            } else if (cameraCurrentParameters.getCameraImageExtra() == 1) {
                paramValues.put(KEY_ENABLE_HDR_MODE, verticalModeValues[0]);
            }

            putCaptureMode(cameraCurrentParameters);

            // Codes 33, 38 and 39 pick their own record string; every other code, the capture
            // codes above included, falls back to the record_0 string, so KEY_RECORD_MODE is
            // written on each non-null update.
            if (cameraCurrentParameters.getCameraMode() == 33) {
                paramValues.put(KEY_RECORD_MODE, getText(R.string.x8_timelapse_record_2).split("\\s+")[0]);
            } else if (cameraCurrentParameters.getCameraMode() == 38) {
                paramValues.put(KEY_RECORD_MODE, getText(R.string.x8_timelapse_record_8).split("\\s+")[0]);
            } else if (cameraCurrentParameters.getCameraMode() == 39) {
                paramValues.put(KEY_RECORD_MODE, getText(R.string.x8_timelapse_record_9).split("\\s+")[0]);
            } else {
                paramValues.put(KEY_RECORD_MODE, getText(R.string.x8_timelapse_record_0).split("\\s+")[0]);
            }

            // The resolution label comes from VideoResolutionTable.getShortLabel and does not
            // depend on the array chosen just below.
            paramValues.put(KEY_VIDEO_RESOLUTION, VideoResolutionTable.getShortLabel(cameraCurrentParameters.getCameraVideoResolution()));

            // The resolution options listed later depend on the mode: codes 39 and 33 each load
            // their own array, any other code the default array that bindView also loads. The new
            // array is used by the next resolution sub-list that onItemAction builds.
            if (cameraCurrentParameters.getCameraMode() == 39) {
                videoResolutionValues = viewContext.getResources().getStringArray(R.array.x8d_supper_night_resolution_array);
            } else if (cameraCurrentParameters.getCameraMode() == 33) {
                videoResolutionValues = viewContext.getResources().getStringArray(R.array.x8d_shrink_time_resolution_array);
            } else {
                videoResolutionValues = viewContext.getResources().getStringArray(R.array.x8d_resolution_array);
            }
        }

        if (mainPanel != null) {
            mainPanel.bindParams(VideoResolutionTable.captureMode, paramValues);
        }
        // Set after the rebind, so a panel disabled by a relay drop becomes editable again on any
        // call here, even one with null parameters.
        enabled = true;
    }

    /**
     * Each shortcut opens a sub-list as if its row were tapped; onItemAction never reads the null
     * position and holder.
     */
    public void selectPhotoSize() {
        onItemAction(KEY_PHOTO_SIZE, null, null);
    }

    public void selectDigitalEffect() {
        onItemAction(KEY_DIGITAL_EFFECT, null, null);
    }

    public void selectVideoResolution() {
        onItemAction(KEY_VIDEO_RESOLUTION, null, null);
    }

    public void setParamsProvider(SdkCommandSender commandSender) {
        // A null sender is ignored, so once set, the provider cannot be cleared through this
        // method.
        if (commandSender == null) {
            return;
        }
        this.paramsProvider = commandSender;
    }

    @Override
    public void onItemAction(String name, String clickPosition, RecyclerView.ViewHolder holder) {
        // The sub-list stub is inflated and its controller built on the first call only; the
        // commander and listener set at that moment are the ones handed to it, and rootView comes
        // from the base panel.
        if (subParamLayout == null) {
            subParamLayout = subParamStub.inflate();
            subParamsController = new X8CameraSubParamsController(rootView);
            subParamsController.setCameraCommander(paramsProvider);
            subParamsController.setPanelCallback(this);
            subParamsController.setParamChangeListener(listener);
        }

        // Leftovers from the previous sub-list are cleared in place, including whichever option
        // map was set (for camera style, its saturation and contrast map), and the key is blanked.
        // SessionState.enabled is set only when such leftovers exist. The previous current value
        // is not cleared.
        if (settingItems.getOptions() != null && !settingItems.getOptions().isEmpty()) {
            settingItems.getOptions().clear();
            settingItems.getOptionMap().clear();
            settingItems.setParamKey("");
            SessionState.enabled = true;
        }

        // name must be non-null, since a switch on a null String throws NullPointerException. In
        // this branch video resolution, video quality, system type and capture mode set no current
        // value, so settingItems keeps the value from the last list opened. Only keys that break
        // out of the switch reach the final swap.
        if (paramsProvider == null || !enabled) {
            // No commander or disabled: unknown keys are ignored
            switch (name) {
                case KEY_DIGITAL_EFFECT: {
                    CameraStateAdvAck cameraStateAdvAck = DroneHub.getInstance().getLinkManager().getCameraStateAdvAck();
                    String[] colours;
                    // The colour list depends on the link's advanced camera state: record mode
                    // selects the record colours, and anything else, including no state yet,
                    // selects the photo colours.
                    if (cameraStateAdvAck != null && cameraStateAdvAck.isRecordMode()) {
                        colours = this.viewContext.getResources().getStringArray(R.array.x8p_record_colours_array);
                    } else {
                        colours = this.viewContext.getResources().getStringArray(R.array.x8p_photo_colours_array);
                    }
                    settingItems.setOptions(new ArrayList<>());
                    for (String colour : colours) {
                        settingItems.getOptions().add(colour);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_camera_digita));
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_camera_digita));
                    settingItems.setParamKey(KEY_DIGITAL_EFFECT);
                    settingItems.setParamValue(paramValues.get(KEY_DIGITAL_EFFECT));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_PHOTO_FORMAT: {
                    settingItems.setOptions(new ArrayList<>());
                    for (String format : photoFormatValues) {
                        settingItems.getOptions().add(format);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_photo_format));
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_photo_format));
                    settingItems.setParamKey(KEY_PHOTO_FORMAT);
                    settingItems.setParamValue(paramValues.get(KEY_PHOTO_FORMAT));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_PHOTO_SIZE: {
                    settingItems.setOptions(new ArrayList<>());
                    for (String size : photoSizeValues) {
                        settingItems.getOptions().add(size);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_photo_size));
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_photo_size));
                    settingItems.setParamKey(KEY_PHOTO_SIZE);
                    settingItems.setParamValue(paramValues.get(KEY_PHOTO_SIZE));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_AWB: {
                    settingItems.setOptions(new ArrayList<>());
                    for (String awb : awbValues) {
                        settingItems.getOptions().add(awb);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_camera_awb));
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_camera_awb));
                    settingItems.setParamKey(KEY_AWB);
                    settingItems.setParamValue(paramValues.get(KEY_AWB));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_VIDEO_RESOLUTION: {
                    settingItems.setOptions(new ArrayList<>());
                    for (String res : videoResolutionValues) {
                        settingItems.getOptions().add(res);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_video_resolution));
                    // Reduces each resolution entry to its first word, keeping the title row
                    // whole, and records no entry-to-value pairs.
                    fillOptions(settingItems.getOptions(), settingItems.getOptionMap());
                    settingItems.setParamKey(KEY_VIDEO_RESOLUTION);
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_video_resolution));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_CAPTURE_MODE: {
                    String[] modeTexts = this.viewContext.getResources().getStringArray(R.array.x8_timelapse_capture_array);
                    settingItems.setOptions(new ArrayList<>());
                    for (String mode : modeTexts) {
                        settingItems.getOptions().add(mode);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_photo_mode));
                    // Two-word capture entries are listed by their first word and mapped from
                    // whole entry to second word, matching putCaptureMode, which stores only the
                    // first word as the label.
                    fillOptionsWithMap(settingItems.getOptions(), settingItems.getOptionMap());
                    settingItems.setParamKey(KEY_CAPTURE_MODE);
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_photo_mode));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_VIDEO_ENCODE: {
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_video_encode_mode));
                    String[] encodeTexts = this.viewContext.getResources().getStringArray(R.array.x8_video_encode_mode_array);
                    settingItems.setParamKey(KEY_VIDEO_ENCODE);
                    settingItems.setOptions(new ArrayList<>());
                    for (String encode : encodeTexts) {
                        settingItems.getOptions().add(encode);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_video_encode_mode));
                    settingItems.setParamValue(paramValues.get(KEY_VIDEO_ENCODE));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_RECORD_MODE: {
                    String[] recordModeTexts = this.viewContext.getResources().getStringArray(R.array.x8_timelapse_record_array);
                    settingItems.setOptions(new ArrayList<>());
                    for (String record : recordModeTexts) {
                        settingItems.getOptions().add(record);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_record_mode));
                    fillOptionsWithMap(settingItems.getOptions(), settingItems.getOptionMap());
                    settingItems.setParamKey(KEY_RECORD_MODE);
                    settingItems.setParamValue(paramValues.get(KEY_RECORD_MODE));
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_record_mode));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_ENABLE_NIGHT_MODE:
                    showNocturneSetting();
                    break;
                case KEY_ENABLE_HDR_MODE:
                    showHdrSetting();
                    break;
                case KEY_VERTICAL_MODE:
                    showVerticalSetting();
                    break;
                case KEY_VIDEO_QUALITY: {
                    String[] qualityTexts = this.viewContext.getResources().getStringArray(R.array.x8_record_quality_array);
                    settingItems.setOptions(new ArrayList<>());
                    for (String quality : qualityTexts) {
                        settingItems.getOptions().add(quality);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_record_quality));
                    settingItems.setParamKey(KEY_VIDEO_QUALITY);
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_record_quality));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_SYSTEM_TYPE: {
                    String[] systemTypeTexts = this.viewContext.getResources().getStringArray(R.array.x8_system_type_array);
                    settingItems.setOptions(new ArrayList<>());
                    for (String systemType : systemTypeTexts) {
                        settingItems.getOptions().add(systemType);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_video_type));
                    settingItems.setParamKey(KEY_SYSTEM_TYPE);
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_video_type));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_METERING_MODE: {
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_camera_metering));
                    settingItems.setParamKey(KEY_METERING_MODE);
                    settingItems.setOptions(new ArrayList<>());
                    for (String meter : meteringValues) {
                        settingItems.getOptions().add(meter);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_camera_metering));
                    settingItems.setParamValue(paramValues.get(KEY_METERING_MODE));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_CAMERA_STYLE: {
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_camera_style));
                    String[] cameraStyleTexts = this.viewContext.getResources().getStringArray(R.array.x8_photo_style_array);
                    settingItems.setParamKey(KEY_CAMERA_STYLE);
                    settingItems.setOptions(new ArrayList<>());
                    // The title is set a few lines earlier because getTitleName supplies row 0
                    // here.
                    settingItems.getOptions().add(0, settingItems.getTitleName());
                    for (String style : cameraStyleTexts) {
                        settingItems.getOptions().add(style);
                    }

                    // Instead of entry pairs, the option map carries the current saturation and
                    // contrast in that order; the LinkedHashMap keeps the order, and it replaces
                    // the map cleared above rather than filling it.
                    LinkedHashMap<String, String> styleMap = new LinkedHashMap<>();
                    styleMap.put(KEY_SATURATION, paramValues.get(KEY_SATURATION));
                    styleMap.put(KEY_CONTRAST, paramValues.get(KEY_CONTRAST));
                    settingItems.setOptionMap(styleMap);
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                // An unlisted key (auto_low_light too) has no options: the main list stays.
                default:
                    return;
            }
        } else {
            // Commander set and enabled: options come with the current value

            switch (name) {
                // In this branch every list also gets its current value from paramValues (camera
                // style through its map), and video resolution, capture mode and record mode all
                // go through fillOptionsWithMap.
                case KEY_DIGITAL_EFFECT: {
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_camera_digita));
                    String[] colours;
                    CameraStateAdvAck advAck = DroneHub.getInstance().getLinkManager().getCameraStateAdvAck();
                    if (advAck != null && advAck.isRecordMode()) {
                        colours = this.viewContext.getResources().getStringArray(R.array.x8p_record_colours_array);
                    } else {
                        colours = this.viewContext.getResources().getStringArray(R.array.x8p_photo_colours_array);
                    }
                    settingItems.setParamKey(KEY_DIGITAL_EFFECT);
                    settingItems.setOptions(new ArrayList<>());
                    for (String colour : colours) {
                        settingItems.getOptions().add(colour);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_camera_digita));
                    settingItems.setParamValue(paramValues.get(KEY_DIGITAL_EFFECT));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_PHOTO_FORMAT: {
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_photo_format));
                    settingItems.setParamKey(KEY_PHOTO_FORMAT);
                    settingItems.setOptions(new ArrayList<>());
                    for (String format : this.photoFormatValues) {
                        settingItems.getOptions().add(format);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_photo_format));
                    settingItems.setParamValue(paramValues.get(KEY_PHOTO_FORMAT));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_PHOTO_SIZE: {
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_photo_size));
                    settingItems.setParamKey(KEY_PHOTO_SIZE);
                    settingItems.setOptions(new ArrayList<>());
                    for (String size : this.photoSizeValues) {
                        settingItems.getOptions().add(size);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_photo_size));
                    settingItems.setParamValue(paramValues.get(KEY_PHOTO_SIZE));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_AWB: {
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_camera_awb));
                    settingItems.setParamKey(KEY_AWB);
                    settingItems.setOptions(new ArrayList<>());
                    for (String value : awbValues) {
                        settingItems.getOptions().add(value);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_camera_awb));
                    settingItems.setParamValue(paramValues.get(KEY_AWB));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_VIDEO_RESOLUTION: {
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_video_resolution));
                    settingItems.setParamKey(KEY_VIDEO_RESOLUTION);
                    settingItems.setOptions(new ArrayList<>());
                    for (String res : videoResolutionValues) {
                        settingItems.getOptions().add(res);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_video_resolution));
                    // Resolution entries also get entry-to-second-word pairs here, while the first
                    // branch uses fillOptions; the array is whichever updateParams last picked for
                    // the camera mode, or the bindView default.
                    fillOptionsWithMap(settingItems.getOptions(), settingItems.getOptionMap());
                    settingItems.setParamValue(paramValues.get(KEY_VIDEO_RESOLUTION));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                // Listed so this key skips the throwing default. It has no options, so the main
                // list stays.
                case KEY_AUTO_LOW_LIGHT:
                    return;
                case KEY_CAPTURE_MODE: {
                    String[] modeTexts = this.viewContext.getResources().getStringArray(R.array.x8_timelapse_capture_array);
                    settingItems.setOptions(new ArrayList<>());
                    for (String mode : modeTexts) {
                        settingItems.getOptions().add(mode);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_photo_mode));
                    fillOptionsWithMap(settingItems.getOptions(), settingItems.getOptionMap());
                    settingItems.setParamKey(KEY_CAPTURE_MODE);
                    settingItems.setParamValue(paramValues.get(KEY_CAPTURE_MODE));
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_photo_mode));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_VIDEO_ENCODE: {
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_video_encode_mode));
                    String[] encodeTexts = this.viewContext.getResources().getStringArray(R.array.x8_video_encode_mode_array);
                    settingItems.setParamKey(KEY_VIDEO_ENCODE);
                    settingItems.setOptions(new ArrayList<>());
                    for (String encode : encodeTexts) {
                        settingItems.getOptions().add(encode);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_video_encode_mode));
                    settingItems.setParamValue(paramValues.get(KEY_VIDEO_ENCODE));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_RECORD_MODE: {
                    // This branch lists the x8d record array, where the first branch lists the x8
                    // one.
                    String[] recordModeTexts = this.viewContext.getResources().getStringArray(R.array.x8d_timelapse_record_array);
                    settingItems.setOptions(new ArrayList<>());
                    for (String record : recordModeTexts) {
                        settingItems.getOptions().add(record);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getString(R.string.x8_record_mode));
                    fillOptionsWithMap(settingItems.getOptions(), settingItems.getOptionMap());
                    settingItems.setParamKey(KEY_RECORD_MODE);
                    settingItems.setParamValue(paramValues.get(KEY_RECORD_MODE));
                    settingItems.setTitleName(this.viewContext.getString(R.string.x8_record_mode));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_ENABLE_NIGHT_MODE:
                    showNocturneSetting();
                    break;
                case KEY_ENABLE_HDR_MODE:
                    showHdrSetting();
                    break;
                case KEY_VERTICAL_MODE:
                    showVerticalSetting();
                    break;
                case KEY_VIDEO_QUALITY: {
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_record_quality));
                    String[] qualityTexts = this.viewContext.getResources().getStringArray(R.array.x8_record_quality_array);
                    settingItems.setParamKey(KEY_VIDEO_QUALITY);
                    settingItems.setOptions(new ArrayList<>());
                    for (String quality : qualityTexts) {
                        settingItems.getOptions().add(quality);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_record_quality));
                    settingItems.setParamValue(paramValues.get(KEY_VIDEO_QUALITY));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_SYSTEM_TYPE: {
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_video_type));
                    String[] systemTypeTexts = this.viewContext.getResources().getStringArray(R.array.x8_system_type_array);
                    settingItems.setParamKey(KEY_SYSTEM_TYPE);
                    settingItems.setOptions(new ArrayList<>());
                    for (String systemType : systemTypeTexts) {
                        settingItems.getOptions().add(systemType);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_video_type));
                    settingItems.setParamValue(paramValues.get(KEY_SYSTEM_TYPE));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_METERING_MODE: {
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_camera_metering));
                    settingItems.setParamKey(KEY_METERING_MODE);
                    settingItems.setOptions(new ArrayList<>());
                    for (String meter : meteringValues) {
                        settingItems.getOptions().add(meter);
                    }
                    settingItems.getOptions().add(0, this.viewContext.getResources().getString(R.string.x8_camera_metering));
                    settingItems.setParamValue(paramValues.get(KEY_METERING_MODE));
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                case KEY_CAMERA_STYLE: {
                    settingItems.setTitleName(this.viewContext.getResources().getString(R.string.x8_camera_style));
                    String[] styleTexts = this.viewContext.getResources().getStringArray(R.array.x8_photo_style_array);
                    settingItems.setParamKey(KEY_CAMERA_STYLE);
                    settingItems.setOptions(new ArrayList<>());
                    // As in the first branch, the title must already be set, because it becomes
                    // row 0.
                    settingItems.getOptions().add(0, settingItems.getTitleName());
                    for (String style : styleTexts) {
                        settingItems.getOptions().add(style);
                    }
                    // Saturation and contrast are passed as an ordered map, which replaces the
                    // option map cleared at the start of this call.
                    LinkedHashMap<String, String> styleMap = new LinkedHashMap<>();
                    styleMap.put(KEY_SATURATION, paramValues.get(KEY_SATURATION));
                    styleMap.put(KEY_CONTRAST, paramValues.get(KEY_CONTRAST));
                    settingItems.setOptionMap(styleMap);
                    subParamsController.setParamItem(settingItems);
                    break;
                }
                // With a commander set and editing enabled, an unlisted key throws. In the other
                // branch, an unlisted key leaves the main list as it is.
                default:
                    throw new IllegalStateException("Unexpected value: " + name);
            }
        }

        // Reached only by keys that built a list: the main list is hidden and the sub-list shown,
        // so one replaces the other.
        mainPanel.hide();
        subParamsController.open();
    }

    void refreshView() {
        // Rebinds the main list from paramValues and returns to it, hiding the sub-list if it
        // exists; the open call needs bindView to have run.
        if (mainPanel != null) {
            mainPanel.bindParams(VideoResolutionTable.captureMode, paramValues);
        }
        this.mainPanel.open();
        if (this.subParamsController != null) {
            this.subParamsController.hide();
        }
    }

    @Override
    public void bindView(View view) {
        // Arrays are loaded before any list can open, because updateParams and onItemAction index
        // and iterate them without null checks.
        viewContext = view.getContext();
        awbValues = viewContext.getResources().getStringArray(R.array.x8_awb_array);
        photoSizeValues = viewContext.getResources().getStringArray(R.array.x8s21_photo_size_array);
        photoFormatValues = viewContext.getResources().getStringArray(R.array.x8_photo_format_array);
        digitalEffectValues = viewContext.getResources().getStringArray(R.array.x8_colours_array);
        videoQualityValues = viewContext.getResources().getStringArray(R.array.x8_record_quality_array);
        videoEncodeValues = viewContext.getResources().getStringArray(R.array.x8_video_encode_mode_array);
        // Default resolution array; updateParams may replace it according to the camera mode.
        videoResolutionValues = viewContext.getResources().getStringArray(R.array.x8d_resolution_array);
        meteringValues = viewContext.getResources().getStringArray(R.array.x8_meter_array);
        verticalModeValues = viewContext.getResources().getStringArray(R.array.x8_video_vertical_mode_array);

        // contentView is the base panel's field, pointed here at the settings layout.
        contentView = view.findViewById(R.id.x8_mode_setting_layout);
        ViewStub paramStub = view.findViewById(R.id.param_default_layout);
        subParamStub = view.findViewById(R.id.sub_param_layout);

        // A ViewStub can be inflated only once, so the default layout is inflated on the first
        // bind; the sub-list stub is kept for onItemAction to inflate on demand.
        if (defaultLayout == null) {
            defaultLayout = paramStub.inflate();
        }

        // A new main list is built on every bind and registered with this panel as its item
        // listener, which is how row taps reach onItemAction.
        mainPanel = new MainParamsPanel(view);
        mainPanel.setItemActionListener(this);
    }

    void setListener(ModeListener listener) {
        // Must be called before the first onItemAction for the sub-controller to receive it,
        // because the listener is handed over only when that controller is created.
        this.listener = listener;
    }
}
