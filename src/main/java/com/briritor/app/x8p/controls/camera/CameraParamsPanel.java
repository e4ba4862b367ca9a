/*
 * Drives the camera exposure panel: a tab that switches between an EV tab (index 0) and an
 * ISO/shutter tab (index 1), horizontal ISO and shutter pickers, and an EV ruler with step
 * buttons. User input goes out through the SdkCommandSender as numbered commands, and replies come
 * back through paramCallback, which updates the lists, the EV text and ruler, the shared camera
 * parameter object and the SettingsCallback listener. Changing the tab sends a mode command and,
 * once it succeeds, re-queries ISO, shutter and EV a second later. updateParams,
 * onConnectionChanged and onShow work out which controls are enabled from the selected tab, the
 * CameraSettings work mode, the connection state and the link manager's busy flags.
 */
package com.briritor.app.x8p.controls.camera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.X8RulerView;
import com.briritor.app.x8p.widget.X8TabHost;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.ack.AckCameraCurrentParameters;
import app.ack.AckIntValue;
import app.ack.CameraStateAdvAck;
import app.adapter.IsoListAdapter;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.command.CameraModule;
import app.callbacks.BaseViewController;
import app.callbacks.SettingsCallback;
import app.ui.ListDividerDecoration;
import app.core2.DroneHub;
import ui.list.ItemClickListener;
import app.control2.SdkCommandSender;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the item listener for both list adapters, the ruler listener and the click listener
 * for the two EV step buttons.
 */
public class CameraParamsPanel extends BaseViewController implements ItemClickListener, X8RulerView.RulerListener, View.OnClickListener {

    private X8TabHost tabHost;
    private RecyclerView isoRecycler;
    private RecyclerView shutterRecycler;
    private X8RulerView rulerView;
    private TextView evValueView;
    private RelativeLayout shutterLayout, isoLayout, evLayout;
    // ========== 基础常量 / 本地状态 ==========
    private final String defaultEv = "0.0";
    private int currentIsoIndex;
    private int currentShutterIndex;
    /**
     * Holds EV as display text, either a ruler value such as "+0.7" or an entry taken from the
     * CameraModule step tables.
     */
    private String evValue = defaultEv;
    /**
     * True when the last updateParams saw image mode 0; onShow then opens tab 0 instead of tab 1.
     */
    private boolean evEnabledFlag = false;
    /**
     * Master enable for the controls, copied from droneConnected; layout updates pass it where a
     * control would otherwise be enabled.
     */
    private boolean enabledFlag = false;
    /**
     * Records which shutter list (record or photo) the adapter shows, so positions are looked up
     * in the matching list.
     */
    private boolean isRecordMode;
    private boolean isRecording;
    /**
     * Position in the visible shutter list that the reply to command 27 selects.
     */
    private int pendingIndex;

    private SdkCommandSender cameraController;

    /**
     * Delay in milliseconds between a successful mode change and the follow-up parameter queries.
     */
    private final int delayMs = 1 * 1000;

    /**
     * Maps a list flag ("iso" or "shutter_time") to the item text last chosen or reported;
     * onItemClick clears it, so only the latest clicked flag remains.
     */
    private Map<String,  String> paramValues = new HashMap<>();
    private Context context;

    private final String[] isoOptions;
    private List<String> isoList;
    private IsoListAdapter isoAdapter;

    /**
     * Full shutter table; its indices, not the visible list positions, are what the camera sends
     * and receives.
     */
    private final String[] shutterOptions;
    private List<String> shutterList;
    private List<String> photoShutterList;
    private List<String> recordShutterList;
    private IsoListAdapter shutterAdapter;

    /**
     * The singleton's parameter object, captured once here and updated in place when shutter and
     * EV replies arrive.
     */
    private final AckCameraCurrentParameters cameraParams;

