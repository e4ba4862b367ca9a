/*
 * Keeps a camera settings panel and one reusable sub-parameter menu in step with the camera.
 * bindView loads the option arrays and builds the panel. applyAckParams and refreshCurrentParams
 * turn numeric fields of a camera acknowledgement into display text in the shared paramValues map,
 * which is then pushed to the panel with CameraSettings.workMode. When a panel row is bound,
 * onItemBound fills the shared menu for that key and hands it to a sub-controller created on first
 * use, then swaps the panel for the sub-controller. onItemsChanged, registered as that
 * controller's callback, stores the chosen value and swaps back. The enabled flag, set by
 * onConnectionChanged and applyAckParams, gates storing and picks the onItemBound branch.
 */
package com.briritor.app.x8p.controls.camera;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.ack.AckCameraCurrentParameters;
import app.callbacks.BaseViewController;
import app.callbacks.SettingsCallback;
import app.command.CameraModule;
import app.command.SessionState;
import app.control2.SdkCommandSender;
import app.core2.DroneHub;
import ui.list.ItemEventListener;
import x8.display.PhotoSubParamItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both a view controller and the item listener for its own panel, so panel events come
 * back into this instance.
 */
public class CameraSettingsHolder extends BaseViewController implements ItemEventListener {

    /**
     * Null until bindView runs. Every method that builds a menu reads strings and arrays through
     * it, so bindView must come first.
     */
    private Context context;

    /**
     * Found in bindView and inflated once, on the first onItemBound.
     */
    private ViewStub subParamStub;
    /**
     * Inflated once in bindView. The null check stops a second bindView from inflating again.
     */
    private View defaultLayout;
    /**
     * Besides holding the inflated view, a non-null value marks that subParamsController has
     * already been created.
     */
    private View subParamLayout;

    private ParamsPanel paramsPanel;
    /**
     * Null until the first onItemBound. onShow, onHide and onConnectionChanged check for null.
     * onItemsChanged and the end of onItemBound do not, so they rely on it existing.
     */
    private X8CameraSubParamsController subParamsController;

    /**
     * Decides which switch in onItemBound runs. A non-null sender and enabled input are both
     * needed for the first branch.
     */
    private SdkCommandSender commander;

    /**
     * Handed to the sub-controller only when it is created, so it must be set before the first
     * onItemBound to take effect there.
     */
    private SettingsCallback listener;

    /**
     * Option arrays loaded from resources in bindView. Indexes from an acknowledgement are turned
     * into text against these arrays, so their order must match the camera's numbering.
     */
    private String[] awbValues;
    private String[] photoSizeValues;

    private String[] photoFormatValues;
    private String[] digitalEffectValues;
    private String[] videoQualityValues;
    private String[] videoEncodeValues;
    private String[] videoResolutionValues;
    private String[] meteringValues;
    /**
     * Used as the option list for the vertical, HDR and night menus. applyAckParams also reads its
     * entries 0 and 1 directly for the HDR value, so the array needs at least two entries.
     */
    private String[] verticalModeValues;

    /**
     * A single item is reused for every key. Each onItemBound overwrites its title, key, options
     * and usually its value, so the sub-controller always shows the most recently built menu.
     * onShow hands the same object over again.
     */
    private final PhotoSubParamItem menu = new PhotoSubParamItem();
    /**
     * Maps parameter keys to display text. Acknowledgements and user choices both write here.
     * camera_style is not stored under its own key but split into saturation and contrast.
     */
    private final Map<String, String> paramValues = new HashMap<>();
    /**
     * Starts true. When false, onItemsChanged stores nothing and onItemBound takes its second
     * branch.
     */
    private boolean enabled = true;

    /**
     * Only passes the root view up. The fields stay null until bindView, so no other method is
     * usable before that.
     */
    CameraSettingsHolder(View rootView) {
        super(rootView);

    }

