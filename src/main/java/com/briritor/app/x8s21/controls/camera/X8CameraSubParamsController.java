/*
 * Drives one camera sub-parameter list: a RecyclerView shows the current ParamItem, and choices
 * made in its rows come back through the ParamSelectListener callbacks. Each choice is matched
 * against localized label strings and becomes a command sent through the CameraCommandSender.
 * Nearly every command uses the shared ackListener, which on a successful type 2 ack writes the
 * choice into the shared X8CameraParamsValue and redraws the item; night mode and HDR use their
 * own callbacks. State passes between calls through fields: onParamSelected and onSliderChanged
 * set currentIndex, currentValue and the slider strings before sending, and the ack reads them
 * back. Without a sender, onParamSelected and onSubParamSelected send nothing.
 */
package com.briritor.app.x8s21.controls.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.adapter.ParamAdapter;
import com.briritor.app.x8s21.camera.quality.RecordQualityConfig;
import com.briritor.app.x8s21.model.ParamItem;
import com.briritor.app.x8s21.base.BaseParamsController;
import com.briritor.app.x8s21.base.ParamCallback;
import com.briritor.app.x8s21.base.ParamIndexListener;
import com.briritor.app.x8s21.param.ParamActionListener;
import com.briritor.app.x8s21.param.ParamSelectListener;
import com.briritor.app.x8s21.param.ParamViewHolder;
import com.briritor.app.x8s21.widget.MessageDialog;
import com.briritor.app.x8s21.widget.ParamItemDecoration;
import com.briritor.kernel.connect.result.CommandResult;
import com.briritor.kernel.connect.result.ResponseListener;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8CameraParamsValue;
import com.briritor.x8sdk.command.CameraCommandSender;
import com.briritor.x8sdk.ack.AckCameraParameters;
import com.briritor.x8sdk.ack.CameraAckMessage;
import com.briritor.x8sdk.ack.CameraResponse;
import com.briritor.x8sdk.state.CameraState;
import com.briritor.x8sdk.state.CameraStateHolder;

/**
 * Registers itself as the adapter's ParamSelectListener in the constructor, so row taps are
 * reported back to this controller.
 */
public class X8CameraSubParamsController extends BaseParamsController implements ParamSelectListener {
    private RecyclerView recyclerView;

    private ParamAdapter adapter;
    private ParamActionListener listener;
    private ScrollLinearLayoutManager layoutManager;
    private boolean visible = false;
    private CameraCommandSender commandSender;
    private ParamItem paramItem;
    //记录子参数的滑动位置
    private int selectedIndex = -1;
    /**
     * Holder of the row last chosen; sub-parameter views are bound through it.
     */
    private ParamViewHolder currentHolder;
    /**
     * Label of the most recent choice; ackListener and the HDR and night-mode callbacks copy it
     * into the item once the camera confirms.
     */
    private String currentValue;
    //选项控件子ITEM选择索引接口回调接口;
    private ParamIndexListener indexListener = new ParamIndexListener() {
        @Override
        public void onIndexSelected(int i) {
            // Kept so that later bindSubParams calls receive it as their index argument.
            selectedIndex = i;
        }
    };
    /**
     * Slider values kept as decimal strings; onSliderChanged sets them before sending so the ack
     * can parse them, and onParamClicked passes them on for camera_style.
     */
    private String contrastValue;
    private String saturationValue;
    /**
     * Zero-based option index, the row position p minus one (p = 3 gives 2); the ack handlers read
     * it when the reply arrives, not when the command is sent.
     */
    private int currentIndex;
    private ParamCallback callback;
    private Context context;
    private MessageDialog tipDialog;
    /**
     * Shared instance holding the camera's last known parameters; the checks in onParamSelected
     * read it and successful acks write into it.
     */
    private final X8CameraParamsValue cameraParams;

