/*
 * Shows the camera's EV ruler, ISO list and shutter list under a two-tab selector and keeps them
 * in step with the camera. User input arrives through onScaleChanged, onClick, onParamChanged and
 * the tab listener, and each may send a command through cameraControl. Replies go to
 * responseCallback, which updates the widgets and the shared AckCameraCurrentParameters, or to
 * onModeResult after a tab change. A successful tab change switches which controls are enabled and
 * which shutter list is shown, then queries ISO, shutter and EV again one second later.
 * updateFromParams, open and onRelayChanged apply the same enable rules from the capture mode, the
 * selected tab and isEnabledState.
 */
package com.briritor.app.x8d.controls.camera;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.X8RulerView;
import com.briritor.app.x8d.widget.X8TabHost;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.SdkCommandSender;
import app.command.CameraModule;
import app.core2.DroneHub;
import app.ack.AckCameraCurrentParameters;
import app.ack.CameraResponse;
import app.ack.CameraStateAdvAck;
import app.list.ParamChangeListener;
import app.ui.ListDividerDecoration;
import app.ui.adapter.IsoListAdapter;
import app.ui.panel.BasePanel;
import app.ui.panel.ModeListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Panel for camera exposure parameters like EV, ISO and shutter.
 */
public class CameraParamsPanel extends BasePanel implements ParamChangeListener, X8RulerView.OnRulerListener, View.OnClickListener {
    /**
     * Source of resources for the option arrays, adapters, dividers and layout managers.
     */
    private Context context5;
    private X8TabHost tabHost;
    private RecyclerView isoRecycler;
    private RecyclerView shutterRecycler;
    private X8RulerView rulerView;
    private TextView evValue;
    private RelativeLayout shutterLayout;
    private RelativeLayout isoLayout;
    private RelativeLayout evLayout;
    private SdkCommandSender cameraControl;
    /**
     * Latest text per parameter name. onParamChanged clears it, so it holds the last user change
     * plus values put by setIso and setShutter.
     */
    private Map<String, String> paramValues = new HashMap<>();
    private final String defaultEv = "0.0";
    /**
     * Text of the current EV step, shown in evValue and looked up in CameraModule.evStepsAlternate
     * by sendEvCommand.
     */
    private String currentEv = defaultEv;
    private ModeListener listener;
    /**
     * Full shutter list. Camera shutter codes are indexes into it, while the adapter shows either
     * photoShutterList or recordShutterList.
     */
    private final String[] shutterOptions;
    /**
     * Whether the mode rules may enable controls at all. It follows onRelayChanged and
     * updateFromParams.
     */
    private boolean isEnabledState = false;
    private final String[] isoOptions;
    private List<String> shutterList;
    private List<String> isoList;
    private IsoListAdapter shutterAdapter;
    private IsoListAdapter isoAdapter;
    private int isoIndex;
    /**
     * Index into shutterOptions, which is the code sent to and received from the camera.
     */
    private int shutterIndex;
    /**
     * Adapter position of the last tapped shutter item. The id 27 branch of responseCallback
     * restores it.
     */
    private int shutterPosition;
    /**
     * True while the shutter adapter shows recordShutterList. applyPhotoMode and applyRecordMode
     * keep it in step.
     */
    private boolean isRecordMode;
    /**
     * True when the last parameters had image mode 0. open then selects tab 0.
     */
    private boolean isPhotoIndexReady;
    private List<String> photoShutterList;
    private List<String> recordShutterList;
    private boolean isRecording;
    /**
     * Delay before requestParamsRefresh runs after a tab change.
     */
    private final int timeoutMillis = 1000;

    private final AckCameraCurrentParameters cameraParams;