    // The first entry is the title; the others are "label value" pairs split into labels and a value map.
    private void fillValueMap(List<String> items, Map<String, String> valueMap) {
        // Worked example: items ["Title", "A 3", "A 5", "B 1"] give labels ["Title", "A", "B"] and
        // map {"A 3"→"3", "A 5"→"5", "B 1"→"1"}.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            // Skipped entries still use up their index. If entry 0 is empty, no title is added,
            // and entry 1 is parsed as a pair.
            if (item == null || "".equals(item)) continue;

            if (i == 0) {
                labels.add(item);
                continue;
            }

            // Each entry after the first must hold at least two whitespace-separated words,
            // because parts[1] is read without a length check.
            String[] parts = item.split("\\s+");
            // The key is the whole entry, so a repeated entry overwrites its earlier value. The
            // map is not cleared here; onItemBound clears it before rebuilding.
            valueMap.put(item, parts[1]);
            // contains is a linear scan. It keeps labels distinct and in first-seen order.
            if (!labels.contains(parts[0])) {
                labels.add(parts[0]);
            }
        }
        // Callers pass menu.getOptions() as items, and this call replaces that list with the
        // shorter label list once the loop ends. After this, the full entries survive only as keys
        // of the option map.
        menu.setOptions(labels);
    }

    // Like fillValueMap, but writes frame rates as "FPS" instead of "P".
    private void fillFpsValueMap(List<String> items, Map<String, String> valueMap) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            if (item == null || "".equals(item)) continue;

            if (i == 0) {
                labels.add(item);
                continue;
            }

            String[] parts = item.split("\\s+");
            // replace changes every "P" in the value, so "60P" becomes "60FPS". The label in
            // parts[0] is left as it is.
            valueMap.put(item, parts[1].replace("P", "FPS"));
            if (!labels.contains(parts[0])) {
                labels.add(parts[0]);
            }
        }
        menu.setOptions(labels);
    }

    /**
     * Pulls the cached acknowledgement from the X8CameraParamsValue singleton and updates only
     * capture mode, photo format, photo size and white balance. It writes the map but does not
     * call paramsPanel.setValues, so the panel shows these values on its next refresh.
     */
    private void refreshCurrentParams() {
        // A connect state of zero or less returns early and keeps the values already in the map.
        if (DroneHub.getInstance().getLinkManager().getConnectState() <= 0) return;

        AckCameraCurrentParameters ackCameraCurrentParameters = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
        if (ackCameraCurrentParameters != null) {
            putCaptureMode(ackCameraCurrentParameters);
            // The acknowledgement gives indexes. CameraModule.itemAt turns each one into text from
            // the matching array loaded in bindView.
            paramValues.put("photo_format", CameraModule.itemAt(photoFormatValues, ackCameraCurrentParameters.getCameraPhotoFormat()));
            paramValues.put("photo_size", CameraModule.itemAt(photoSizeValues, ackCameraCurrentParameters.getCameraPhotoSize()));
            paramValues.put("awb",  CameraModule.itemAt(awbValues, ackCameraCurrentParameters.getCameraImageWb()));
        }
    }

    /**
     * Only camera modes 16, 19, 20, 21 and 22 write capture_mode; any other mode keeps the
     * previous entry. The stored text is the first word of a capture string. That matches the
     * labels fillValueMap builds from the same resource strings, so the panel can match the value.
     * Example: mode 19 stores the first word of x8_timelapse_capture_2.
     */
    private void putCaptureMode(AckCameraCurrentParameters ackCameraCurrentParameters) {
        if (ackCameraCurrentParameters.getCameraMode() == 16) {
            paramValues.put("capture_mode", getTextById(R.string.x8_timelapse_capture_0).split("\\s+")[0]);
        } else if (ackCameraCurrentParameters.getCameraMode() == 21) {
            paramValues.put("capture_mode", getTextById(R.string.x8_timelapse_capture_12).split("\\s+")[0]);
        } else if (ackCameraCurrentParameters.getCameraMode() == 20) {
            paramValues.put("capture_mode", getTextById(R.string.x8_timelapse_capture_11).split("\\s+")[0]);
        } else if (ackCameraCurrentParameters.getCameraMode() == 19) {
            paramValues.put("capture_mode", getTextById(R.string.x8_timelapse_capture_2).split("\\s+")[0]);
        } else if (ackCameraCurrentParameters.getCameraMode() == 22) {
            paramValues.put("capture_mode", getTextById(R.string.x8_timelapse_capture_8).split("\\s+")[0]);
        }
    }

    /**
     * Builds a menu whose entry 0 is the title and whose other entries are the verticalModeValues
     * entries. That is the layout the other menus use.
     */
    private void showHdrMenu() {
        menu.setTitleName("HDR");
        menu.setParamKey("enable_hdr_mode");
        // Null until an acknowledgement or a choice has stored enable_hdr_mode.
        menu.setParamValue(paramValues.get("enable_hdr_mode"));
        menu.setOptions(new ArrayList<String>());
        for (String vertical : verticalModeValues) {
            menu.getOptions().add(vertical);
        }
        // The title goes in after the loop and at index 0, which pushes the real options down by
        // one.
        menu.getOptions().add(0, "HDR");
        subParamsController.setParamItem(menu);
    }

    /**
     * Same layout as the HDR menu, with the same options but a localized title and the
     * enable_night_mode key.
     */
    private void showNightMenu() {
        menu.setTitleName(context.getResources().getString(R.string.x8_photo_nocturne_mode));
        menu.setParamKey("enable_night_mode");
        menu.setParamValue(paramValues.get("enable_night_mode"));
        menu.setOptions(new ArrayList<String>());
        for (String vertical : verticalModeValues) {
            menu.getOptions().add(vertical);
        }
        menu.getOptions().add(0, context.getResources().getString(R.string.x8_photo_nocturne_mode));
        subParamsController.setParamItem(menu);
    }

    /**
     * Builds the vertical mode menu from the same resource array that bindView loads.
     */
    private void showVerticalMenu() {
        menu.setTitleName(context.getResources().getString(R.string.x8_video_vertical_mode));
        menu.setParamKey("vertical_mode");
        menu.setParamValue(paramValues.get("vertical_mode"));
        menu.setOptions(new ArrayList<String>());
        // This local array shadows the field of the same name, and reads the same resource again.
        String[] verticalModeValues = context.getResources().getStringArray(R.array.x8_video_vertical_mode_array);
        for (String vertical : verticalModeValues) {
            menu.getOptions().add(vertical);
        }
        menu.getOptions().add(0, context.getResources().getString(R.string.x8_video_vertical_mode));
        subParamsController.setParamItem(menu);
    }

    @Override
    public void onItemsChanged(String paramKey, String... values) {
        // This pairing, show the panel and hide the sub-controller, is the reverse of the one at
        // the end of onItemBound. It is also used by onHide and notifyParamsChanged.
        paramsPanel.show();
        // Called without a null check, so a callback is expected only after onItemBound has
        // created the sub-controller.
        subParamsController.onHide();
        // While disabled, nothing is stored and the panel is not refreshed, but the panel is still
        // shown and the sub-menu hidden.
        if (enabled) {
            if (paramKey != null) {
                // camera_style needs at least two values. For example ("camera_style", "2", "1")
                // stores saturation "2" and contrast "1".
                if (paramKey.equals("camera_style")) {
                    paramValues.put("saturation", values[0]);
                    paramValues.put("contrast", values[1]);
                } else {
                    // Other keys keep only the first value. Any extra values are ignored.
                    paramValues.put(paramKey, values[0]);
                }
            }

            // Runs even when paramKey is null, so a null key just re-pushes the current map.
            paramsPanel.setValues(CameraSettings.workMode, paramValues);
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onShow() {
        // Hands the last built menu to the sub-controller again, if it exists yet. Then it pulls
        // the cached acknowledgement, which is a no-op while the link is down.
        super.onShow();
        if (subParamsController != null) {
            subParamsController.setParamItem(menu);
        }
        refreshCurrentParams();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        super.onConnectionChanged(connected);
        // The connection also gates input, see onItemsChanged and onItemBound.
        if (enabled != connected) {
            enabled = connected;
        }
        if (paramsPanel != null) {
            // While disconnected, panel rows cannot be selected. A row bound by other means still
            // gets a menu from the second branch of onItemBound.
            paramsPanel.setSelectable(connected);
        }
        if (subParamsController != null) {
            subParamsController.onConnectionChanged(connected);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        // Shows the panel again so that a later show starts on the panel rather than the sub-menu.
        paramsPanel.show();
        if (subParamsController != null) {
            subParamsController.onHide();
        }
    }

    /**
     * 参数变化后，更新参数面板信息
     */
    public void applyAckParams(AckCameraCurrentParameters ackCameraCurrentParameters) {

        // A null acknowledgement skips all map updates. The current map is still pushed and
        // enabled still set to true below.
        if (ackCameraCurrentParameters != null){
            paramValues.put("photo_format", CameraModule.itemAt(photoFormatValues, ackCameraCurrentParameters.getCameraPhotoFormat()));
            paramValues.put("photo_size", CameraModule.itemAt(photoSizeValues, ackCameraCurrentParameters.getCameraPhotoSize()));
            paramValues.put("awb", CameraModule.itemAt(awbValues, ackCameraCurrentParameters.getCameraImageWb()));
            paramValues.put("digital_effect", CameraModule.itemAt(digitalEffectValues, ackCameraCurrentParameters.getCameraImageColor()));
            paramValues.put("video_quality", CameraModule.itemAt(videoQualityValues, ackCameraCurrentParameters.getCameraVideoQuality()));
            // Metering and vertical mode go through different CameraModule helpers than itemAt.
            // Vertical mode is keyed by the video resolution code, not by its own field.
            paramValues.put("metering_mode", CameraModule.mapIndexToText(meteringValues, ackCameraCurrentParameters.getCameraImageMeter()));
            paramValues.put("vertical_mode", CameraModule.selectLabel(verticalModeValues, ackCameraCurrentParameters.getCameraVideoResolution()));
            // Night mode reads the CameraImageLast index against the vertical mode array.
            paramValues.put("enable_night_mode", CameraModule.itemAt(verticalModeValues, ackCameraCurrentParameters.getCameraImageLast()));
            // The order is reversed: extra 0 stores entry 1 and extra 1 stores entry 0. Any other
            // value leaves the previous HDR text in place.
            if (ackCameraCurrentParameters.getCameraImageExtra() == 0) {
                paramValues.put("enable_hdr_mode", verticalModeValues[1]);
            } else if (ackCameraCurrentParameters.getCameraImageExtra() == 1) {
                paramValues.put("enable_hdr_mode", verticalModeValues[0]);
            }
            // Capture mode uses the same mapping as refreshCurrentParams, so both paths store the
            // same text for a given camera mode.
            putCaptureMode(ackCameraCurrentParameters);
            // 延时摄影模式
            if (ackCameraCurrentParameters.getCameraMode() == 33) {
                // Unlike capture_mode, record_mode is always written. Any mode other than 33 or 38
                // falls back to the first word of x8_timelapse_record_0.
                paramValues.put("record_mode", getTextById(R.string.x8_timelapse_record_2).split("\\s+")[0]);
            } else if (ackCameraCurrentParameters.getCameraMode() == 38) {
                paramValues.put("record_mode", getTextById(R.string.x8_timelapse_record_8).split("\\s+")[0]);
            } else {
                paramValues.put("record_mode", getTextById(R.string.x8_timelapse_record_0).split("\\s+")[0]);
            }
            // Resolution codes are not contiguous indexes. Codes 8 to 15 map to entries 0 to 7, 20
            // and 21 to 8 and 9, 0 and 1 to 10 and 11, and 22 to 12. For example, code 20 stores
            // videoResolutionValues[8]. Codes 2 to 7 and 16 to 19 store an empty string. The array
            // must hold at least 13 entries.
            if (ackCameraCurrentParameters.getCameraVideoResolution() == 8) {
                paramValues.put("video_resolution", videoResolutionValues[0]);
            } else if (ackCameraCurrentParameters.getCameraVideoResolution() == 9){
                paramValues.put("video_resolution", videoResolutionValues[1]);
            } else if (ackCameraCurrentParameters.getCameraVideoResolution() == 10){
                paramValues.put("video_resolution", videoResolutionValues[2]);
            } else if (ackCameraCurrentParameters.getCameraVideoResolution() == 11){
                paramValues.put("video_resolution", videoResolutionValues[3]);
            } else if (ackCameraCurrentParameters.getCameraVideoResolution() == 12){
                paramValues.put("video_resolution", videoResolutionValues[4]);
            } else if (ackCameraCurrentParameters.getCameraVideoResolution() == 13){
                paramValues.put("video_resolution", videoResolutionValues[5]);
            } else if (ackCameraCurrentParameters.getCameraVideoResolution() == 14){
                paramValues.put("video_resolution", videoResolutionValues[6]);
            } else if (ackCameraCurrentParameters.getCameraVideoResolution() == 15){
                paramValues.put("video_resolution", videoResolutionValues[7]);
            } else if (ackCameraCurrentParameters.getCameraVideoResolution() == 20){
                paramValues.put("video_resolution", videoResolutionValues[8]);
            } else if (ackCameraCurrentParameters.getCameraVideoResolution() == 21){
                paramValues.put("video_resolution", videoResolutionValues[9]);
            } else if (ackCameraCurrentParameters.getCameraVideoResolution() == 0){
                paramValues.put("video_resolution", videoResolutionValues[10]);
            } else if (ackCameraCurrentParameters.getCameraVideoResolution() == 1){
                paramValues.put("video_resolution", videoResolutionValues[11]);
            } else if (ackCameraCurrentParameters.getCameraVideoResolution() == 22){
                paramValues.put("video_resolution", videoResolutionValues[12]);
            } else {
                paramValues.put("video_resolution", "");
            }
        }
        // Before bindView the panel is null. The map is still updated so the values show once the
        // panel exists.
        if (paramsPanel != null) {
            paramsPanel.setValues(CameraSettings.workMode, paramValues);
        }
        // Set after the refresh, so this refresh does not depend on the previous enabled state.
        enabled = true;
    }

    /**
     * These three refresh methods rebuild and open the sub-menu for one key through onItemBound.
     * The null param and holder are not read by onItemBound.
     */
    public void refreshPhotoSize() {
        onItemBound("photo_size", null, null);
    }

    public void refreshDigitalEffect() {
        onItemBound("digital_effect", null, null);
    }

    public void refreshVideoResolution() {
        onItemBound("video_resolution", null, null);
    }

    public void setCommander(SdkCommandSender commander) {
        // A null sender is ignored, so once a sender is set it cannot be cleared through this
        // method.
        if (null == commander) {
            return;
        }
        this.commander = commander;
    }

    /**
     * Re-pushes the map as it stands, without storing anything and whatever the enabled flag is.
     * Then it returns from the sub-menu to the panel.
     */
    void notifyParamsChanged() {
        if (paramsPanel != null) {
            paramsPanel.setValues(CameraSettings.workMode, paramValues);
        }
        paramsPanel.show();
        if (subParamsController != null) {
            subParamsController.onHide();
        }
    }

    void setListener(SettingsCallback listener) {
        // Like the command sender, this reaches the sub-controller only if it is set before the
        // first onItemBound.
        this.listener = listener;
    }

    @Override
    public void onItemBound(String key, String param, RecyclerView.ViewHolder holder) {
        // The sub-parameter layout and its controller are created lazily on the first call.
        // subParamStub comes from bindView, so bindView must run first. The command sender is
        // handed over only here, so a later setCommander does not reach an already created
        // controller.
        if (subParamLayout == null) {
            subParamLayout = subParamStub.inflate();
            subParamsController = new X8CameraSubParamsController(rootView);
            subParamsController.setController(commander);
            subParamsController.setCallback(this);
            subParamsController.setListener(listener);
        }

        // Clears the previous menu in place. Clearing the option map stops value pairs from the
        // last key leaking into the next menu. The shared SessionState.enabled flag is set only
        // when a previous menu had options.
        if (menu.getOptions() != null && menu.getOptions().size() > 0) {
            menu.getOptions().clear();
            menu.getOptionMap().clear();
            menu.setParamKey("");
            SessionState.enabled = true;
        }

        // With a command sender set and input enabled, the first switch runs, and an unknown key
        // throws. Otherwise the second switch runs, which silently ignores unknown keys, yet the
        // panel is still shown below. auto_low_light has no menu, so it leaves the panel as it is.
        if (commander != null && enabled) {
            // key must not be null, because a switch on a null String throws a
            // NullPointerException.
            switch (key) {
                case "capture_mode":
                    String[] captureModes = context.getResources().getStringArray(R.array.x8_timelapse_capture_array);
                    menu.setOptions(new ArrayList<String>());
                    for (String singleMode : captureModes) {
                        menu.getOptions().add(singleMode);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_photo_mode));
                    // After this call the options are the title plus the distinct first words, and
                    // the option map holds each full entry mapped to its second word. The stored
                    // capture_mode text is a first word, so it lines up with a label.
                    fillValueMap(menu.getOptions(), menu.getOptionMap());
                    menu.setParamKey("capture_mode");
                    menu.setParamValue(paramValues.get("capture_mode"));
                    menu.setTitleName(context.getResources().getString(R.string.x8_photo_mode));
                    subParamsController.setParamItem(menu);
                    break;
                case "photo_size":
                    menu.setTitleName(context.getResources().getString(R.string.x8_photo_size));
                    menu.setParamKey("photo_size");
                    menu.setOptions(new ArrayList<String>());
                    // Photo size options are the full array entries with no value map, and
                    // paramValues holds text taken from the same array.
                    for (String singleSize : photoSizeValues) {
                        menu.getOptions().add(singleSize);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_photo_size));
                    menu.setParamValue(paramValues.get("photo_size"));
                    subParamsController.setParamItem(menu);
                    break;
                case "photo_format":
                    menu.setTitleName(context.getResources().getString(R.string.x8_photo_format));
                    menu.setParamKey("photo_format");
                    menu.setOptions(new ArrayList<String>());
                    for (String singleFormat : photoFormatValues) {
                        menu.getOptions().add(singleFormat);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_photo_format));
                    menu.setParamValue(paramValues.get("photo_format"));
                    subParamsController.setParamItem(menu);
                    break;
                case "awb":
                    menu.setTitleName(context.getResources().getString(R.string.x8_camera_awb));
                    menu.setParamKey("awb");
                    menu.setOptions(new ArrayList<String>());
                    for (String singleAwb : awbValues) {
                        menu.getOptions().add(singleAwb);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_camera_awb));
                    menu.setParamValue(paramValues.get("awb"));
                    subParamsController.setParamItem(menu);
                    break;
                case "camera_style":
                    menu.setTitleName(context.getResources().getString(R.string.x8_camera_style));
                    String[] photoStyles = context.getResources().getStringArray(R.array.x8_photo_style_array);
                    // Options are the title followed by the style names. The current values go in
                    // a fresh insertion-ordered map, saturation first, instead of in paramValue.
                    // Later clears act on this new map.
                    menu.setParamKey("camera_style");
                    menu.setOptions(new ArrayList<String>());
                    menu.getOptions().add(0, menu.getTitleName());
                    for (String singleStyle : photoStyles) {
                        menu.getOptions().add(singleStyle);
                    }
                    LinkedHashMap<String, String> styleMap = new LinkedHashMap<>();
                    styleMap.put("saturation", paramValues.get("saturation"));
                    styleMap.put("contrast", paramValues.get("contrast"));
                    menu.setOptionMap(styleMap);
                    subParamsController.setParamItem(menu);
                    break;
                case "digital_effect":
                    menu.setTitleName(context.getResources().getString(R.string.x8_camera_digita));
                    String[] colourGroupArray;
                    // The option list depends on the camera state acknowledgement: record colours
                    // when isMode32Or33 holds, otherwise photo colours. The stored value still
                    // comes from the array loaded in bindView.
                    if (DroneHub.getInstance().getLinkManager().getCameraStateAdvAck().isMode32Or33()) {
                        colourGroupArray = context.getResources().getStringArray(R.array.x8p_record_colours_array);
                    } else {
                        colourGroupArray = context.getResources().getStringArray(R.array.x8p_photo_colours_array);
                    }
                    menu.setParamKey("digital_effect");
                    menu.setOptions(new ArrayList<String>());
                    for (String singleColour : colourGroupArray) {
                        menu.getOptions().add(singleColour);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_camera_digita));
                    menu.setParamValue(paramValues.get("digital_effect"));
                    subParamsController.setParamItem(menu);
                    break;
                case "record_mode":
                    String[] recordModes = context.getResources().getStringArray(R.array.x8_timelapse_record_array);
                    menu.setOptions(new ArrayList<String>());
                    for (String singleMode : recordModes) {
                        menu.getOptions().add(singleMode);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_record_mode));
                    // Record modes get the same title-plus-first-word treatment as capture modes,
                    // matching the first-word text stored by applyAckParams.
                    fillValueMap(menu.getOptions(), menu.getOptionMap());
                    menu.setParamKey("record_mode");
                    menu.setParamValue(paramValues.get("record_mode"));
                    menu.setTitleName(context.getResources().getString(R.string.x8_record_mode));
                    subParamsController.setParamItem(menu);
                    break;
                case "system_type":
                    menu.setTitleName(context.getResources().getString(R.string.x8_video_type));
                    String[] systems = context.getResources().getStringArray(R.array.x8_system_type_array);
                    menu.setParamKey("system_type");
                    menu.setOptions(new ArrayList<String>());
                    for (String singleSystem : systems) {
                        menu.getOptions().add(singleSystem);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_video_type));
                    menu.setParamValue(paramValues.get("system_type"));
                    subParamsController.setParamItem(menu);
                    break;
                case "video_resolution":
                    menu.setTitleName(context.getResources().getString(R.string.x8_video_resolution));
                    menu.setParamKey("video_resolution");
                    menu.setOptions(new ArrayList<String>());
                    for (String singleResolution : this.videoResolutionValues) {
                        menu.getOptions().add(singleResolution);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_video_resolution));
                    // In this branch the values keep the raw second word, such as "60P". The
                    // disconnected branch below uses fillFpsValueMap instead.
                    fillValueMap(menu.getOptions(), menu.getOptionMap());
                    menu.setParamValue(paramValues.get("video_resolution"));
                    subParamsController.setParamItem(menu);
                    break;
                case "video_quality":
                    menu.setTitleName(context.getResources().getString(R.string.x8_record_quality));
                    String[] qualities = context.getResources().getStringArray(R.array.x8_record_quality_array);
                    menu.setParamKey("video_quality");
                    menu.setOptions(new ArrayList<String>());
                    for (String quality : qualities) {
                        menu.getOptions().add(quality);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_record_quality));
                    menu.setParamValue(paramValues.get("video_quality"));
                    subParamsController.setParamItem(menu);
                    break;
                case "vertical_mode":
                    // Vertical, HDR and night menus are built by the shared helpers, so both
                    // branches produce the same menus for these keys.
                    showVerticalMenu();
                    break;
                case "video_encode":
                    menu.setTitleName(context.getResources().getString(R.string.x8_video_encode_mode));
                    String[] potentialEncodes = context.getResources().getStringArray(R.array.x8_video_encode_mode_array);
                    menu.setParamKey("video_encode");
                    menu.setOptions(new ArrayList<String>());
                    for (String potentialEncode : potentialEncodes) {
                        menu.getOptions().add(potentialEncode);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_video_encode_mode));
                    menu.setParamValue(paramValues.get("video_encode"));
                    subParamsController.setParamItem(menu);
                    break;
                case "metering_mode":
                    menu.setTitleName(context.getResources().getString(R.string.x8_camera_metering));
                    menu.setParamKey("metering_mode");
                    menu.setOptions(new ArrayList<String>());
                    for (String metering : meteringValues) {
                        menu.getOptions().add(metering);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_camera_metering));
                    menu.setParamValue(paramValues.get("metering_mode"));
                    subParamsController.setParamItem(menu);
                    break;
                case "enable_hdr_mode":
                    showHdrMenu();
                    break;
                case "auto_low_light":
                    // Returns before the panel is hidden, so no menu is built and no view is
                    // swapped.
                    return;
                case "enable_night_mode":
                    showNightMenu();
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + key);
            }
        } else {
            // Mostly mirrors the first branch. Here capture_mode, system_type, video_resolution
            // and video_quality do not call setParamValue, so the shared menu keeps whatever value
            // it last held.
            switch (key) {
                case "capture_mode":
                    String[] captureModes = context.getResources().getStringArray(R.array.x8_timelapse_capture_array);
                    menu.setOptions(new ArrayList<String>());
                    for (String singleMode : captureModes) {
                        menu.getOptions().add(singleMode);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_photo_mode));
                    fillValueMap(menu.getOptions(), menu.getOptionMap());
                    menu.setParamKey("capture_mode");
                    menu.setTitleName(context.getResources().getString(R.string.x8_photo_mode));
                    subParamsController.setParamItem(menu);
                    break;
                case "photo_size":
                    menu.setOptions(new ArrayList<String>());
                    for (String singleSize : photoSizeValues) {
                        menu.getOptions().add(singleSize);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_photo_size));
                    menu.setTitleName(context.getResources().getString(R.string.x8_photo_size));
                    menu.setParamKey("photo_size");
                    menu.setParamValue(paramValues.get("photo_size"));
                    subParamsController.setParamItem(menu);
                    break;
                case "photo_format":
                    menu.setOptions(new ArrayList<String>());
                    for (String singleFormat : photoFormatValues) {
                        menu.getOptions().add(singleFormat);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_photo_format));
                    menu.setTitleName(context.getResources().getString(R.string.x8_photo_format));
                    menu.setParamKey("photo_format");
                    menu.setParamValue(paramValues.get("photo_format"));
                    subParamsController.setParamItem(menu);
                    break;
                case "awb":
                    menu.setOptions(new ArrayList<String>());
                    for (String singleAwb : awbValues) {
                        menu.getOptions().add(singleAwb);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_camera_awb));
                    menu.setTitleName(context.getResources().getString(R.string.x8_camera_awb));
                    menu.setParamKey("awb");
                    menu.setParamValue(paramValues.get("awb"));
                    subParamsController.setParamItem(menu);
                    break;
                case "camera_style":
                    menu.setTitleName(context.getResources().getString(R.string.x8_camera_style));
                    String[] availableStyles = context.getResources().getStringArray(R.array.x8_photo_style_array);
                    menu.setParamKey("camera_style");
                    menu.setOptions(new ArrayList<String>());
                    menu.getOptions().add(0, menu.getTitleName());
                    for (String singleStyle : availableStyles) {
                        menu.getOptions().add(singleStyle);
                    }
                    LinkedHashMap<String, String> styleMap = new LinkedHashMap<>();
                    styleMap.put("saturation", paramValues.get("saturation"));
                    styleMap.put("contrast", paramValues.get("contrast"));
                    menu.setOptionMap(styleMap);
                    subParamsController.setParamItem(menu);
                    break;
                case "digital_effect":
                    String[] panelColours;
                    if (DroneHub.getInstance().getLinkManager().getCameraStateAdvAck().isMode32Or33()) {
                        panelColours = context.getResources().getStringArray(R.array.x8p_record_colours_array);
                    } else {
                        panelColours = context.getResources().getStringArray(R.array.x8p_photo_colours_array);
                    }
                    menu.setOptions(new ArrayList<String>());
                    for (String singleColour : panelColours) {
                        menu.getOptions().add(singleColour);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_camera_digita));
                    menu.setTitleName(context.getResources().getString(R.string.x8_camera_digita));
                    menu.setParamKey("digital_effect");
                    menu.setParamValue(paramValues.get("digital_effect"));
                    subParamsController.setParamItem(menu);
                    break;
                case "record_mode":
                    String[] panelRecordModes = context.getResources().getStringArray(R.array.x8_timelapse_record_array);
                    menu.setOptions(new ArrayList<String>());
                    for (String singleMode : panelRecordModes) {
                        menu.getOptions().add(singleMode);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_record_mode));
                    fillValueMap(menu.getOptions(), menu.getOptionMap());
                    menu.setParamKey("record_mode");
                    menu.setParamValue(paramValues.get("record_mode"));
                    menu.setTitleName(context.getResources().getString(R.string.x8_record_mode));
                    subParamsController.setParamItem(menu);
                    break;
                case "system_type":
                    String[] availableTypes = context.getResources().getStringArray(R.array.x8_system_type_array);
                    menu.setOptions(new ArrayList<String>());
                    for (String singleType : availableTypes) {
                        menu.getOptions().add(singleType);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_video_type));
                    menu.setParamKey("system_type");
                    menu.setTitleName(context.getResources().getString(R.string.x8_video_type));
                    subParamsController.setParamItem(menu);
                    break;
                case "video_resolution":
                    menu.setOptions(new ArrayList<String>());
                    for (String singleResolution : this.videoResolutionValues) {
                        menu.getOptions().add(singleResolution);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_video_resolution));
                    // Rewrites frame-rate values from "P" to "FPS", for example "30P" becomes
                    // "30FPS". The first branch keeps the raw text.
                    fillFpsValueMap(menu.getOptions(), menu.getOptionMap());
                    menu.setParamKey("video_resolution");
                    menu.setTitleName(context.getResources().getString(R.string.x8_video_resolution));
                    subParamsController.setParamItem(menu);
                    break;
                case "video_quality":
                    String[] photoQualities = context.getResources().getStringArray(R.array.x8_record_quality_array);
                    menu.setOptions(new ArrayList<String>());
                    for (String quality : photoQualities) {
                        menu.getOptions().add(quality);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_record_quality));
                    menu.setParamKey("video_quality");
                    menu.setTitleName(context.getResources().getString(R.string.x8_record_quality));
                    subParamsController.setParamItem(menu);
                    break;
                case "vertical_mode":
                    showVerticalMenu();
                    break;
                case "video_encode":
                    menu.setTitleName(context.getResources().getString(R.string.x8_video_encode_mode));
                    String[] panelVideoEncodes = context.getResources().getStringArray(R.array.x8_video_encode_mode_array);
                    menu.setParamKey("video_encode");
                    menu.setOptions(new ArrayList<String>());
                    for (String potentialEncode : panelVideoEncodes) {
                        menu.getOptions().add(potentialEncode);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_video_encode_mode));
                    menu.setParamValue(paramValues.get("video_encode"));
                    subParamsController.setParamItem(menu);
                    break;
                case "metering_mode":
                    menu.setTitleName(context.getResources().getString(R.string.x8_camera_metering));
                    menu.setParamKey("metering_mode");
                    menu.setOptions(new ArrayList<String>());
                    for (String metering : meteringValues) {
                        menu.getOptions().add(metering);
                    }
                    menu.getOptions().add(0, context.getResources().getString(R.string.x8_camera_metering));
                    menu.setParamValue(paramValues.get("metering_mode"));
                    subParamsController.setParamItem(menu);
                    break;
                case "enable_hdr_mode":
                    showHdrMenu();
                    break;
                case "auto_low_light":
                    return;
                case "enable_night_mode":
                    showNightMenu();
                    break;
            }
        }
        // The reverse of the swap in onItemsChanged. Every key except auto_low_light reaches this
        // point.
        paramsPanel.hide();
        subParamsController.onShow();
    }

    @Override
    public void bindView(View rootView) {
        // Must run before any other method, because the context, arrays, stubs and panel are all
        // set only here.
        this.context = rootView.getContext();

        awbValues = this.context.getResources().getStringArray(R.array.x8_awb_array);
        photoSizeValues = this.context.getResources().getStringArray(R.array.x8s21_photo_size_array);
        photoFormatValues = this.context.getResources().getStringArray(R.array.x8_photo_format_array);
        digitalEffectValues = this.context.getResources().getStringArray(R.array.x8_colours_array);
        videoQualityValues = this.context.getResources().getStringArray(R.array.x8_record_quality_array);
        videoEncodeValues = this.context.getResources().getStringArray(R.array.x8_video_encode_mode_array);
        // The resolution list is the NTSC array. Its order is what the code mapping in
        // applyAckParams indexes into.
        videoResolutionValues = this.context.getResources().getStringArray(R.array.x8_2022_ntsc_resolution_array);
        meteringValues = this.context.getResources().getStringArray(R.array.x8_meter_array);
        verticalModeValues = this.context.getResources().getStringArray(R.array.x8_video_vertical_mode_array);

        panelView = rootView.findViewById(R.id.x8_mode_setting_layout);
        ViewStub defaultStub = rootView.findViewById(R.id.param_default_layout);
        subParamStub = rootView.findViewById(R.id.sub_param_layout);

        // A ViewStub can be inflated only once and is replaced in the view tree, so without this
        // check a second call would fail.
        if (defaultLayout == null) {
            defaultLayout = defaultStub.inflate();
        }

        // A new panel is created on each call and this holder is registered as its listener, so
        // panel events come back to onItemBound and onItemsChanged.
        paramsPanel = new ParamsPanel(rootView);
        paramsPanel.setListener(this);
    }
}