    private final ResponseListener ackListener = new ResponseListener() {

        @Override
        public void onResponse(CommandResult result, Object message) {
            // A failed result leaves both the item and the stored parameters unchanged.
            if (!result.isSuccess()) {
                return;
            }

            // Only type 2 messages are handled. The ids tested below are the same numbers passed
            // as the first argument to setCameraParam, which pairs each branch with a send in
            // onParamSelected or onSliderChanged.
            CameraResponse ackMessage = (CameraAckMessage) message;
            if (ackMessage.getMessageType() == 2) {
                // currentIndex and currentValue are read now, so they hold whatever the most
                // recent selection set, even if it came after this command was sent.
                int messageId = ackMessage.getMessageId();
                //设置白平衡
                if (messageId == 65) {
                    // Stores the index as the AWB mode, then reports the new label through the
                    // callback if one is set.
                    cameraParams.getAckCameraCurrentParameters().setAwbMode((byte) currentIndex);
                    if (callback != null) {
                        callback.onValueChanged(currentValue);
                    }
                } else if (messageId == 85) {
                    //设置照片尺寸
                    cameraParams.getAckCameraCurrentParameters().setPhotoSize((byte) currentIndex);
                    // A new photo size asks the callback to refresh all parameters instead of
                    // passing a single value.
                    if (callback != null) {
                        callback.onParamsRefresh();
                    }
                } else if (messageId == 87) {
                    //设置照片格式
                    cameraParams.getAckCameraCurrentParameters().setPhotoFormat((byte) currentIndex);
                } else if (messageId == 67) {
                    //设置数码变焦
                    cameraParams.getAckCameraCurrentParameters().setDigitalZoom((byte) currentIndex);
                } else if (messageId == 23) {
                    //设置视频分辨率
                    if (callback != null) {
                        // Id 23 comes from the vertical video option; nothing is stored here, and
                        // the callback refreshes all parameters instead.
                        callback.onParamsRefresh();
                    }
                } else if (messageId == 103) {
                    //设置拍照模式
                    cameraParams.getAckCameraCurrentParameters().setPhotoMode((byte) currentIndex);
                } else if (messageId == 41) {
                    //设置对比度
                    paramItem.setValue(context.getResources().getString(R.string.x8_camera_contrast));
                    paramItem.getParamMap().put("contrast", contrastValue);
                    // contrastValue was set in onSliderChanged before the send, so parseInt sees
                    // the slider's decimal string; the command carried the value narrowed to a
                    // byte, while it is stored here as a short.
                    cameraParams.getAckCameraCurrentParameters().setContrast((short) Integer.parseInt(contrastValue));
                } else if (messageId == 39) {
                    //设置饱和度
                    paramItem.setValue(context.getResources().getString(R.string.x8_camera_saturation));
                    paramItem.getParamMap().put("saturation", saturationValue);
                    // Same steps as contrast, using the saturation string.
                    cameraParams.getAckCameraCurrentParameters().setSaturation((short) Integer.parseInt(saturationValue));
                } else if (messageId == 52) {
                    // Maps index 0, 1 and 2 to the three global RecordQualityConfig levels; any
                    // other index leaves the level as it was.
                    if (currentIndex == 0) {
                        RecordQualityConfig.level = RecordQualityConfig.RecordQualityLevel.HIGHT;
                    } else if (currentIndex == 1) {
                        RecordQualityConfig.level = RecordQualityConfig.RecordQualityLevel.MIDELL;
                    } else if (currentIndex == 2) {
                        RecordQualityConfig.level = RecordQualityConfig.RecordQualityLevel.ORDINARY;
                    }
                }
                // This runs for every type 2 id, including ids with no branch above (such as 75),
                // so the item always ends up showing currentValue.
                paramItem.setValue(currentValue);
                adapter.updateParam(paramItem);
            }
        }
    };