    /**
     * The recyclers must already be bound by the time super returns, because they are used right
     * away.
     */
    CameraParamsPanel(View parent) {
        super(parent);
        context = parent.getContext();
        isoRecycler.addItemDecoration(new ListDividerDecoration( context, 0, (int) context.getResources().getDimension(R.dimen.camera_iso_divider), android.R.color.transparent));
        isoOptions = context.getResources().getStringArray(R.array.x8_iso_options);
        // A fixed-size view over isoOptions, so list positions and array indices are the same.
        isoList = Arrays.asList(isoOptions);
        isoAdapter = new IsoListAdapter(context, isoList, this, "iso");
        isoRecycler.setAdapter(isoAdapter);

        shutterRecycler.addItemDecoration(new ListDividerDecoration( context, 0, (int) context.getResources().getDimension(R.dimen.camera_shutter_divider), android.R.color.transparent));
        shutterOptions = context.getResources().getStringArray(R.array.x8_shutter_options);
        // Used only to turn a clicked shutter item back into its index in the full table.
        shutterList = Arrays.asList(shutterOptions);

        String[] photoShutterOptions = context.getResources().getStringArray(R.array.x8_photo_shutter_options);
        photoShutterList = Arrays.asList(photoShutterOptions);

        String[] recordShutterOptions = context.getResources().getStringArray(R.array.x8_recoder_shutter_options);
        recordShutterList = Arrays.asList(recordShutterOptions);

        // Starts with the photo shutter list; updatePhotoLayout and updateRecordLayout swap the
        // items later.
        shutterAdapter = new IsoListAdapter(context, photoShutterList, this, "shutter_time");
        shutterRecycler.setAdapter(shutterAdapter);
        cameraParams = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
    }

    // ==================== 初始化 ====================

    @Override
    public void initViews() {
        // Tab selections go through onTabChanged, which asks the camera before the tab is
        // confirmed.
        tabHost.setOnSelectListener((index, tab, selectIndex) -> onTabChanged(index, tab, selectIndex));
        rulerView.setRulerListener(this);
    }

    @Override
    public void onEvChanged(float value) {
        // Ruler moves are ignored until setController has supplied a sender.
        if (cameraController == null) return;

        // Formats the value to match the EV step text, for example 0.7 becomes "+0.7", -1.0 stays
        // "-1.0" and 0 becomes "0.0".
        if (value < 0) {
            evValue = String.valueOf(value);
        } else if (value > 0) {
            evValue = "+" + value;
        } else {
            evValue = String.valueOf(value);
        }
        sendEvValue();
    }


    public void setController(SdkCommandSender controller) {
        // A null controller is ignored, so an existing sender stays in place.
        if (controller == null) return;
        this.cameraController = controller;

    }

    // ==================== 外部调用 API ====================

    void restoreTabSelection() {
        // Image mode 1 opens the ISO/shutter tab; any other mode opens the EV tab.
        if (X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraImageMode() == 1) {
            tabHost.selectTab(1, false);
        } else {
            tabHost.selectTab(0, false);
        }
    }

    void setEv(String evValue) {
        this.evValue = evValue;
        evValueView.setText(evValue);
        // Float.parseFloat accepts a leading plus sign, so "+0.7" gives 0.7; text that is not a
        // number throws NumberFormatException.
        rulerView.setCurScaleValue(Float.parseFloat(this.evValue));
    }

    void setIsoValue(String item) {
        setIso(item);
    }

    private SettingsCallback listener;

    void setListener(SettingsCallback settingsListener) {
        this.listener = settingsListener;
    }