    CameraParamsPanel(View contentView) {
        super(contentView);

        // isoRecycler and shutterRecycler are used right below, so they must already be assigned
        // when super(contentView) returns.
        context5 = contentView.getContext();
        isoRecycler.addItemDecoration(new ListDividerDecoration(context5, LinearLayoutManager.HORIZONTAL, (int) context5.getResources().getDimension(R.dimen.camera_iso_divider), android.R.color.transparent));
        isoOptions = context5.getResources().getStringArray(R.array.x8d_iso_options);
        // isoList keeps the array order. An ISO code from the camera and the position of its text
        // in isoList therefore agree when the entries are unique.
        isoList = Arrays.asList(isoOptions);
        isoAdapter = new IsoListAdapter(context5, isoList, this, "iso");
        isoRecycler.setAdapter(isoAdapter);
        shutterRecycler.addItemDecoration(new ListDividerDecoration(context5, LinearLayoutManager.HORIZONTAL, (int) context5.getResources().getDimension(R.dimen.camera_shutter_divider), android.R.color.transparent));
        shutterOptions = context5.getResources().getStringArray(R.array.x8_shutter_options);
        shutterList = Arrays.asList(shutterOptions);
        photoShutterList = Arrays.asList(context5.getResources().getStringArray(R.array.x8d_photo_shutter_options));
        recordShutterList = Arrays.asList(context5.getResources().getStringArray(R.array.x8d_recoder_shutter_options));
        // The shutter adapter starts on the photo list. applyRecordMode and updateFromParams swap
        // it.
        shutterAdapter = new IsoListAdapter(context5, photoShutterList, this, "shutter_time");
        shutterRecycler.setAdapter(shutterAdapter);

        cameraParams = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
    }

    /**
     * Finds the text stored under "iso" in isoList, marks it and reports that index through
     * onModeChanged. A missing or unknown value gives −1.
     */
    private void updateIsoSelection() {
        String isoText = paramValues.get("iso");
        isoIndex = this.isoList.indexOf(isoText);
        isoAdapter.setSelectedPosition(isoIndex);
        if (listener != null) {
            listener.onModeChanged(isoIndex);
        }
    }

    private void setIso(String isoText) {
        paramValues.put("iso", isoText);
        updateIsoSelection();
    }

    /**
     * Marks the text in whichever shutter list isRecordMode says is shown. The listener gets
     * shutterIndex, the shutterOptions index, which can differ from that adapter position.
     */
    private void setShutter(String shutterText) {
        paramValues.put("shutter_time", shutterText);
        if (isRecordMode) {
            int index = recordShutterList.indexOf(shutterText);
            shutterAdapter.setSelectedPosition(index);
        } else {
            int index = photoShutterList.indexOf(shutterText);
            shutterAdapter.setSelectedPosition(index);
        }
        if (listener != null) {
            listener.onLevelChanged(shutterIndex);
        }
    }

    private void sendShutterCommand(int idxCode) {
        // The byte is an index into shutterOptions. Replies go to responseCallback, whose id 27
        // branch restores shutterPosition and stores shutterIndex.
        cameraControl.sendVoicePair((byte) 27, (byte) idxCode, responseCallback);
    }

    private void sendIsoCommand(int idxCode) {
        // Called only from onTabSelected with a tab index. The same index goes to onModeResult, so
        // this reply is handled there rather than in responseCallback.
        cameraControl.sendVoicePair((byte) 99, (byte) idxCode,
                (cmdResult, received) -> onModeResult(idxCode, cmdResult, received)
        );
    }

    private void sendEvCommand() {
        // Finds currentEv's position in evStepsAlternate, ignoring case, and sends that position
        // as one byte.
        int evIndex = CameraModule.indexOfIgnoreCase(CameraModule.evStepsAlternate, currentEv);
        cameraControl.sendVoicePair((byte) 25, (byte) evIndex, responseCallback);
    }