    /**
     * Needs context and recyclerView to be set by bindViews before these lines run. paramItem is
     * still null at this point, so the adapter starts without an item until setParamItem supplies
     * one.
     */
    X8CameraSubParamsController(View view) {
        super(view);
        adapter = new ParamAdapter(context, paramItem);
        adapter.setParamSelectListener(this);
        layoutManager = new ScrollLinearLayoutManager(context);
        layoutManager.k(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new ParamItemDecoration(context, LinearLayoutManager.VERTICAL, 0, android.R.color.transparent));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAnimation(null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Assigned last; ackListener reads it only when an ack arrives, which is after
        // construction.
        cameraParams = X8CameraParamsValue.getInstance();
    }

    @Override
    public void onDetach() {

    }

    private void showPanoramaTipDialog() {
        // Returns early when the stored flag is true, and the confirm handler below sets that flag
        // from the dialog's checkbox.
        boolean result = SPStoreManager.getInstance().getBoolean("sp_key_not_tips_panorama", false);
        if (result) {
            return;
        }
        tipDialog = new MessageDialog(context, context.getString(R.string.x8_main_pano_dialog_title),
                context.getString(R.string.x8_main_pano_dialog_hint1),
                context.getString(R.string.x8_main_pano_dialog_hint2), context.getString(R.string.x8_custom_dialog_commit),
                true, new MessageDialog.Listener() {
                    @Override
                    public void onCancel() {
                    }
                }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the checkbox state on every confirm; saving false keeps the tip showing
                // on the next panorama choice.
                if (tipDialog.getCheckBox().isChecked()) {
                    SPStoreManager.getInstance().saveBoolean("sp_key_not_tips_panorama", true);
                } else {
                    SPStoreManager.getInstance().saveBoolean("sp_key_not_tips_panorama",
                            false);
                }
            }
        }, false);
        tipDialog.setCancelable(false);
        tipDialog.show();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Rebuilds the list from the current item each time the panel is shown.
        adapter.updateParam(paramItem);
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        // Acts only on a real change and only once the adapter exists. The visible flag also gates
        // onSubParamSelected, which ignores choices until the first call with true.
        if (adapter != null && this.visible != visible) {
            this.visible = visible;
            adapter.setItemsEnabled(visible);
        }
    }

    @Override
    public void onParamClicked() {
        // Without a listener a click does nothing, not even clearing the selection.
        if (listener == null) {
            return;
        }
        if (paramItem != null) {
            adapter.clearSelection();
            String paramKey = paramItem.getKey();
            // camera_style reports both slider strings instead of the item's value; every other
            // key reports its key and value.
            if (paramKey != null && paramKey.equals("camera_style")) {
                listener.onCameraStyleChanged(paramItem.getKey(), saturationValue, contrastValue);
            } else {
                listener.onParamChanged(paramItem.getKey(), paramItem.getValue());
            }
        }
    }

    void setActionListener(ParamActionListener listener) {
        this.listener = listener;
    }

    public void setCommandSender(CameraCommandSender sender) {
        this.commandSender = sender;
    }

    /**
     * 刷新子参数列表
     */
    void setParamItem(ParamItem param) {
        paramItem = param;
        // Swapping the item redraws the list from it right away.
        adapter.updateParam(param);
    }

    @Override
    public void bindViews(View view) {
        // The context taken from the view is the one used for every string lookup, adapter and
        // dialog here; itemLayout is a field of the base controller.
        context = view.getContext();
        itemLayout = view.findViewById(R.id.item_param_view_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.item_param_Recycler);
    }

    /**
     * 参数选择
     */
    @Override
    public void onParamSelected(String n, String v, int p, RecyclerView.c0 holder) {
        // Holder and value are stored before the null check, so they reflect the latest tap even
        // when nothing gets sent.
        currentHolder = (ParamViewHolder) holder;
        currentValue = v;
        // Turns the row position into a zero-based index, e.g. p = 1 gives 0.
        currentIndex = p - 1;
        if (commandSender == null || v == null) {
            return;
        }
        //设置白平衡
        boolean isLandmark = n.equals(context.getResources().getString(R.string.x8_camera_awb));
        // Each branch compares n with a localized label and returns when it matches, so at most
        // one command goes out per selection. For AWB, choosing the manual option sends nothing
        // here.
        if (isLandmark) {
            //如果不是手动则直接设置的
            if (!v.equals(context.getResources().getString(R.string.x8_awb_hand))) {
                commandSender.setCameraParam((byte) 65, (byte) currentIndex, ackListener);
            }
            return;
        }
        //照片尺寸
        if (n.equals(context.getResources().getString(R.string.x8_photo_size))) {
            // With HDR mode on (1), only index 1 is accepted; index 0 or 2 shows a toast and sends
            // nothing.
            if (cameraParams.getAckCameraCurrentParameters().getHdrMode() == 1 && currentIndex != 1) {
                X8ToastUtil.showToast(hostContext, R.string.x8s21_hdr_only_for_8m, Toast.LENGTH_SHORT);
                return;
            }
            commandSender.setCameraParam((byte) 85, (byte) currentIndex, ackListener);
            return;
        }
        //照片格式
        if (n.equals(context.getResources().getString(R.string.x8_photo_format))) {
            commandSender.setCameraParam((byte) 87, (byte) currentIndex, ackListener);
            return;
        }
        //测光模式
        if (n.equals(context.getResources().getString(R.string.x8_camera_metering))) {
            // The list order differs from the mode numbers sent: index 0 sends 2, index 1 sends 0,
            // index 2 sends 1, and any other index sends nothing.
            if (currentIndex == 0) {
                commandSender.setMeteringMode((byte) 2, ackListener, 0, 0);
            } else if (currentIndex == 1) {
                commandSender.setMeteringMode((byte) 0, ackListener, 0, 0);
            } else if (currentIndex == 2) {
                commandSender.setMeteringMode((byte) 1, ackListener, 0, 0);
            }
            return;
        }
        //数码变焦
        if (n.equals(context.getResources().getString(R.string.x8_camera_digita))) {
            commandSender.setCameraParam((byte) 67, (byte) currentIndex, ackListener);
            return;
        }
        //录像质量
        if (n.equals(context.getResources().getString(R.string.x8_record_quality))) {
            // The global level changes when the successful ack arrives.
            commandSender.setCameraParam((byte) 52, (byte) this.currentIndex, this.ackListener);
            return;
        }
        //拍照模式
        if (n.equals(context.getResources().getString(R.string.x8_photo_mode))) {
            if (currentIndex == 0) {
                commandSender.setCameraParam((byte) 103, (byte) currentIndex, ackListener);
            } else if (currentIndex == 1) {
                // Index 1 sends mode 0x03 and index 2 sends 0x04, while the ack for id 103 stores
                // currentIndex itself, i.e. 1 or 2.
                commandSender.setCameraParam((byte) 103, (byte) 0x03, ackListener);
            } else if (currentIndex == 2) {
                // A photo size of 2 refuses the third option with a toast.
                if(cameraParams.getAckCameraCurrentParameters().getPhotoSize() == 2){
                    X8ToastUtil.showToast(hostContext,R.string.x8s21_48m_not_support_panarama,Toast.LENGTH_SHORT);
                    return;
                }
                commandSender.setCameraParam((byte) 103, (byte) 0x04, ackListener);
            }
            return;
        }
        if (n.equals(context.getResources().getString(R.string.x8_record_mode))) {
            if (currentIndex == 0) {
                // Index 0 sends 0 and index 1 sends 3. ackListener has no branch for id 101, so
                // only its common tail updates the item.
                commandSender.setCameraParam((byte) 101, (byte) 0, ackListener);
            } else if (currentIndex == 1) {
                commandSender.setCameraParam((byte) 101, (byte) 3, ackListener);
            }
            return;
        }
        //视频编码
        if (n.equals(context.getResources().getString(R.string.x8_video_encode_mode))) {
            commandSender.setCameraParam((byte) 75, (byte) currentIndex, ackListener);
            return;
        }
        if (n.equals(context.getResources().getString(R.string.x8_video_vertical_mode))) {
            // Allowed only while the video is 4K. Index 0 sends the value 29 under id 23 and any
            // other index sends 8; the ack for 23 then triggers a full refresh.
            if (!cameraParams.getAckCameraCurrentParameters().isVideo4k()) {
                X8ToastUtil.showToast(hostContext,R.string.x8s21_vertical_take_only_4k,Toast.LENGTH_SHORT);
                return;
            }
            if(currentIndex == 0){
                commandSender.setCameraParam((byte) 23,(byte) 29,ackListener);
            }else{
                commandSender.setCameraParam((byte) 23,(byte) 8,ackListener);
            }
            return;
        }
        //照片夜景模式
        if (n.equals(context.getResources().getString(R.string.x8_photo_nocturne_mode))) {
            // Refused while HDR mode is on.
            if (cameraParams.getAckCameraCurrentParameters().getHdrMode() == 1) {
                X8ToastUtil.showToast(this.hostContext, R.string.x8s21_enable_night_mode_hint, Toast.LENGTH_SHORT);
                return;
            }
            // Uses its own callback rather than ackListener: index 0 passes true, and on success
            // the stored night mode is set to the index itself.
            commandSender.setNightMode(currentIndex == 0, (result, result2) -> {
                if (result.success) {
                    cameraParams.getAckCameraCurrentParameters().setNightMode((byte) currentIndex);
                    paramItem.setValue(currentValue);
                    adapter.updateParam(paramItem);
                }
            });
            return;
        }
        //HDR
        if (n.equals("HDR")) {
            // Three checks run in turn, each ending with a toast: HDR must be enabled, a photo
            // resolution of 16 is refused unless the photo size is 1, and the video resolution
            // must be 8, 9 or 10.
            if (cameraParams.getAckCameraCurrentParameters().getHdrEnable() == 0) {
                X8ToastUtil.showToast(this.hostContext, R.string.x8s21_enable_hdr_mode_hint, Toast.LENGTH_SHORT);
                return;
            }
            AckCameraParameters ackCameraCurrentParameters = cameraParams.getAckCameraCurrentParameters();
            if (ackCameraCurrentParameters.getPhotoSize() != 1) {
                if (ackCameraCurrentParameters.getPhotoResolution() == 16) {
                    X8ToastUtil.showToast(this.hostContext, R.string.x8s21_hdr_only_for_8m, Toast.LENGTH_SHORT);
                    return;
                }
            }
            //分辨率需要是4k
            byte u8VideoResolution = ackCameraCurrentParameters.getVideoResolution();
            boolean isHaveHdr = u8VideoResolution == 8 || u8VideoResolution == 9 || u8VideoResolution == 10;
            if (!isHaveHdr) {
                X8ToastUtil.showToast(this.hostContext, R.string.x8s21_hdr_only_for_4k, Toast.LENGTH_SHORT);
                return;
            }

            // Index 0 turns HDR on and stores mode 1; any other index turns it off and stores 0.
            commandSender.setHdr(currentIndex == 0, (result, result2) -> {
                if (result.success) {
                    cameraParams.getAckCameraCurrentParameters().setHdrMode((byte) (currentIndex == 0 ? 1 : 0));
                    paramItem.setValue(currentValue);
                    adapter.updateParam(paramItem);
                }
            });
        }
    }

    /**
     * 点击子选项
     */
    @Override
    public void onSubParamSelected(String n, String v, String p, int s, RecyclerView.c0 h) {
        // Holder and value are kept even when the guard below fails.
        currentHolder = (ParamViewHolder) h;
        this.currentValue = v;
        // Choices are ignored until the panel is visible, a sender is set and v is non-null; when
        // the guard fails, only notifyDataSetChanged runs.
        if (commandSender != null && v != null && visible) {
            //设置延时摄影参数
            if (n.equals(context.getResources().getString(R.string.x8_photo_mode)) &&
                    context.getResources().getString(R.string.x8_timelapse_capture_4).contains(v)) {
                // The timelapse option is recognized when v occurs inside that label string, not
                // by equality; a photo size of 2 refuses it.
                if(X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getPhotoSize() == 2){
                    X8ToastUtil.showToast(this.hostContext,R.string.x8s21_48m_not_support_delay_photo,Toast.LENGTH_SHORT);
                    return;
                }
                // These branches send no command themselves; the holder receives commandSender
                // through bindSubParams, together with selectedIndex.
                paramItem.setValue(currentValue);
                adapter.updateParam(paramItem);
                currentHolder.bindSubParams(context, commandSender, R.layout.x8s21_camera_array_sub_layout, selectedIndex, n, v, currentValue);
            } else if (n.equals(context.getResources().getString(R.string.x8_photo_mode)) &&
                    context.getResources().getString(R.string.x8_timelapse_capture_8).contains(v)) {
                CameraState cameraState = CameraStateHolder.getInstance().getCameraState();
                // A panorama is refused while the camera is capturing or recording, and also at
                // photo size 2.
                if (cameraState.isCapturing() || cameraState.isRecording()) {
                    X8ToastUtil.showToast(context, getString(R.string.x8_main_panorama_take_hint3), Toast.LENGTH_LONG);
                    return;
                }
                if(X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getPhotoSize() == 2){
                    X8ToastUtil.showToast(this.hostContext,R.string.x8s21_48m_not_support_panarama,Toast.LENGTH_SHORT);
                    return;
                }
                paramItem.setValue(currentValue);
                adapter.updateParam(paramItem);
                currentHolder.bindSubParams(context, commandSender, R.layout.x8s21_camera_array_sub_layout, selectedIndex, n, v, currentValue);
                // The tip dialog opens after the sub-list is bound, and only if it has not been
                // turned off before.
                showPanoramaTipDialog();
            } else if (n.equals(context.getResources().getString(R.string.x8_record_mode))) {
                paramItem.setValue(currentValue);
                adapter.updateParam(paramItem);
                currentHolder.bindSubParams(context, commandSender, R.layout.x8s21_camera_array_sub_layout, selectedIndex, n, v, currentValue);
            } else if(n.equals(context.getResources().getString(R.string.x8_video_resolution))) {
                paramItem.setValue(currentValue);
                adapter.updateParam(paramItem);
                currentHolder.bindSubParams(context, commandSender, R.layout.x8s21_camera_array_sub_layout, selectedIndex, n, v, currentValue);
                // Only the resolution list reports its sub-list position back into selectedIndex.
                currentHolder.setIndexListener(indexListener);
            }
        }
        // The early returns in the branches above skip this refresh.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSubParams(String n, String v, String p, int select, RecyclerView.c0 h, int index) {
        currentHolder = (ParamViewHolder) h;
        currentValue = v;
        // Stores the incoming index so that later rebinds from onSubParamSelected reuse it.
        this.selectedIndex = index;
        currentHolder.bindSubParams(context, commandSender, R.layout.x8s21_camera_array_sub_layout, selectedIndex, n, v, currentValue);
    }

    @Override
    public void setScrollEnabled(boolean enable) {
        // Ignored if the layout manager has not been created yet.
        if (layoutManager != null) {
            layoutManager.setScrollEnabled(enable);
        }
    }


    @Override
    public void onSliderChanged(String n, int v) {
        // Only the names contrast and saturation are handled. The string copy is stored before
        // sending because the ack parses it back, and v is narrowed to a byte for the command.
        if (n.equals("contrast")) {
            contrastValue = String.valueOf(v);
            commandSender.setCameraParam((byte) 41, (byte) v, this.ackListener);
        } else if (n.equals("saturation")) {
            saturationValue = String.valueOf(v);
            commandSender.setCameraParam((byte) 39, (byte) v, this.ackListener);
        }

    }

    void setCallback(ParamCallback callback) {
        this.callback = callback;
    }

    /**
     * LinearLayoutManager whose scrolling can be switched off through setScrollEnabled.
     */
    public static class ScrollLinearLayoutManager extends LinearLayoutManager {
        private boolean scrollEnabled = true;

        ScrollLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean b() {
            // Returns false while scrolling is disabled, otherwise whatever the base method
            // returns.
            return scrollEnabled && super.b();
        }

        void setScrollEnabled(boolean flag) {
            this.scrollEnabled = flag;
        }

        public ScrollLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }
    }
}