    // ====== 通用回调（带 (CmdResult, resp)）=====
    // Commands: 29 set ISO, 27 set shutter, 25 set EV; 30/28/26 query ISO, shutter and EV
    private final ResultCallback paramCallback = new ResultCallback() {
        @Override
        public void onResult(CmdResult result, Object resp) {
            // Failed commands change nothing, so the panel keeps showing its last confirmed state.
            if(!result.isSuccess()){
                return;
            }
            AckIntValue response=(AckIntValue)resp;
            // Only replies in group 2 are handled; the message id says which command was answered.
            if(response.getGroupId()==2){
                if(response.getMsgId()==29){
                    // The ISO selection is refreshed only when the last click was on the ISO list,
                    // because onItemClick clears the map before storing its flag.
                    if(paramValues.get("iso")!=null){
                        refreshIsoSelection();
                    }
                }else if(response.getMsgId()==27){
                    // The visible position and the full-table index are kept apart: the adapter
                    // takes pendingIndex, the stored parameter and the listener take
                    // currentShutterIndex.
                    shutterAdapter.setSelectedPosition(pendingIndex);
                    cameraParams.setCameraImageShutter((byte)currentShutterIndex);
                    if(listener!=null){
                        listener.onOptionSelected(currentShutterIndex);
                    }
                }else if(response.getMsgId()==25){
                    evValueView.setText(String.valueOf(evValue));
                    // The listener gets the position of the current EV text in the alternate step
                    // table, which is the same lookup sendEvValue uses.
                    int indexEv = CameraModule.indexOfIgnoreCase(CameraModule.evStepsAlternate, evValue);
                    if (listener != null) listener.onValueChanged(indexEv);
                }else if(response.getMsgId()==30){
                    // The reported ISO value is offset by 3 from isoOptions, so a value of 5
                    // selects isoOptions[2]; values outside the array are dropped.
                    int isoIndex=response.getValue()-3;
                    if(!isValidIndex(isoOptions,isoIndex)) return;
                    setIso(isoOptions[isoIndex]);
                }else if(response.getMsgId()==28){
                    // The shutter value is a byte index into the full table, so values at or above
                    // the table length, or negative ones, are rejected by isValidIndex.
                    byte shutterIndex=response.getValue();
                    if(!isValidIndex(shutterOptions,shutterIndex)) return;
                    currentShutterIndex=shutterIndex;
                    setShutterTime(shutterOptions[shutterIndex]);
                    cameraParams.setCameraImageShutter(shutterIndex);
                }else if(response.getMsgId()==26){
                    // An EV table entry may carry extra words; with three whitespace-separated
                    // tokens the middle one is the number, otherwise the first token is used.
                    String[] values = CameraModule.itemAt(CameraModule.evStepsAlternate, response.getValue()).split("\\s+");
                    if (values.length == 3) {
                        evValue = values[1];
                    } else {
                        evValue = values[0];
                    }
                    evValueView.setText(evValue);
                    // The raw index is stored, not the parsed text, so other readers of the shared
                    // parameters see the camera's own value.
                    cameraParams.setCameraImageEV(response.getValue());
                    int index = CameraModule.indexOfIgnoreCase(CameraModule.evStepsAlternate, evValue);
                    if (rulerView != null) {
                        // An empty token would make parseFloat throw, so the ruler and listener
                        // updates are skipped for it.
                        if (evValue == null || "".equals(evValue)) {
                            return;
                        }
                        rulerView.setCurScaleValue(Float.parseFloat(evValue));
                        if (listener != null) listener.onValueChanged(index);
                    }

                }
            }
        }

    };

    // ==================== 内部逻辑 ====================

    private void onModeSelected(int index, CmdResult result, Object resp) {
        if (!result.isSuccess()) return;
        // Tab 0 is the EV layout and tab 1 the ISO/shutter layout, applied for the work mode that
        // is current when the reply arrives.
        if (CameraSettings.workMode == CameraSettings.WorkMode.takePhoto) {
            if (index == 0) updatePhotoLayout(true);
            else if (index == 1) updatePhotoLayout(false);
        } else if ((CameraSettings.workMode == CameraSettings.WorkMode.record) || isRecording) {
            if (index == 0) updateRecordLayout(true);
            else if (index == 1) updateRecordLayout(false);
        }
        tabHost.setSelect(index);
        // Storing the index keeps restoreTabSelection in step with the confirmed mode.
        X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().setCameraImageMode((byte)index);
        // The camera values are re-read a second after the mode switch and arrive through
        // paramCallback.
        panelView.postDelayed(this::queryParams, delayMs);
    }

