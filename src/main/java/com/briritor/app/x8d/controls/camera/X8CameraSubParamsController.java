/*
 * Drives a panel that lists the options of one camera sub-parameter and turns user choices into
 * camera commands. Taps in onItemClick mostly check aircraft and camera state and rebind the row.
 * Long presses in onItemLongClick record the chosen index in selectedIndex and send a command
 * through the SdkCommandSender, with ackListener as the callback. When a successful
 * acknowledgement arrives, ackListener writes the index into the shared X8CameraParamsValue
 * parameters, copies currentValue into paramItem and refreshes the adapter. The commander,
 * parameter item and listeners are injected by setters.
 */
package com.briritor.app.x8d.controls.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.ui.panel.BasePanel;
import app.ui.panel.IntValueListener;
import app.ui.panel.ModeListener;

import app.list.ItemActionListener;
import app.list.ListEventListener;
import app.list.ParamViewHolder;

import app.ui.CheckBoxDialog;
import app.ui.ListDividerDecoration;

import app.util2.AppLog;

import app.ack.BaseMessage;
import app.ack.CameraResponse;
import app.ack.CameraStateAdvAck;

import app.ui.adapter.PhotoSubParamAdapter;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import app.control2.SdkCommandSender;

import app.control.PrefKeys;

import ai.follow.AiModeSettings;

import app.core2.SettingsState;
import app.core2.DroneHub;

import x8.display.PhotoSubParamItem;

/**
 * 相机子参数
 */

public class X8CameraSubParamsController extends BasePanel implements ListEventListener {
    private Context viewContext;
    private RecyclerView recyclerView;
    private final PhotoSubParamAdapter adapter;
    private final ScrollLinearLayoutManager layoutManager;
    private PhotoSubParamItem paramItem;
    private ItemActionListener panelCallback;
    private ModeListener paramChangeListener;
    private SdkCommandSender cameraCommander;
    private boolean interactive = false;
    private ParamViewHolder holder;
    /**
     * Holds the title of the last clicked or long-pressed row; ackListener and the night-mode and
     * HDR handlers copy it into paramItem only after the camera confirms the change.
     */
    private String currentValue;
    private CheckBoxDialog panoramaDialog;
    /**
     * Hold the last values sent by onValueChanged as decimal strings; the contrast and saturation
     * acks parse them back, and onRefresh reports both for the camera style item.
     */
    private String contrastValue, saturationValue;
    /**
     * Shared singleton whose current-parameter record is updated here on acks and read back for
     * checks such as photo size 2 and current mode 39.
     */
    private final X8CameraParamsValue params;

    /**
     * selectedPosition starts at -1, is replaced by onDetailAction or indexListener, and is then
     * passed to bindParams. selectedIndex is the long-pressed position minus one and is read only
     * when an ack arrives, so a second long press before the first ack lands changes what that ack
     * records.
     */
    private int selectedPosition = -1, selectedIndex;

    /**
     * In this class it is registered on a holder only in the video resolution branch of
     * onItemClick, so only that row can move selectedPosition.
     */
    private IntValueListener indexListener = new IntValueListener() {
        @Override
        public void onValueChanged(int value) {
            selectedPosition = value;
        }
    };

