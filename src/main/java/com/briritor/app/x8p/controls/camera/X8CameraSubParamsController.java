/*
 * Drives one expanded camera-setting panel: it shows a PhotoSubParamItem in a RecyclerView through
 * CameraSubParamAdapter and turns value clicks into camera commands sent through SdkCommandSender.
 * onValueClick records the clicked label and index, checks conflicts against the shared
 * X8CameraParamsValue singleton, then sends a command keyed by the category title. Results return
 * to ackCallback or the night/HDR handlers, which write the accepted value back into the singleton
 * and refresh the item label. These handlers read selectedIndex and currentValue when the ack
 * arrives, so a second click before the ack changes what is stored. bindView must run before
 * construction finishes, and setController and setParamItem before clicks can act.
 */
package com.briritor.app.x8p.controls.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.ack.AckCameraCurrentParameters;
import app.ack.BaseMessage;
import app.ack.CameraStateAdvAck;

import app.adapter.CameraSubParamAdapter;

import app.ai.panel2.RecordQualityState;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import app.callbacks.BaseViewController;
import app.callbacks.IntCallback;
import app.callbacks.SettingsCallback;

import app.control2.SdkCommandSender;

import app.core2.DroneHub;
import app.core2.SettingsState;

import app.ui.CheckBoxDialog;
import app.ui.ListDividerDecoration;

import ui.list.ItemEventListener;
import ui.list.SettingsActionListener;
import ui.list.SubParamViewHolder;

import x8.display.PhotoSubParamItem;

public class X8CameraSubParamsController extends BaseViewController implements SettingsActionListener {

    private SdkCommandSender controller;


    /**
     * Shared by every voice-pair and timed command sent here. Failed results and messages outside
     * group 2 are dropped without touching the UI.
     */
    private final ResultCallback ackCallback = new ResultCallback() {

        @Override
        public void onResult(CmdResult result, Object data) {
            if (result.isSuccess()) {
                BaseMessage message = (BaseMessage) data;

                if (message.getGroupId() == 2) {
                    final int cmd = message.getMsgId();
                    if (cmd == 65) {
                        // White-balance ack: stores the clicked index and passes the new label to
                        // the listener.
                        cameraParams.getAckCameraCurrentParameters().setCameraImageWb((byte) selectedIndex);
                        if (listener != null) {
                            listener.onTitleChanged(currentValue);
                        }
                    } else if (cmd == 85) {
                        // Photo-size ack: stores the index and asks the listener to reset.
                        cameraParams.getAckCameraCurrentParameters().setCameraPhotoSize((byte) selectedIndex);
                        if (listener != null) {
                            listener.onReset();
                        }
                    } else if (cmd == 87) {
                        cameraParams.getAckCameraCurrentParameters().setCameraPhotoFormat((byte) selectedIndex);
                    } else if (cmd == 67) {
                        cameraParams.getAckCameraCurrentParameters().setCameraImageColor((byte) selectedIndex);
                    } else if (cmd == 23) {
                        // Vertical-mode ack stores nothing in the parameters; it only triggers the
                        // reset.
                        if (listener != null) {
                            listener.onReset();
                        }
                    } else if (cmd == 103) {
                        // Stores the list index, not the wire value, so choosing index 2 sends 4
                        // but stores 2.
                        cameraParams.getAckCameraCurrentParameters().setPhotoMode((byte) selectedIndex);
                    } else if (cmd == 39) {
                        paramItem.setParamValue(viewContext.getResources().getString(R.string.x8_camera_saturation));
                        paramItem.getOptionMap().put("saturation", saturationValue);
                        // saturationValue was set by onAction from an int before command 39 was
                        // sent, so parseInt gets a decimal string here.
                        cameraParams.getAckCameraCurrentParameters().setCameraImageSaturation((short) Integer.parseInt(saturationValue));
                    } else if (cmd == 41) {
                        paramItem.setParamValue(viewContext.getResources().getString(R.string.x8_camera_contrast));
                        paramItem.getOptionMap().put("contrast", contrastValue);
                        cameraParams.getAckCameraCurrentParameters().setCameraImageContrast((short) Integer.parseInt(contrastValue));
                    } else if (cmd == 52) {
                        // Maps index 0, 1 and 2 to the three quality levels; any other index
                        // leaves the global unchanged.
                        if (selectedIndex == 0) {
                            RecordQualityState.quality = RecordQualityState.Quality.HIGHT;
                        } else if (selectedIndex == 1) {
                            RecordQualityState.quality = RecordQualityState.Quality.MIDELL;
                        } else if (selectedIndex == 2) {
                            RecordQualityState.quality = RecordQualityState.Quality.ORDINARY;
                        }
                    }
                    // Every successful group-2 ack ends here, including ids with no branch above
                    // such as 75 and 101. The item then shows the last clicked label.
                    paramItem.setParamValue(currentValue);
                    // Redraws the list with the updated item.
                    adapter.setData(paramItem);
                }
            }
        }
    };
    /**
     * The item being edited; it is null until setParamItem.
     */
    private PhotoSubParamItem paramItem;
    /**
     * Receives onItemsChanged from onRefresh.
     */
    private ItemEventListener callback;