    private void refreshIsoSelection() {
        String currentParam=paramValues.get("iso");
        // indexOf gives -1 when the stored text is not in the list, and that -1 is passed to the
        // adapter and listener as it is.
        currentIsoIndex=isoList.indexOf(currentParam);
        isoAdapter.setSelectedPosition(currentIsoIndex);
        if(listener!=null){
            listener.onProgressChanged(currentIsoIndex);
        }
    }

    private void setIso(String item) {
        paramValues.put("iso", item);
        refreshIsoSelection();
    }

    private void setShutterTime(String item) {
        paramValues.put("shutter_time", item);
        // The position comes from the list the adapter is showing, so the same shutter text can
        // map to different positions in photo and record mode.
        if (isRecordMode) {
            int recCur = recordShutterList.indexOf(item);
            shutterAdapter.setSelectedPosition(recCur);
        } else {
            int photoCur = photoShutterList.indexOf(item);
            shutterAdapter.setSelectedPosition(photoCur);
        }
        if(listener!=null){
            listener.onOptionSelected(currentShutterIndex);
        }
    }

    private void sendShutterCommand(int shutterType) {
        // shutterType is an index into the full shutter table, cast to a byte.
        cameraController.sendVoicePair((byte) 27,(byte) shutterType, paramCallback);
    }

    private void requestTabSelect(int index) {
        // The reply goes to onModeSelected with the requested index, which confirms the tab only
        // on success.
        cameraController.sendVoicePair((byte) 99,(byte) index, (result, resp) -> onModeSelected(index, result, resp));
    }

    private void sendEvValue() {
        // The camera takes the position of the EV text in the alternate step table, matched
        // without regard to case.
        cameraController.sendVoicePair((byte) 25,(byte) CameraModule.indexOfIgnoreCase(CameraModule.evStepsAlternate, evValue), paramCallback);
    }

    private void setGroupsEnabledShallow(boolean enabled, ViewGroup... groups) {
        if (groups == null || groups.length <= 0) return;
        for (ViewGroup vg : groups) {
            // Only the shutter adapter's selection mode is changed here, so the ISO list keeps its
            // state.
            if (vg instanceof RecyclerView) {
                if (vg == shutterRecycler)
                    shutterAdapter.setSelectionMode(enabled);
            } else {
                int childCount = vg.getChildCount();
                View child = null;
                for (int index = 0; index < childCount; index++) {
                    child = vg.getChildAt(index);
                    if (child instanceof X8RulerView) {
                        rulerView.setEnable(enabled);
                    } else if (child instanceof ViewGroup) {
                        // Nested groups are handled by the full setGroupsEnabled, so only the top
                        // level is limited to the shutter list.
                        setGroupsEnabled(enabled, (ViewGroup) child);
                    } else {
                        child.setEnabled(enabled);
                    }
                }
            }
        }
    }

    private void setGroupsEnabled(boolean enabled, ViewGroup... groups) {
        if (groups == null || groups.length <= 0) return;
        for (ViewGroup vg : groups) {
            if (vg instanceof RecyclerView) {
                // Passing either recycler switches both adapters' selection mode together.
                if (vg == isoRecycler || vg == shutterRecycler) {
                    isoAdapter.setSelectionMode(enabled);
                    shutterAdapter.setSelectionMode(enabled);
                }

            } else {
                int childCount = vg.getChildCount();
                View child = null;
                for (int index = 0; index < childCount; index++) {
                    child = vg.getChildAt(index);
                    // Every ruler found switches the panel's own rulerView field, not the child
                    // that was found.
                    if (child instanceof X8RulerView) {
                        rulerView.setEnable(enabled);
                    } else if (child instanceof ViewGroup) {
                        setGroupsEnabled(enabled, (ViewGroup) child);
                    } else {
                        child.setEnabled(enabled);
                    }
                }
            }
        }
    }