    /**
     * Walks plain groups like setGroupsEnabled, but a RecyclerView argument affects only the
     * shutter adapter, and only when it is shutterRecycler. Nested groups recurse into
     * setGroupsEnabled, and any X8RulerView child toggles the rulerView field rather than that
     * child.
     */
    private void setShutterListEnabled(boolean enabled, ViewGroup... groups) {
        if (groups != null && groups.length > 0) {
            for (ViewGroup group : groups) {
                if (!(group instanceof RecyclerView)) {
                    int count = group.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View item = group.getChildAt(i);
                        if (item instanceof X8RulerView) {
                            rulerView.setEnable(enabled);
                        } else if (item instanceof ViewGroup) {
                            setGroupsEnabled(enabled, (ViewGroup) item);
                        } else {
                            item.setEnabled(enabled);
                        }
                    }
                } else if (group == shutterRecycler) {
                    shutterAdapter.setSelectionMode(enabled);
                }
            }
        }
    }

    /**
     * Recursively enables or disables every plain child of each group. A RecyclerView is not
     * walked: passing either list switches the selection mode of both adapters together and leaves
     * the RecyclerView's own enabled flag as it was.
     */
    private void setGroupsEnabled(boolean enabled, ViewGroup... groups) {
        if (groups != null && groups.length > 0) {
            for (ViewGroup group : groups) {
                if (!(group instanceof RecyclerView)) {
                    int count = group.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View item = group.getChildAt(i);
                        if (item instanceof X8RulerView) {
                            rulerView.setEnable(enabled);
                        } else if (item instanceof ViewGroup) {
                            setGroupsEnabled(enabled, (ViewGroup) item);
                        } else {
                            item.setEnabled(enabled);
                        }
                    }
                } else if (group == isoRecycler || group == shutterRecycler) {
                    isoAdapter.setSelectionMode(enabled);
                    shutterAdapter.setSelectionMode(enabled);
                }
            }
        }
    }

    /**
     * Tab 0 (highlight true) enables only EV, following isEnabledState, and disables ISO and
     * shutter. Tab 1 enables ISO and shutter and disables EV, unless either control lock is on,
     * which disables all three. The photo shutter list is reloaded only when the record list was
     * showing.
     */
    private void applyPhotoMode(boolean highlight) {
        if (highlight) {
            setGroupsEnabled(isEnabledState, evLayout);
            setGroupsEnabled(false, shutterLayout, isoLayout, shutterRecycler, isoRecycler);
        } else if (DroneHub.getInstance().getLinkManager().isControlLocked() || DroneHub.getInstance().getLinkManager().isPhotoControlLocked()) {
            setGroupsEnabled(false, shutterLayout, isoLayout, shutterRecycler, isoRecycler, evLayout);
        } else {
            setGroupsEnabled(isEnabledState, isoLayout, shutterLayout, isoRecycler, shutterRecycler);
            setGroupsEnabled(false, evLayout);
        }
        if (isRecordMode) {
            shutterAdapter.setItems(photoShutterList);
        }
        isRecordMode = false;
    }

    /**
     * Same split as applyPhotoMode, with three differences: only the general control lock counts,
     * ISO and shutter also stay off while recording, and the record shutter list is loaded every
     * time.
     */
    private void applyRecordMode(boolean highlight) {
        if (highlight) {
            setGroupsEnabled(isEnabledState, evLayout);
            setGroupsEnabled(false, shutterLayout, isoLayout, shutterRecycler, isoRecycler);
        } else if (DroneHub.getInstance().getLinkManager().isControlLocked()) {
            setGroupsEnabled(false, shutterLayout, isoLayout, shutterRecycler, isoRecycler, evLayout);
        } else {
            setGroupsEnabled(!isRecording && isEnabledState, isoLayout, shutterLayout, isoRecycler, shutterRecycler);
            setGroupsEnabled(false, evLayout);
        }
        shutterAdapter.setItems(recordShutterList);
        isRecordMode = true;
    }

    /**
     * Guards a camera code used as an array index. A negative byte fails it as well.
     */
    private boolean isIndexValid(String[] values, int index) {
        return index < values.length && index >= 0;
    }

    private void onTabSelected(int newIdx, String title, int oldIdx) {
        // The tab is put back on oldIdx at once and moves to newIdx only when onModeResult sees
        // the command succeed. With either lock on, nothing is sent and the old tab stays.
        if (oldIdx != newIdx) {
            tabHost.setSelect(oldIdx);
            if (!DroneHub.getInstance().getLinkManager().isControlLocked() && !DroneHub.getInstance().getLinkManager().isPhotoControlLocked()) {
                sendIsoCommand(newIdx);
            }
        }
    }


    private void requestParamsRefresh() {
        // The replies reach responseCallback, whose branches for ids 30, 28 and 26 update ISO,
        // shutter and EV.
        cameraControl.sendMode((byte) 30, responseCallback);
        cameraControl.sendMode((byte) 28, responseCallback);
        cameraControl.sendMode((byte) 26, responseCallback);
    }

    private void onModeResult(int modeIdx, CmdResult cmdResult, Object data) {
        // On success it applies the enable rules for tab 0 or 1 in the current capture mode,
        // selects the tab, stores the index as the image mode and schedules requestParamsRefresh
        // on contentView after timeoutMillis. Other indexes skip the enable rules but still select
        // the tab. A failure changes nothing, so the tab stays where onTabSelected put it back.
        if (cmdResult.isSuccess()) {
            if (VideoResolutionTable.captureMode == VideoResolutionTable.CaptureMode.takePhoto) {
                if (modeIdx == 0) {
                    applyPhotoMode(true);
                } else if (modeIdx == 1) {
                    applyPhotoMode(false);
                }

            } else if (VideoResolutionTable.captureMode == VideoResolutionTable.CaptureMode.record ||
                    isRecording) {
                if (modeIdx == 0) {
                    applyRecordMode(true);
                } else if (modeIdx == 1) {
                    applyRecordMode(false);
                }
            }
            tabHost.setSelect(modeIdx);
            X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().setCameraImageMode((byte) modeIdx);
            contentView.postDelayed(this::requestParamsRefresh, timeoutMillis);
        }
    }

    private final ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onResult(CmdResult status, Object payload) {
            // Treats every successful payload as a CameraResponse and acts only on message type 2,
            // branching on its id.
            if (status.isSuccess()) {
                CameraResponse response = (CameraResponse) payload;
                if (response.getMsgType() == 2) {
                    int id = response.getMsgId();
                    if (id == 25) {
                        // The EV confirmation only shows currentEv, which onScaleChanged or
                        // onClick set before sending.
                        evValue.setText(String.valueOf(currentEv));
                        int pos = CameraModule.indexOfIgnoreCase(CameraModule.evStepsAlternate, currentEv);
                        if (listener != null) {
                            listener.onProgress(pos);
                        }
                    } else if (id == 26) {
                        // The entry is split on whitespace. With three parts the middle one is the
                        // EV text, otherwise the first: an entry "a b c" gives "b".
                        String raw = CameraModule.itemAt(CameraModule.evStepsAlternate, response.getPayloadByte());
                        String[] parts = raw.split("\\s+");
                        if (parts.length == 3) {
                            currentEv = parts[1];
                        } else {
                            currentEv = parts[0];
                        }
                        evValue.setText(currentEv);
                        int progress = CameraModule.indexOfIgnoreCase(CameraModule.evStepsAlternate, currentEv);
                        cameraParams.setCameraImageEV(response.getPayloadByte());
                        // The ruler moves only for non-empty text, which must parse as a float.
                        if (rulerView != null && currentEv != null && !"".equals(currentEv)) {
                            rulerView.setCurScaleValue(Float.valueOf(currentEv));
                            if (listener != null) {
                                listener.onProgress(progress);
                            }
                        }
                    } else if (id == 30) {
                        byte isoCode = response.getPayloadByte();
                        // Codes outside isoOptions, including negative bytes, are ignored.
                        if (!isIndexValid(isoOptions, isoCode)) {
                            return;
                        }
                        setIso(isoOptions[isoCode]);
                    } else if (id == 28) {
                        byte shutterCode = response.getPayloadByte();
                        if (!isIndexValid(shutterOptions, shutterCode)) {
                            return;
                        }
                        // The code is kept so that the id 27 confirmation and the listener use the
                        // same shutterIndex.
                        shutterIndex = shutterCode;
                        setShutter(shutterOptions[shutterCode]);
                        cameraParams.setCameraImageShutter((byte) shutterCode);
                    } else if (id == 27) {
                        // Restores the highlight to the position tapped in onParamChanged and
                        // stores shutterIndex in the shared parameters.
                        shutterAdapter.setSelectedPosition(shutterPosition);
                        cameraParams.setCameraImageShutter((byte) shutterIndex);
                        if (listener != null) {
                            listener.onLevelChanged(shutterIndex);
                        }
                    } else if (id == 29) {
                        // Re-applies the "iso" text that onParamChanged stored before sending. It
                        // is absent after any other change, because that map was cleared.
                        String sinfo = paramValues.get("iso");
                        if (sinfo != null) {
                            updateIsoSelection();
                        }
                    }
                }
            }
        }
    };

    @Override
    public void initViews() {
        // Tab changes go through onTabSelected and ruler moves through onScaleChanged.
        tabHost.setOnSelectListener((newIdx, title, oldIdx) -> onTabSelected(newIdx, title, oldIdx));
        rulerView.setRulerListener(this);
    }

    @Override
    public void onScaleChanged(float value) {
        // Ignored until setCameraControl supplies a sender.
        if (cameraControl == null) {
            return;
        }
        // Only positive values get a plus sign: 0.7 gives "+0.7", −0.3 gives "-0.3" and 0 gives
        // "0.0". sendEvCommand then looks this text up in evStepsAlternate.
        if (value < 0) {
            currentEv = String.valueOf(value);
        } else if (value > 0) {
            currentEv = "+" + value;
        } else {
            currentEv = String.valueOf(value);
        }
        sendEvCommand();
    }

    public void setCameraControl(SdkCommandSender control) {
        // A null argument keeps the previous sender.
        if (control == null) {
            return;
        }
        this.cameraControl = control;
    }

    void syncTabWithParams() {
        // Image mode 1 selects tab 1, and every other value selects tab 0.
        if (X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraImageMode() == 1) {
            tabHost.setSelectIndex(1, false);
        } else {
            tabHost.setSelectIndex(0, false);
        }
    }

    void setEv(String evValueStr) {
        // The text must parse with Float.parseFloat. Otherwise a NumberFormatException is thrown
        // after currentEv and the label have already changed.
        currentEv = evValueStr;
        evValue.setText(currentEv);
        rulerView.setCurScaleValue(Float.parseFloat(currentEv));
    }

    void selectIso(String isoStr) {
        setIso(isoStr);
    }

    void setListener(ModeListener listener) {
        this.listener = listener;
    }



    /**
     * Starts true, so a first onRelayChanged(true) returns after the base class call without
     * touching any control.
     */
    private boolean isPanelEnabled = true;
    @Override
    public void onRelayChanged(boolean state) {
        super.onRelayChanged(state);
        // Only a change of state goes further. Enabling reapplies the mode rules for the current
        // tab, and disabling turns off every control and the tabs.
        if (isPanelEnabled == state) {
            return;
        }
        isPanelEnabled = state;
        isEnabledState = state;
        if (isPanelEnabled) {
            if (VideoResolutionTable.captureMode == VideoResolutionTable.CaptureMode.takePhoto) {
                applyPhotoMode(tabHost.getSelectIndex() == 0);
            } else if (VideoResolutionTable.captureMode == VideoResolutionTable.CaptureMode.record || isRecording) {
                applyRecordMode(tabHost.getSelectIndex() == 0);
            }
            tabHost.setEnabled(true);
        } else {
            setGroupsEnabled(false, evLayout, isoLayout, shutterLayout, isoRecycler, shutterRecycler);
            tabHost.setEnabled(false);
        }
    }

    @Override
    public void open() {
        super.open();

        // The tab comes from the image mode seen in the last updateFromParams: tab 0 for mode 0,
        // tab 1 otherwise. That tab's enable rules then follow for photo, record or recording; in
        // any other capture mode only the tab is set.
        if (isPhotoIndexReady) {
            tabHost.setSelectIndex(0, false);
        } else {
            tabHost.setSelectIndex(1, false);
        }
        if (VideoResolutionTable.captureMode == VideoResolutionTable.CaptureMode.takePhoto) {
            if (tabHost.getSelectIndex() == 0) {
                applyPhotoMode(true);
            } else if (tabHost.getSelectIndex() == 1) {
                applyPhotoMode(false);
            }
        } else if (VideoResolutionTable.captureMode == VideoResolutionTable.CaptureMode.record || isRecording) {
            if (tabHost.getSelectIndex() == 0) {
                applyRecordMode(true);
            } else if (tabHost.getSelectIndex() == 1) {
                applyRecordMode(false);
            }
        }

    }

    /**
     * Moves exactly one step through evSteps. currentEv must equal an entry after trim, or nothing
     * happens. At either end, or before a control is set, the click is ignored.
     */
    @Override
    public void onClick(View view) {
        if (cameraControl == null) return;
        int id = view.getId();
        if (id == R.id.ev_add_btn) {
            if (currentEv == null || "".equals(currentEv)) {
                return;
            }
            for (int i = 0; i < CameraModule.evSteps.length; i++) {
                // Matching is on the exact trimmed text, so a value from onScaleChanged such as
                // "+0.7" steps only if evSteps holds that same form.
                if (CameraModule.evSteps[i].equals(currentEv.trim())) {
                    if (i < (CameraModule.evSteps.length - 1)) {
                        // The ruler moves first. The command then sends the new step's position in
                        // evStepsAlternate, found from the updated currentEv.
                        rulerView.setCurScaleValue(Float.parseFloat(CameraModule.evSteps[i + 1]));
                        currentEv = CameraModule.evSteps[i + 1];
                        sendEvCommand();
                        break;
                    }
                }
            }
        } else if (id == R.id.ev_reduce_btn) {
            if (currentEv == null || "".equals(currentEv)) {
                return;
            }
            for (int i = 0; i < CameraModule.evSteps.length; i++) {
                if (CameraModule.evSteps[i].equals(currentEv.trim())) {
                    if (i > 0) {
                        rulerView.setCurScaleValue(Float.parseFloat(CameraModule.evSteps[i - 1]));
                        currentEv = CameraModule.evSteps[i - 1];
                        sendEvCommand();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void bindView(View view) {
        // contentView is replaced by the inner settings view, and onModeResult posts the delayed
        // refresh on it.
        contentView = view.findViewById(R.id.camera_params_setting);
        tabHost = view.findViewById(R.id.camera_tab);
        isoRecycler = view.findViewById(R.id.iso_recycler);
        shutterRecycler = view.findViewById(R.id.shutter_recycler);
        rulerView = view.findViewById(R.id.rulerView);
        evValue = view.findViewById(R.id.ev_value);
        shutterLayout = view.findViewById(R.id.shutter_layout);
        isoLayout = view.findViewById(R.id.iso_layout);
        evLayout = view.findViewById(R.id.ev_layout);
        TextView addMode = view.findViewById(R.id.ev_add_btn);
        TextView reduceMode = view.findViewById(R.id.ev_reduce_btn);
        // Both lists scroll horizontally, with fixed size and no item animation.
        LinearLayoutManager manager = new LinearLayoutManager(context5);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        isoRecycler.setLayoutManager(manager);
        isoRecycler.setHasFixedSize(true);
        isoRecycler.setAnimation(null);
        LinearLayoutManager manager2 = new LinearLayoutManager(context5);
        manager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        shutterRecycler.setLayoutManager(manager2);
        shutterRecycler.setHasFixedSize(true);
        shutterRecycler.setAnimation(null);
        reduceMode.setOnClickListener(this);
        addMode.setOnClickListener(this);
    }

    // IsoList parameter changes
    @Override
    public void onParamChanged(String paramName, String paramValue, int adapterPosition) {
        // The adapters call this with the name given at their construction. It is ignored until a
        // sender exists, and clearing paramValues first leaves only this change, which the id 29
        // branch reads back.
        if (cameraControl == null) {
            return;
        }
        paramValues.clear();
        paramValues.put(paramName, paramValue);
        // ISO sends the tapped adapter position. The check reads the RecyclerView's own enabled
        // flag.
        if (paramName.equals("iso") && isoRecycler.isEnabled()) {
            cameraControl.sendVoicePair((byte) 29, (byte) adapterPosition, responseCallback);
        } else if (paramName.equals("shutter_time") && shutterRecycler.isEnabled()) {
            // Shutter keeps two indexes: shutterPosition in the shown list, for restoring the
            // highlight, and shutterIndex in the full shutterList, which is the code sent. A value
            // missing from shutterList gives −1, which is sent as the byte 0xFF.
            shutterPosition = adapterPosition;
            shutterIndex = shutterList.indexOf(paramValue);
            sendShutterCommand(shutterIndex);
        }
    }


    /**
     * With null params only the enabling below runs, and isEnabledState follows isPanelEnabled.
     */
    public void updateFromParams(AckCameraCurrentParameters params) {
        if (params != null) {
            // isRecording is refreshed only when params are given.
            isRecording = VideoResolutionTable.captureMode == VideoResolutionTable.CaptureMode.recording;
            byte evValue = params.getCameraImageEV();
            // An EV byte outside evStepsAlternate keeps the previous currentEv.
            if (evValue >= 0 && evValue < CameraModule.evStepsAlternate.length) {
                currentEv = CameraModule.evStepsAlternate[evValue];
            }
            this.evValue.setText(this.currentEv);
            if (this.rulerView != null && !TextUtils.isEmpty(this.currentEv)) {
                this.rulerView.setCurScaleValue(Float.parseFloat(this.currentEv));
            }
            isoIndex = params.getCameraImageISO();
            isoAdapter.setSelectedPosition((byte) isoIndex);
            isPhotoIndexReady = params.getCameraImageMode() == 0;
            // An out-of-range shutter code keeps the previous shutterIndex, and that index then
            // picks the text from shutterOptions.
            if (isIndexValid(shutterOptions, params.getCameraImageShutter())) {
                shutterIndex = params.getCameraImageShutter();
            }
            String shutterText = shutterOptions[(byte) shutterIndex];
            int shutterPos;
            // The shutter text is looked up in the list the adapter will show. That is the record
            // list in record mode, and also in photo mode when photo size is 2 and format is 1.
            // The position is −1 when the text is not in that list.
            if (isRecordMode) {
                shutterAdapter.setItems(recordShutterList);
                shutterPos = recordShutterList.indexOf(shutterText);
                shutterAdapter.setSelectedPosition(shutterPos);
            } else {
                if (params.getCameraPhotoSize() == 2 && params.getCameraPhotoFormat() == 1) {
                    shutterAdapter.setItems(recordShutterList);
                    shutterPos = recordShutterList.indexOf(shutterText);
                } else {
                    shutterAdapter.setItems(photoShutterList);
                    shutterPos = photoShutterList.indexOf(shutterText);
                }
                shutterAdapter.setSelectedPosition(shutterPos);
            }
        }
        // Runs even with null params, so the mode rules are reapplied for the selected tab with
        // isEnabledState following isPanelEnabled.
        isEnabledState = isPanelEnabled;
        //刷新界面进来，需要根据模式设置界面
        if (VideoResolutionTable.captureMode ==  VideoResolutionTable.CaptureMode.takePhoto) {
            if (tabHost.getSelectIndex() == 0) {
                applyPhotoMode(true);
            } else if (tabHost.getSelectIndex() == 1) {
                applyPhotoMode(false);
            }
        } else if (VideoResolutionTable.captureMode ==  VideoResolutionTable.CaptureMode.record ||
                isRecording) {
            if (tabHost.getSelectIndex() == 0) {
                applyRecordMode(true);
            } else if (tabHost.getSelectIndex() == 1) {
                applyRecordMode(false);
            }
        }

        //正在录像时要禁止
        tabHost.setEnabled(!isRecording && isPanelEnabled);
        // Camera mode 39 keeps the tabs disabled whatever the line above set.
        if (params != null && params.getCameraMode() == 39) {
            tabHost.setEnabled(false);
        }
        CameraStateAdvAck advAck = DroneHub.getInstance().getLinkManager().getCameraStateAdvAck();
        // Advanced state 19 turns off only the shutter selection and leaves ISO as the rules above
        // set it.
        if (advAck != null && advAck.getState() == 19) {
            setShutterListEnabled(false, shutterRecycler);
        }
    }
}