    private final ResultCallback ackListener = new ResultCallback() {
        @Override
        public void onResult(CmdResult result, Object data) {
            // Failed results and messages outside group 2 leave the parameters and the list
            // untouched.
            if (result.isSuccess()) {
                BaseMessage ackMessage = (CameraResponse) data;
                if (ackMessage.getGroupId() == 2) {
                    // Message ids with no case here skip straight to updating paramItem below, for
                    // example 75 and 101, sent for encode mode and record mode.
                    switch (ackMessage.getMsgId()) {
                        case 65: // white balance
                            params.getAckCameraCurrentParameters().setAwb((byte) selectedIndex);
                            if (paramChangeListener != null) {
                                paramChangeListener.onMessage(currentValue);
                            }
                            break;
                        case 85: // photo size
                            AppLog.info("subparams", "MSGID_CAMERA_SET_PHOTO_SIZE=>" + ackMessage);
                            params.getAckCameraCurrentParameters().setPhotoSize((byte) selectedIndex);
                            if (paramChangeListener != null) {
                                // A new photo size resets the listener rather than passing it a
                                // value, and a new video resolution does the same below.
                                paramChangeListener.onReset();
                            }
                            break;
                        case 87: // photo format
                            params.getAckCameraCurrentParameters().setPhotoFormat((byte) selectedIndex);
                            break;
                        case 67: // colour
                            params.getAckCameraCurrentParameters().setDigitalColor((byte) selectedIndex);
                            break;
                        case 23: // video resolution
                            if (paramChangeListener != null) {
                                paramChangeListener.onReset();
                            }
                            break;
                        case 103: // photo mode
                            params.getAckCameraCurrentParameters().setPhotoMode((byte) selectedIndex);
                            break;
                        case 41: // contrast
                            // Contrast and saturation set paramItem to the parameter's own name
                            // and keep the number in its option map, but the common step after the
                            // switch then overwrites paramValue with currentValue.
                            paramItem.setParamValue(viewContext.getResources().getString(R.string.x8_camera_contrast));
                            paramItem.getOptionMap().put("contrast", contrastValue);
                            // Requires onValueChanged to have stored contrastValue first;
                            // Integer.parseInt throws on a null or non-numeric string.
                            params.getAckCameraCurrentParameters().setContrast((short) Integer.parseInt(contrastValue));
                            break;
                        case 39: // saturation
                            paramItem.setParamValue(viewContext.getResources().getString(R.string.x8_camera_saturation));
                            paramItem.getOptionMap().put("saturation", saturationValue);
                            params.getAckCameraCurrentParameters().setSaturation((short) Integer.parseInt(saturationValue));
                            break;
                        case 52: // record quality
                            // Maps the list order to the global AI altitude level: index 0 is
                            // HIGHT, 1 is MIDELL and 2 is ORDINARY.
                            if (selectedIndex == 0) {
                                AiModeSettings.altitudeLevel = AiModeSettings.AltitudeLevel.HIGHT;
                            } else if (selectedIndex == 1) {
                                AiModeSettings.altitudeLevel = AiModeSettings.AltitudeLevel.MIDELL;
                            } else if (selectedIndex == 2) {
                                AiModeSettings.altitudeLevel = AiModeSettings.AltitudeLevel.ORDINARY;
                            }
                            break;
                    }
                    // Runs for every group-2 success, including ids without a case, so the visible
                    // value changes only after confirmation.
                    paramItem.setParamValue(currentValue);
                    adapter.setData(paramItem);
                }
            }
        }
    };