    private void updatePhotoLayout(boolean isEvMode) {
        if (isEvMode) {
            setGroupsEnabled(enabledFlag, evLayout);
            // On the EV tab, ISO and shutter stay locked even while connected.
            setGroupsEnabled(false, shutterLayout, isoLayout,shutterRecycler, isoRecycler);
        } else {
            // While the camera or photo capture is busy, every control on the manual tab stays
            // disabled.
            if (DroneHub.getInstance().getLinkManager().isCameraBusy() || DroneHub.getInstance().getLinkManager().isPhotoBusy()) {
                setGroupsEnabled(false, shutterLayout, isoLayout, shutterRecycler, isoRecycler);
                setGroupsEnabled(false, evLayout);
            } else {
                setGroupsEnabled(enabledFlag, isoLayout, shutterLayout, isoRecycler, shutterRecycler);
                setGroupsEnabled(false, evLayout);
            }
        }
        // Switching to the photo shutter list here and setting isRecordMode afterwards keeps later
        // position lookups on the photo list.
        shutterAdapter.setItems(photoShutterList);
        isRecordMode = false;
    }

    private void updateRecordLayout(boolean isEvMode) {
        if (isEvMode) {
            setGroupsEnabled(enabledFlag, evLayout);
            setGroupsEnabled(false, shutterLayout, isoLayout,shutterRecycler, isoRecycler);
        } else {
            // Unlike the photo layout, only the camera busy flag is checked here.
            if (DroneHub.getInstance().getLinkManager().isCameraBusy()) {
                setGroupsEnabled(false, shutterLayout, isoLayout, shutterRecycler, isoRecycler);
                setGroupsEnabled(false, evLayout);
            } else {
                // ISO and shutter are locked during an active recording, even when connected.
                setGroupsEnabled(!isRecording && enabledFlag, isoLayout, shutterLayout, isoRecycler, shutterRecycler);
                setGroupsEnabled(false, evLayout);
            }
        }
        shutterAdapter.setItems(recordShutterList);
        isRecordMode = true;
    }

    private boolean isValidIndex(String[] arr, int index) {
        // Accepts indices from 0 to arr.length - 1; a negative byte index fails the lower bound.
        if (index < arr.length && index >= 0) {
            return true;
        }
        return false;
    }

    private void onTabChanged(int index, String tab,
                              int selectIndex) {
        // Reselecting the current tab does nothing.
        if (selectIndex == index) return;

        // The tab is put back to selectIndex, and onModeSelected moves it to index only after the
        // camera confirms.
        tabHost.setSelect(selectIndex);

        // While the camera or photo capture is busy no mode command is sent, so the tab stays at
        // selectIndex.
        if (DroneHub.getInstance().getLinkManager().isCameraBusy() || DroneHub.getInstance().getLinkManager().isPhotoBusy()) {
            return;
        }
        requestTabSelect(index);
    }

    private void queryParams() {
        // The three queries go out in a row without waiting; each reply is handled on its own by
        // paramCallback.
        cameraController.sendMode((byte) 30, paramCallback);
        cameraController.sendMode((byte) 28, paramCallback);
        cameraController.sendMode((byte) 26, paramCallback);
    }