    /**
     * Last detail index, written by onDetailClick and indexListener and passed to bindSubParams in
     * onItemClick.
     */
    private int position = -1;
    private CameraSubParamAdapter adapter;
    private SettingsCallback listener;
    /**
     * Kept in a field so the dialog's click listener can read its checkbox.
     */
    private CheckBoxDialog panoramaDialog;
    private final X8CameraParamsValue cameraParams;
    private RecyclerView recyclerView;
    /**
     * Starts false, so the panel ignores item clicks until a connection is reported.
     */
    private boolean interactive = false;
    /**
     * Label of the last clicked option or value, shown on the item once the ack succeeds.
     */
    private String currentValue;
    private SubParamViewHolder holder;
    private Context viewContext;
    /**
     * clickedPosition minus one, so a click at position 1 gives index 0.
     */
    private int selectedIndex;
    /**
     * Attached only for video resolution, so the holder can move position after the row is bound.
     */
    private IntCallback indexListener = new IntCallback() {
        @Override
        public void onValue(int value) {
            position = value;
        }
    };
    /**
     * Kept as decimal strings because the item's option map stores strings.
     */
    private String contrastValue;
    private String saturationValue;
    private ScrollLinearLayoutManager layoutManager;

    /**
     * recyclerView and viewContext are assigned only in bindView. They must be set before this body
     * runs, or the recyclerView calls throw. paramItem stays null until setParamItem.
     */
    X8CameraSubParamsController(View view) {
        super(view);

        // paramItem is still null here; setParamItem supplies the real item later.
        adapter = new CameraSubParamAdapter(viewContext, paramItem);
        adapter.setListener(this);

        layoutManager = new ScrollLinearLayoutManager(viewContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new ListDividerDecoration(viewContext, LinearLayoutManager.VERTICAL, 0, android.R.color.transparent));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAnimation(null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Shared singleton that the ack handlers update and the conflict checks read.
        cameraParams = X8CameraParamsValue.getInstance();

    }

    /**
     * Writes selectedIndex into the last-image field, so opening (index 0) stores 0, which the HDR
     * branch later treats as night mode on.
     */
    private void handleNightModeAck(CmdResult result, Object data) {
        if (result.success) {
            cameraParams.getAckCameraCurrentParameters().setCameraImageLast((byte) this.selectedIndex);
            paramItem.setParamValue(this.currentValue);
            adapter.setData(paramItem);
        }
    }

    /**
     * Stores 1 when HDR is opened (index 0) and 0 otherwise; while it is 1, photo size other than
     * index 1, colour and night mode are refused.
     */
    private void handleHdrAck(CmdResult result, Object data) {
        if (result.success) {
            cameraParams.getAckCameraCurrentParameters().setCameraImageExtra((byte) (this.selectedIndex == 0 ? 1 : 0));
            paramItem.setParamValue(this.currentValue);
            adapter.setData(paramItem);
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        super.onConnectionChanged(connected);
        // Only a real change is applied. interactive also gates onItemClick.
        if (adapter != null && interactive != connected) {
            interactive = connected;
            adapter.setInteractive(connected);
        }
    }

    /**
     * Pushes the current item again each time the panel is shown.
     */
    @Override
    public void onShow() {
        super.onShow();
        adapter.setData(paramItem);
    }

    /**
     * Locks or unlocks vertical scrolling through the custom layout manager.
     */
    @Override
    public void onToggle(boolean enabled) {
        if (layoutManager != null) {
            layoutManager.setScrollEnabled(enabled);
        }
    }

    /**
     * Does nothing unless both callback and paramItem are set.
     */
    @Override
    public void onRefresh() {
        if (null != callback && null != paramItem) {
            adapter.resetSelection();
            String paramKey = paramItem.getParamKey();
            if (null != paramKey && paramKey.equals("camera_style")) {
                // The style item reports its two slider values; every other item reports its shown
                // label.
                callback.onItemsChanged(paramItem.getParamKey(), saturationValue, contrastValue);
            } else {
                callback.onItemsChanged(paramItem.getParamKey(), paramItem.getParamValue());
            }
        }
    }

    /**
     * value is cast to byte, so anything outside -128..127 wraps on the wire (200 becomes -56),
     * while the stored string keeps 200.
     */
    @Override
    public void onAction(String key, int value) {
        if (key.equals("contrast")) {
            contrastValue = String.valueOf(value);
            controller.sendVoicePair((byte) 41, (byte) value, ackCallback);
        } else if (key.equals("saturation")) {
            saturationValue = String.valueOf(value);
            controller.sendVoicePair((byte) 39, (byte) value, ackCallback);
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onDetailClick(String title, String paramName, String paramValue, int selectedValue, RecyclerView.ViewHolder currentHolder, int detailIndex) {

        // Assumes the adapter only supplies SubParamViewHolder instances; any other type throws
        // ClassCastException.
        holder = (SubParamViewHolder) currentHolder;
        this.currentValue = paramName;
        this.position = detailIndex;

        // paramName is passed as both the option and the current value.
        holder.bindSubParams(viewContext, controller, R.layout.x8s21_camera_array_sub_layout, detailIndex, title, paramName, paramName);

    }

    /**
     * With no controller, onValueClick returns before sending and onItemClick skips its branches.
     */
    public void setController(SdkCommandSender controller) {
        this.controller = controller;
    }

    void setListener(SettingsCallback listener) {
        this.listener = listener;
    }

    void setCallback(ItemEventListener callback) {
        this.callback = callback;
    }

    /**
     * Clears the old selection before the new item is drawn.
     */
    void setParamItem(PhotoSubParamItem paramItem) {
        this.paramItem = paramItem;
        adapter.resetSelection();
        adapter.setData(paramItem);
    }

    @Override
    public void bindView(View paramView) {
        // Runs before the constructor body, which reads recyclerView and viewContext.
        viewContext = paramView.getContext();
        panelView = paramView.findViewById(R.id.item_param_view_layout);
        recyclerView = paramView.findViewById(R.id.item_param_Recycler);

    }


    /**
     * holder and currentValue are recorded even when the click is then ignored, and
     * notifyDataSetChanged runs in every case.
     */
    @Override
    public void onItemClick(String categoryTitle, String option, String value, int itemPosition, RecyclerView.ViewHolder currentHolder) {
        this.holder = (SubParamViewHolder) currentHolder;
        this.currentValue = option;
        // Clicks are ignored until onConnectionChanged has reported a connection.
        if (controller != null && option != null && interactive) {

            // Matches by substring: the option must appear inside the localized timelapse text. A
            // photo size of 2 refuses it.
            if (categoryTitle.equals(viewContext.getResources().getString(R.string.x8_photo_mode)) &&
                    viewContext.getResources().getString(R.string.x8_timelapse_capture_4).contains(option)) {
                if (X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraPhotoSize() == 2) {
                    X8ToastUtil.showToast(context, R.string.x8s21_48m_not_support_delay_photo, Toast.LENGTH_SHORT);
                    return;
                }
                // Only updates the label and rebinds the row; no command is sent from this branch.
                paramItem.setParamValue(this.currentValue);
                adapter.setData(paramItem);
                holder.bindSubParams(viewContext, controller, R.layout.x8s21_camera_array_sub_layout, position, categoryTitle, option, this.currentValue);

            } else if (categoryTitle.equals(viewContext.getResources().getString(R.string.x8_photo_mode)) &&
                    viewContext.getResources().getString(R.string.x8_timelapse_capture_8).contains(option)) {

                SettingsState aircraftLocation = DroneHub.getInstance().getAircraft();
                // Panorama is refused while the aircraft reports standby or airborne, before the
                // photo-size check.
                if (aircraftLocation.isStandby() || aircraftLocation.isAirborne()) {
                    X8ToastUtil.showToast(viewContext, getTextById(R.string.x8_main_panorama_take_hint3), Toast.LENGTH_LONG);
                    return;
                }

                if (X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraPhotoSize() == 2) {
                    X8ToastUtil.showToast(context, R.string.x8s21_48m_not_support_panarama, Toast.LENGTH_SHORT);
                    return;
                }

                paramItem.setParamValue(this.currentValue);
                adapter.setData(paramItem);
                holder.bindSubParams(viewContext, controller, R.layout.x8s21_camera_array_sub_layout, position, categoryTitle, option, this.currentValue);

                // Shown after the row is rebound, unless the user opted out earlier.
                showPanoramaTip();
            } else if (categoryTitle.equals(viewContext.getResources().getString(R.string.x8_record_mode))) {
                paramItem.setParamValue(this.currentValue);
                adapter.setData(paramItem);
                holder.bindSubParams(viewContext, controller, R.layout.x8s21_camera_array_sub_layout, position, categoryTitle, option, this.currentValue);
            } else if (categoryTitle.equals(viewContext.getResources().getString(R.string.x8_video_resolution))) {
                paramItem.setParamValue(this.currentValue);
                adapter.setData(paramItem);
                holder.bindSubParams(viewContext, controller, R.layout.x8s21_camera_array_sub_layout, position, categoryTitle, option, this.currentValue);
                // Lets the holder report later index changes back into position.
                holder.setIndexCallback(indexListener);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onValueClick(String categoryTitle, String value, int clickedPosition, RecyclerView.ViewHolder currentHolder) {
        // Recorded before the null check, because the ack handlers read these fields when replies
        // arrive.
        this.holder = (SubParamViewHolder) currentHolder;
        this.currentValue = value;
        this.selectedIndex = clickedPosition - 1;
        if (controller == null || value == null) return;

        if (categoryTitle.equals(viewContext.getResources().getString(R.string.x8_camera_awb))) {

            // The manual white-balance option sends nothing here.
            if (!value.equals(viewContext.getResources().getString(R.string.x8_awb_hand))) {
                controller.sendVoicePair((byte) 65, (byte) selectedIndex, ackCallback);
            }

        } else if (categoryTitle.equals(viewContext.getResources().getString(R.string.x8_photo_size))) {

            // With HDR on (extra field 1), only index 1 is accepted.
            if (cameraParams.getAckCameraCurrentParameters().getCameraImageExtra() == 1) {
                if (selectedIndex != 1) {
                    X8ToastUtil.showToast(context, R.string.x8s21_hdr_only_for_8m, Toast.LENGTH_SHORT);
                    return;
                }
            }
            CameraStateAdvAck cameraState = DroneHub.getInstance().getLinkManager().getCameraStateAdvAck();
            // Index 2 is refused in camera modes 22 and 19, each with its own message.
            if (cameraState != null && cameraState.getMode() == 22 && selectedIndex == 2) {
                X8ToastUtil.showToast(context, R.string.x8s21_48m_not_support_panarama, Toast.LENGTH_SHORT);
                return;
            }
            if (cameraState != null && cameraState.getMode() == 19 && selectedIndex == 2) {
                X8ToastUtil.showToast(context, R.string.x8s21_48m_not_support_delay_photo, Toast.LENGTH_SHORT);
                return;
            }
            controller.sendVoicePair((byte) 85, (byte) selectedIndex, ackCallback);

        } else if (categoryTitle.equals(viewContext.getResources().getString(R.string.x8_photo_format))) {
            controller.sendVoicePair((byte) 87, (byte) selectedIndex, ackCallback);
        } else if (categoryTitle.equals(viewContext.getResources().getString(R.string.x8_camera_metering))) {

            // List order differs from the wire value: index 0 sends 2, 1 sends 0, 2 sends 1. Other
            // indices send nothing.
            if (selectedIndex == 0) {
                controller.sendTimedCommand((byte) 2, ackCallback, 0,0);
            } else if (selectedIndex == 1) {
                controller.sendTimedCommand((byte) 0, ackCallback, 0,0);
            } else if (selectedIndex == 2) {
                controller.sendTimedCommand((byte) 1, ackCallback, 0,0);
            }

        } else if (categoryTitle.equals(viewContext.getResources().getString(R.string.x8_camera_digita))) {

            // Colour cannot change while HDR is on.
            if (cameraParams.getAckCameraCurrentParameters().getCameraImageExtra() == 1) {
                X8ToastUtil.showToast(context, R.string.x8s21_hdr_cannot_change_color, Toast.LENGTH_SHORT);
                return;
            }
            controller.sendVoicePair((byte) 67, (byte) selectedIndex, ackCallback);
        } else if (categoryTitle.equals(viewContext.getResources().getString(R.string.x8_record_quality))) {
            // The global quality is set when the successful ack arrives.
            controller.sendVoicePair((byte) 52, (byte) selectedIndex, ackCallback);
        } else if (categoryTitle.equals(viewContext.getResources().getString(R.string.x8_photo_mode))) {
            // Wire values differ from list order: 0 sends 0, 1 sends 3, 2 sends 4. The 103 ack
            // stores the camera mode of selectedIndex (setPhotoMode).
            boolean selectedIntervalGroup = selectedIndex == 0;
            if (selectedIntervalGroup) {
                controller.sendVoicePair((byte) 103, (byte) selectedIndex, ackCallback);
            } else {
                boolean selectedStitchGroup = selectedIndex == 1;
                if (selectedStitchGroup) {
                    // Unlike index 2, this refusal shows no toast.
                    if (X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraPhotoSize() == 2) {
                        return;
                    }
                    controller.sendVoicePair((byte) 103, (byte) 3, ackCallback);
                } else {
                    boolean selectedTilp360Group = (selectedIndex == 2);
                    if (selectedTilp360Group) {
                        if (cameraParams.getAckCameraCurrentParameters().getCameraPhotoSize() == 2) {
                            X8ToastUtil.showToast(context, R.string.x8s21_48m_not_support_panarama, Toast.LENGTH_SHORT);
                            return;
                        }
                        controller.sendVoicePair((byte) 103, (byte) 4, ackCallback);
                    }
                }
            }
        } else if (categoryTitle.equals(viewContext.getResources().getString(R.string.x8_record_mode))) {
            // Index 0 sends 0 and index 1 sends 3; any other index sends nothing.
            boolean selectedNormalGroup = (selectedIndex == 0);
            if (selectedNormalGroup) {
                controller.sendVoicePair((byte) 101, (byte) 0, ackCallback);
            } else {
                boolean selectedSlowGroup = (selectedIndex == 1);
                if (selectedSlowGroup) {
                    controller.sendVoicePair((byte) 101, (byte) 3, ackCallback);
                }
            }
        } else if (categoryTitle.equals(viewContext.getResources().getString(R.string.x8_video_encode_mode))) {
            controller.sendVoicePair((byte) 75, (byte) selectedIndex, ackCallback);
        } else if (categoryTitle.equals(viewContext.getResources().getString(R.string.x8_video_vertical_mode))) {
            // Vertical (index 0) sends 29 only when the resolution is in group A; any other index
            // sends 8.
            if (selectedIndex == 0) {
                if (!cameraParams.getAckCameraCurrentParameters().isVideoResolutionGroupA()) {
                    X8ToastUtil.showToast(context, R.string.x8s21_vertical_take_only_4k, Toast.LENGTH_SHORT);
                    return;
                } else {
                    controller.sendVoicePair((byte) 23, (byte) 29, ackCallback);
                }
            } else {
                controller.sendVoicePair((byte) 23, (byte) 8, ackCallback);
            }
        } else if (categoryTitle.equals(viewContext.getResources().getString(R.string.x8_photo_nocturne_mode))) {
            // Night mode is refused while HDR is on (extra field 1); index 0 means open.
            boolean enableState = cameraParams.getAckCameraCurrentParameters().getCameraImageExtra() == 1;

            if (enableState) {
                X8ToastUtil.showToast(context, R.string.x8s21_enable_night_mode_hint, Toast.LENGTH_SHORT);
                return;
            }

            boolean open = (selectedIndex == 0);

            controller.sendFlag(open, (result, data) -> handleNightModeAck(result, data));

        } else if (categoryTitle.equals("HDR")) {
            // HDR is refused while the last-image field is 0, the value stored when night mode was
            // opened.
            boolean isNight = cameraParams.getAckCameraCurrentParameters().getCameraImageLast() == 0;
            if (isNight) {
                X8ToastUtil.showToast(context, R.string.x8s21_enable_hdr_mode_hint, Toast.LENGTH_SHORT);
                return;
            }

            AckCameraCurrentParameters params = cameraParams.getAckCameraCurrentParameters();
            boolean is8M = params.getCameraPhotoSize() == 1;


            // Outside the 8M size, multi-shot camera modes refuse HDR; special modes need a
            // group-A resolution.
            if (!is8M && params.isCameraModeMulti()) {
                X8ToastUtil.showToast(context, R.string.x8s21_hdr_only_for_8m, Toast.LENGTH_SHORT);
                return;
            }

            boolean is4K = params.isVideoResolutionGroupA();
            if (!is4K && params.isCameraModeSpecial()) {
                X8ToastUtil.showToast(context, R.string.x8s21_hdr_only_for_4k, Toast.LENGTH_SHORT);
                return;
            }

            boolean open = (selectedIndex == 0);
            if (open) {
                // When opening, command 99 with 0 goes out first with no callback, so its reply is
                // never handled.
                controller.sendVoicePair((byte) 99, (byte) 0, null);
            }

            // The enable result goes to handleHdrAck, not ackCallback.
            controller.sendVoiceEnable(open, (result, data) -> handleHdrAck(result, data));
        }
    }

    private void showPanoramaTip() {
        // Returns without a dialog once the user has asked not to see the tip again.
        if (SPStoreManager.getInstance().getBoolean("sp_key_not_tips_panorama", false)) {
            return;
        }
        (panoramaDialog = new CheckBoxDialog(viewContext, viewContext.getString(R.string.x8_main_pano_dialog_title),
                viewContext.getString(R.string.x8_main_pano_dialog_hint1),
                viewContext.getString(R.string.x8_main_pano_dialog_hint2),
                viewContext.getString(R.string.x8_custom_dialog_commit),
                true,
                new CheckBoxDialog.ConfirmCallback() {
                    @Override
                    public void onSure() {

                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click saves the checkbox state, so unchecking later turns the tip
                        // back on.
                        if (panoramaDialog.getCheckBox().isChecked()) {
                            SPStoreManager.getInstance().saveBoolean("sp_key_not_tips_panorama", true);
                        } else {
                            SPStoreManager.getInstance().saveBoolean("sp_key_not_tips_panorama", false);
                        }
                    }
                },
                false))
                .setCancelable(false);
        panoramaDialog.show();
    }

    /**
     * Lets onToggle freeze list scrolling without detaching the adapter.
     */
    public static class ScrollLinearLayoutManager extends LinearLayoutManager {
        private boolean scrollEnabled = true;

        ScrollLinearLayoutManager(Context context) {
            super(context);
        }

        public ScrollLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        void setScrollEnabled(boolean enabled) {
            scrollEnabled = enabled;
        }

        @Override
        public boolean canScrollVertically() {
            // When disabled it reports false regardless of the parent's answer; when enabled it
            // defers to the parent.
            return scrollEnabled && super.canScrollVertically();
        }
    }
}