    /**
     * recyclerView is dereferenced here, so it must already be set when the constructor body runs.
     * The adapter and a vertical layout manager are attached along with a transparent divider, and
     * params is fetched last.
     */
    X8CameraSubParamsController(View v) {
        super(v);
        adapter = new PhotoSubParamAdapter(viewContext, paramItem);
        adapter.setListener(this);
        layoutManager = new ScrollLinearLayoutManager(viewContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new ListDividerDecoration(viewContext, 1, 0, android.R.color.transparent));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAnimation(null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        params = X8CameraParamsValue.getInstance();
    }

    /**
     * A LinearLayoutManager whose vertical scrolling can be switched off; onToggled turns it off
     * while the panel is closed.
     */
    public static class ScrollLinearLayoutManager extends LinearLayoutManager {
        private boolean scrollEnabled = true;

        ScrollLinearLayoutManager(Context context) {
            super(context);
        }

        void setScrollEnabled(boolean scrollEnabled) {
            this.scrollEnabled = scrollEnabled;
        }

        public ScrollLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                         int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean canScrollVertically() {
            // Both the flag and the base check must allow scrolling, so clearing the flag blocks
            // it whatever the content size.
            return scrollEnabled && super.canScrollVertically();
        }
    }

    /**
     * On success stores the list index as the night mode value and shows the confirmed title; a
     * failure changes nothing.
     */
    private void onNightModeResult(CmdResult result, Object msg) {
        if (result.success) {
            params.getAckCameraCurrentParameters().setNightMode((byte) selectedIndex);
            paramItem.setParamValue(currentValue);
            adapter.setData(paramItem);
        }
    }

    private void onHdrResult(CmdResult result, Object msg) {
        if (result.success) {
            // The first option turns HDR on: index 0 stores 1 and any other index stores 0,
            // matching the boolean that sendVoiceEnable received.
            params.getAckCameraCurrentParameters().setHdr((byte) (selectedIndex == 0 ? 1 : 0));
            paramItem.setParamValue(currentValue);
            adapter.setData(paramItem);
        }
    }




    /**
     * Sends resolution code 32 (0x20, the 8K key in VideoResolutionTable) with no callback, so
     * ackListener never sees it and selectedIndex is not used. It then shows an information dialog
     * whose confirm action does nothing.
     */
    private void showEightKHint() {

        cameraCommander.sendVoicePair((byte) 23, (byte) 32, null);


        String title = context.getString(R.string.x8d_8k_zip_time_record);
        String content = context.getString(R.string.x8d_8k_hint);


        new CheckBoxDialog(context,title,content, new CheckBoxDialog.ConfirmCallback() {
            @Override
            public void onSure() {

            }
        }).show();

    }

    @Override
    public void initViews() {
    }

    @Override
    public void onDetailAction(String key, String title, String option, int position, RecyclerView.ViewHolder viewHolder, int actionId) {
        // Unlike a click, a detail action takes actionId as the selected position and binds it at
        // once, with no connection or null checks.
        holder = (ParamViewHolder) viewHolder;
        currentValue = title;
        selectedPosition = actionId;
        holder.bindParams(viewContext, cameraCommander, R.layout.x8d_camera_array_sub_layout, actionId, key, title, title);
    }

    @Override
    public void onRelayChanged(boolean connected) {
        super.onRelayChanged(connected);
        // Acts only when the state actually changes. interactive also gates all handling in
        // onItemClick.
        if (adapter != null && interactive != connected) {
            interactive = connected;
            adapter.setEnabled(connected);
        }
    }


    @Override
    public void open() {
        super.open();
        // Reloads the current paramItem each time the panel opens, so the list shows the latest
        // confirmed value.
        adapter.setData(paramItem);
    }

    @Override
    public void onToggled(boolean isOpen) {
        if (layoutManager != null) layoutManager.setScrollEnabled(isOpen);
    }

    public void setCameraCommander(SdkCommandSender commander) {
        this.cameraCommander = commander;
    }

    @Override
    public void onRefresh() {
        // Nothing is reported until both a panel callback and a parameter item have been set, and
        // the selection is cleared before reporting.
        if (panelCallback != null && paramItem != null) {
            adapter.resetSelection();
            String paramKey = paramItem.getParamKey();
            // camera style reports saturation and contrast instead of a single value
            if (paramKey != null && paramKey.equals("camera_style")) {
                panelCallback.onMultiAction(paramItem.getParamKey(), saturationValue, contrastValue);
            } else {
                panelCallback.onMultiAction(paramItem.getParamKey(), paramItem.getParamValue());
            }
        }
    }

    void setParamChangeListener(final ModeListener paramChangeListener) {
        this.paramChangeListener = paramChangeListener;
    }

    void setPanelCallback(final ItemActionListener panelCallback) {
        this.panelCallback = panelCallback;
    }

    @Override
    public void bindView(View v) {
        // Every resource lookup in this class goes through viewContext, so it must be bound before
        // clicks arrive.
        viewContext = v.getContext();
        contentView = v.findViewById(R.id.item_param_view_layout);
        recyclerView = v.findViewById(R.id.item_param_Recycler);
    }

    /**
     * Replacing the item also pushes it to the adapter, so the list redraws for the new parameter.
     */
    void setParamItem(PhotoSubParamItem paramItem) {
        this.paramItem = paramItem;
        adapter.setData(paramItem);
    }

    @Override
    public void onItemClick(String key, String title, String content, int actionId, RecyclerView.ViewHolder viewHolder) {
        holder = (ParamViewHolder) viewHolder;
        currentValue = title;
        // The commander, a non-null title and the interactive flag gate every branch, but
        // notifyDataSetChanged at the end still runs when they fail.
        if (cameraCommander != null && title != null && interactive) {
            // Parameters are told apart by comparing key with localized string resources, so key
            // must be display text from the same resources. The time-lapse option matches by
            // containment: the clicked title only needs to appear inside that resource string.
            if (key.equals(viewContext.getResources().getString(R.string.x8_photo_mode))
                    && viewContext.getResources().getString(R.string.x8_timelapse_capture_4).contains(title)) {
                // Photo size 2 blocks time-lapse, and the same value blocks panorama below; ack 85
                // stores selectedIndex, so it is index 2 of the photo size list in
                // onItemLongClick.
                if (X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getPhotoSize() == 2) {
                    X8ToastUtil.showToast(context, R.string.x8s21_48m_not_support_delay_photo, Toast.LENGTH_SHORT);
                    return;
                }
                paramItem.setParamValue(currentValue);
                adapter.setData(paramItem);
                holder.bindParams(viewContext, cameraCommander, R.layout.x8d_camera_array_sub_layout, selectedPosition, key, title, currentValue);
            } else if (key.equals(viewContext.getResources().getString(R.string.x8_photo_mode))
                    && viewContext.getResources().getString(R.string.x8_timelapse_capture_8).contains(title)) {

                SettingsState aircraft = DroneHub.getInstance().getAircraft();
                // Panorama is refused while the aircraft reports standby or airborne, before the
                // photo size check.
                if (aircraft.isStandby() || aircraft.isAirborne()) {
                    X8ToastUtil.showToast(viewContext, getText(R.string.x8_main_panorama_take_hint3), Toast.LENGTH_LONG);
                    return;
                }
                if (X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getPhotoSize() == 2) {
                    X8ToastUtil.showToast(context, R.string.x8s21_48m_not_support_panarama, Toast.LENGTH_SHORT);
                    return;
                }
                paramItem.setParamValue(currentValue);
                adapter.setData(paramItem);
                holder.bindParams(viewContext, cameraCommander, R.layout.x8d_camera_array_sub_layout, selectedPosition, key, title, currentValue);
                // The panorama hint dialog opens after the row is rebound, and it returns early if
                // the user ticked its checkbox earlier.
                showPanoramaDialog();
            } else if (key.equals(viewContext.getResources().getString(R.string.x8_record_mode))) {
                paramItem.setParamValue(currentValue);
                adapter.setData(paramItem);
                holder.bindParams(viewContext, cameraCommander, R.layout.x8d_camera_array_sub_layout, selectedPosition, key, title, currentValue);
            } else if (key.equals(viewContext.getResources().getString(R.string.x8_video_resolution))) {


                    // Matches the 8K long label "8k" from VideoResolutionTable ignoring case; in
                    // standby the choice is rejected with a toast before any command goes out.
                    if ("8k".equalsIgnoreCase(title)) {

                        SettingsState aircraftState = DroneHub.getInstance().getAircraft();

                        if(aircraftState.isStandby()){
                            X8ToastUtil.showToast(context, R.string.x8_8k_no_ai_fly, Toast.LENGTH_SHORT);
                            return;
                        }

                        showEightKHint();
                    }

                // Other resolutions send nothing from here; the row is only rebound with the new
                // title.
                paramItem.setParamValue(currentValue);
                adapter.setData(paramItem);
                holder.bindParams(viewContext, cameraCommander, R.layout.x8d_camera_array_sub_layout, selectedPosition, key, title, currentValue);
                // Only this branch gives the holder indexListener, so later position changes from
                // the resolution row update selectedPosition.
                holder.setIndexListener(indexListener);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemLongClick(String key, String title, int position, RecyclerView.ViewHolder viewHolder) {

        holder = (ParamViewHolder) viewHolder;
        currentValue = title;
        // Positions are offset by one: position 1 gives index 0 and position 3 gives index 2. The
        // index is stored before any check, so later acks use it.
        selectedIndex = position - 1;


        if (cameraCommander != null && title != null) {
            if (key.equals(viewContext.getResources().getString(R.string.x8_camera_awb))) {
                // Choosing the manual white balance entry sends no command from here.
                if (!title.equals(viewContext.getResources().getString(R.string.x8_awb_hand))) {
                    cameraCommander.sendVoicePair((byte) 65, (byte) selectedIndex, ackListener);
                }
            } else if (key.equals(viewContext.getResources().getString(R.string.x8_photo_size))) {
                CameraStateAdvAck cameraStateAdvAck = DroneHub.getInstance().getLinkManager().getCameraStateAck();
                // Work modes 22 and 19 reject index 2 with their own toasts. Otherwise index 2
                // shows a toast and, when PrefKeys.defaultFlag is set, stops without sending.
                if (cameraStateAdvAck != null && cameraStateAdvAck.getWorkMode() == 22 && selectedIndex == 2) {
                    X8ToastUtil.showToast(context, R.string.x8s21_48m_not_support_panarama, Toast.LENGTH_SHORT);
                    return;
                }
                if (cameraStateAdvAck != null && cameraStateAdvAck.getWorkMode() == 19 && selectedIndex == 2) {
                    X8ToastUtil.showToast(context, R.string.x8s21_48m_not_support_delay_photo, Toast.LENGTH_SHORT);
                    return;
                }
                if (selectedIndex == 2) {
                    X8ToastUtil.showToast(context, R.string.x8d_not_support_focus_resolution, Toast.LENGTH_SHORT);

                    if(PrefKeys.defaultFlag){
                        X8ToastUtil.showToast(viewContext, R.string.x8_sar_support_tips, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                cameraCommander.sendVoicePair((byte) 85, (byte) selectedIndex, ackListener);
            } else if (key.equals(viewContext.getResources().getString(R.string.x8_photo_format))) {
                cameraCommander.sendVoicePair((byte) 87, (byte) selectedIndex, ackListener);
            } else if (key.equals(viewContext.getResources().getString(R.string.x8_camera_metering))) {
                // Metering reorders the list: index 0 sends 2, index 1 sends 0 and index 2 sends
                // 1, each through sendTimedCommand with both trailing arguments 0.
                if (selectedIndex == 0)
                    cameraCommander.sendTimedCommand((byte) 2, ackListener, 0, 0);
                else if (selectedIndex == 1)
                    cameraCommander.sendTimedCommand((byte) 0, ackListener, 0, 0);
                else if (selectedIndex == 2)
                    cameraCommander.sendTimedCommand((byte) 1, ackListener, 0, 0);
            } else if (key.equals(viewContext.getResources().getString(R.string.x8_camera_digita))) {

                if(params.getAckCameraCurrentParameters().getCurrentMode() == 39){//只有在非夜景模式才能设置色彩度
                    X8ToastUtil.showToast(context, R.string.x8_night_mode_not_support_colour_set, Toast.LENGTH_SHORT);
                    return;
                }

                cameraCommander.sendVoicePair((byte) 67, (byte) selectedIndex, ackListener);
            } else if (key.equals(viewContext.getResources().getString(R.string.x8_record_quality))) {
                // altitudeLevel is updated when the successful ack arrives. Indices above 2 leave
                // it unchanged.
                cameraCommander.sendVoicePair((byte) 52, (byte) selectedIndex, ackListener);

            } else if (key.equals(viewContext.getResources().getString(R.string.x8_photo_mode))) {
                // Photo mode list indices map to mode values 0, 3 and 4, but ack 103 stores
                // selectedIndex (0, 1 or 2) rather than the sent value. Index 1 with photo size 2
                // returns without a toast, while index 2 shows one.
                if (selectedIndex == 0) {
                    cameraCommander.sendVoicePair((byte) 103, (byte) selectedIndex, ackListener);
                } else if (selectedIndex == 1) {
                    if (X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getPhotoSize() == 2)
                        return;
                    cameraCommander.sendVoicePair((byte) 103, (byte) 3, ackListener);
                } else if (selectedIndex == 2) {
                    if (params.getAckCameraCurrentParameters().getPhotoSize() == 2) {
                        X8ToastUtil.showToast(context, R.string.x8s21_48m_not_support_panarama, Toast.LENGTH_SHORT);
                        return;
                    }
                    cameraCommander.sendVoicePair((byte) 103, (byte) 4, ackListener);
                    X8ToastUtil.showToast(context, R.string.x8d_not_support_focus_mode, Toast.LENGTH_SHORT);
                }
            } else if (key.equals(viewContext.getResources().getString(R.string.x8_record_mode))) {

                if (selectedIndex == 0) {

                    // Record mode indices 0, 1 and 2 send values 0, 3 and 2 under id 101, which
                    // has no case in ackListener, so a success only updates paramItem.
                    cameraCommander.sendVoicePair((byte) 101, (byte) 0, ackListener);

                } else if (selectedIndex == 1) {
                    cameraCommander.sendVoicePair((byte) 101, (byte) 3, ackListener);
                } else if (selectedIndex == 2) {

                    if(PrefKeys.defaultFlag){
                        X8ToastUtil.showToast(context, R.string.x8_sar_no_supper_night, Toast.LENGTH_SHORT);
                        return;
                    }

                    // Index 2 first sends id 99 with value 0 and no callback, then sends the
                    // record mode change itself.
                    cameraCommander.sendVoicePair((byte) 99, (byte) 0, null);
                    cameraCommander.sendVoicePair((byte) 101, (byte) 2, ackListener);
                    X8ToastUtil.showToast(context, R.string.x8d_not_support_focus_mode, Toast.LENGTH_SHORT);
                }
            } else if (key.equals(viewContext.getResources().getString(R.string.x8_video_encode_mode))) {
                cameraCommander.sendVoicePair((byte) 75, (byte) selectedIndex, ackListener);
            } else if (key.equals(viewContext.getResources().getString(R.string.x8_video_vertical_mode))) {
                // Vertical recording (index 0) requires a 4K resolution and sends resolution code
                // 29, which equals the VideoResolutionTable key 0x1D (1216x2160/30P). The other
                // option sends 8, the key 0x08 (4K 30FPS).
                if (selectedIndex == 0) {
                    if (!params.getAckCameraCurrentParameters().is4kResolution()) {
                        X8ToastUtil.showToast(context, R.string.x8s21_vertical_take_only_4k, Toast.LENGTH_SHORT);
                        return;
                    }
                    X8ToastUtil.showToast(context, R.string.x8d_not_support_focus_mode, Toast.LENGTH_SHORT);
                    cameraCommander.sendVoicePair((byte) 23, (byte) 29, ackListener);
                } else {
                    cameraCommander.sendVoicePair((byte) 23, (byte) 8, ackListener);
                }
            } else if (key.equals(viewContext.getResources().getString(R.string.x8_photo_nocturne_mode))) {
                if(PrefKeys.defaultFlag){
                    X8ToastUtil.showShort(context, R.string.x8_sar_no_supper_night);
                    return;
                }
                // Index 0 turns the flag on, and the result goes to onNightModeResult instead of
                // ackListener.
                cameraCommander.sendFlag(selectedIndex == 0, (result, msg) -> onNightModeResult(result, msg));
            } else if (key.equals("HDR")) {
                cameraCommander.sendVoiceEnable(selectedIndex == 0, (result, msg) -> onHdrResult(result, msg));
            }
        }
    }

    @Override
    public void onValueChanged(String key, int value) {
        // The int is stored as text and cast to a byte for sending, so values outside -128..127
        // wrap in the command while the string keeps the original number. For example, 200 is sent
        // as -56, and the ack handler later parses and stores 200.
        if (key.equals("contrast")) {
            contrastValue = String.valueOf(value);
            cameraCommander.sendVoicePair((byte) 41, (byte) value, ackListener);
        } else if (key.equals("saturation")) {
            saturationValue = String.valueOf(value);
            cameraCommander.sendVoicePair((byte) 39, (byte) value, ackListener);
        }
    }

    private void showPanoramaDialog() {

        // Skips the dialog once the user has opted out; the stored flag defaults to false, so the
        // dialog shows on first use.
        if (SPStoreManager.getInstance().getBoolean("sp_key_not_tips_panorama", false)) {
            return;
        }

        panoramaDialog = new CheckBoxDialog(viewContext, viewContext.getString(R.string.x8_main_pano_dialog_title),
                viewContext.getString(R.string.x8_main_pano_dialog_hint1),
                viewContext.getString(R.string.x8_main_pano_dialog_hint2),
                viewContext.getString(R.string.x8_custom_dialog_commit), true, new CheckBoxDialog.ConfirmCallback() {
            @Override
            public void onSure() {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whenever this listener fires, the checkbox state is saved, so an unticked box
                // turns the hint back on.
                if (panoramaDialog.getCheckBox().isChecked()) {
                    SPStoreManager.getInstance().saveBoolean("sp_key_not_tips_panorama", true);
                } else {
                    SPStoreManager.getInstance().saveBoolean("sp_key_not_tips_panorama", false);
                }
            }
        }, false);

        // Back presses and outside taps do not dismiss this dialog.
        panoramaDialog.setCancelable(false);

        panoramaDialog.show();
    }

}