    @Override
    public void bindView(final View parent) {
        panelView = parent.findViewById(R.id.camera_params_setting);
        tabHost = parent.findViewById(R.id.camera_tab);
        // The tab stays disabled until updateParams or onConnectionChanged enables it.
        tabHost.setEnabled(false);
        isoRecycler = parent.findViewById(R.id.iso_recycler);
        shutterRecycler = parent.findViewById(R.id.shutter_recycler);
        rulerView = parent.findViewById(R.id.rulerView);
        evValueView = parent.findViewById(R.id.ev_value);
        shutterLayout = parent.findViewById(R.id.shutter_layout);
        isoLayout = parent.findViewById(R.id.iso_layout);
        evLayout = parent.findViewById(R.id.ev_layout);
        TextView evAdd = parent.findViewById(R.id.ev_add_btn);
        TextView evReduce = parent.findViewById(R.id.ev_reduce_btn);

        // Both lists scroll horizontally and get their own layout manager, since one manager
        // cannot be shared between two RecyclerViews.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        isoRecycler.setLayoutManager(manager);
        isoRecycler.setHasFixedSize(true);
        isoRecycler.setAnimation(null);

        LinearLayoutManager shutterManager = new LinearLayoutManager(context);
        shutterManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shutterRecycler.setLayoutManager(shutterManager);
        shutterRecycler.setHasFixedSize(true);
        shutterRecycler.setAnimation(null);
        evReduce.setOnClickListener(this);
        evAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (cameraController == null) return;
        int id = v.getId();
        // The plus button moves one entry forward in CameraModule.evSteps; at the last entry
        // nothing is sent.
        if (id == R.id.ev_add_btn) {
            if (evValue == null || "".equals(evValue)) {
                return;
            }
            for (int i = 0; i < CameraModule.evSteps.length; i++) {
                // The trimmed EV text must match a step exactly, so a value formatted differently
                // from the table (for example from the ruler) leaves the button without effect.
                if (CameraModule.evSteps[i].equals(evValue.trim()) && i < CameraModule.evSteps.length - 1) {
                    rulerView.setCurScaleValue(Float.parseFloat(CameraModule.evSteps[i + 1]));
                    evValue = CameraModule.evSteps[i + 1];
                    sendEvValue();
                    return;
                }
            }
        } else if (id == R.id.ev_reduce_btn) {
            if (evValue == null || "".equals(evValue)) {
                return;
            }
            for (int i = 0; i < CameraModule.evSteps.length; i++) {
                // The minus button moves one entry back; at index 0 nothing is sent.
                if (CameraModule.evSteps[i].equals(evValue.trim()) && i > 0) {
                    rulerView.setCurScaleValue(Float.parseFloat(CameraModule.evSteps[i - 1]));
                    evValue = CameraModule.evSteps[i - 1];
                    sendEvValue();
                    return;
                }
            }
        }
    }

    @Override
    public void onItemClick(final String flag, String item, int pos) {
        if (cameraController == null) return;
        // Clearing first means the map holds only the flag just clicked, which the reply to
        // command 29 checks.
        paramValues.clear();
        paramValues.put(flag, item);
        // A click is only acted on while the matching recycler reports itself enabled.
        if (flag.equals("iso")&&isoRecycler.isEnabled()) {
            pendingIndex=pos+23;
            // The ISO command is sent as the list position plus one, so the first item, position
            // 0, is sent as 1.
            cameraController.sendVoicePair((byte) 29,(byte) (pos+1), paramCallback);
        } else if (flag.equals("shutter_time")&&shutterRecycler.isEnabled()) {
            // pos is the position in the visible photo or record list; the full-table index is
            // found separately from the item text.
            pendingIndex=pos;
            // The command uses the item's index in the full shutter table, which can differ from
            // its visible position.
            int index = shutterList.indexOf(item);
            currentShutterIndex=index;
            sendShutterCommand(index);
        }
    }

    /**
     * A null content still refreshes the layout and tab state from the current tab and work mode,
     * enabled only while the drone is connected.
     */
    public void updateParams(AckCameraCurrentParameters content) {
        if (content != null) {
            // isRecording is refreshed only when parameters arrive; a null call keeps the previous
            // value.
            isRecording = (CameraSettings.workMode == CameraSettings.WorkMode.recording);

            // An EV index outside the alternate table leaves evValue unchanged.
            byte index = content.getCameraImageEV();
            if (index >= 0 && index < CameraModule.evStepsAlternate.length) {
                evValue = CameraModule.evStepsAlternate[index];
            }
            evValueView.setText(evValue);
            if (rulerView != null) {
                if (evValue != null && !"".equals(evValue)) {
                    rulerView.setCurScaleValue(Float.parseFloat(evValue));
                }

            }
            currentIsoIndex=content.getCameraImageISO();
            byte isoIndex = (byte) currentIsoIndex;
            // Camera ISO values are one-based against the list, so a reported 1 selects position
            // 0.
            isoAdapter.setSelectedPosition(isoIndex-1);
            // Image mode 0 marks the EV tab, which onShow opens next time.
            evEnabledFlag = (content.getCameraImageMode() == 0);
            currentShutterIndex=content.getCameraImageShutter();
            byte shutterIndex = (byte) currentShutterIndex;
            // The full-table index is turned into text and then into a position in the visible
            // list; an invalid index or text missing from that list gives -1.
            String cur = isValidIndex(shutterOptions, shutterIndex) ? shutterOptions[shutterIndex] : null;
            if (isRecordMode) {
                shutterAdapter.setItems(recordShutterList);
                int recCur = recordShutterList.indexOf(cur);
                shutterAdapter.setSelectedPosition(recCur);
            } else {
                shutterAdapter.setItems(photoShutterList);
                int photoCur = photoShutterList.indexOf(cur);
                shutterAdapter.setSelectedPosition(photoCur);
            }

        }
        // Runs for null content too, so the enabled state always follows the current connection.
        enabledFlag = droneConnected;
        // The layout for the selected tab is reapplied for the current work mode, as
        // onModeSelected does after a tab change.
        if (CameraSettings.workMode == CameraSettings.WorkMode.takePhoto) {
            if (tabHost.getSelectIndex() == 0)
                updatePhotoLayout(true);
            else if (tabHost.getSelectIndex() == 1)
                updatePhotoLayout(false);
        } else if (CameraSettings.workMode == CameraSettings.WorkMode.record || isRecording) {
            if (tabHost.getSelectIndex() == 0)
                updateRecordLayout(true);
            else if (tabHost.getSelectIndex() == 1)
                updateRecordLayout(false);
        }

        // A mode lock of 1 keeps the tab disabled; otherwise it is disabled while recording or
        // disconnected.
        if (content != null && content.getCameraMode() == 39) {
            tabHost.setEnabled(false);
        } else {
            tabHost.setEnabled(!isRecording && droneConnected);
        }
        CameraStateAdvAck cameraState = DroneHub.getInstance().getLinkManager().getCameraStateAdvAck();
        // Camera mode 19 locks only the shutter list, through the shallow variant, and leaves ISO
        // and EV as set above.
        if (cameraState != null && cameraState.getMode() == 19) {
            setGroupsEnabledShallow(false, shutterRecycler);
        }
    }

    @Override
    public void onConnectionChanged(final boolean connected) {
        super.onConnectionChanged(connected);

        // droneConnected starts true, so only a change of connection reapplies state. enabledFlag
        // follows it, so later layout updates respect the connection state.
        if (droneConnected == connected) return;
        droneConnected = connected;
        enabledFlag = connected;
        // Everything is switched at once first; updateParams then narrows it to what the current
        // tab and work mode allow.
        setGroupsEnabled(connected, evLayout, isoLayout, shutterLayout, isoRecycler, shutterRecycler);
        tabHost.setEnabled(connected);
        if (connected) {
            // The tab's and work mode's own rules apply again.
            updateParams(null);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // The tab shown on opening follows the image mode from the last parameters: mode 0 opens
        // tab 0, anything else tab 1.
        if (evEnabledFlag) {
            tabHost.selectTab(0, false);
        } else {
            tabHost.selectTab(1, false);
        }
        if (CameraSettings.workMode == CameraSettings.WorkMode.takePhoto) {
            if (tabHost.getSelectIndex() == 0)
                updatePhotoLayout(true);
            else if (tabHost.getSelectIndex() == 1)
                updatePhotoLayout(false);
        } else if (CameraSettings.workMode == CameraSettings.WorkMode.record || isRecording) {
            if (tabHost.getSelectIndex() == 0)
                updateRecordLayout(true);
            else if (tabHost.getSelectIndex() == 1)
                updateRecordLayout(false);
        }
    }

    /**
     * Last connection state; updateParams copies it into enabledFlag and uses it for the tab's
     * enabled state.
     */
    private boolean droneConnected = true;
}
