/*
 * Turns a hardware button state into one step of a camera setting. While SAR is active it steps
 * the SAR focus; in manual image mode it steps the EV value; otherwise it steps the ISO option.
 * The current position is read back from the bottom bar text, stepped by one, clamped and sent
 * with SdkCommandSender. The callback and bottom bar are only updated when the command succeeds,
 * but the stored params JSON is updated as soon as the command is sent.
 */
package app.midaro.ui;

import android.content.Context;

import com.briritor.app.x8d.R;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.ui.panel.TextPairCallback;

import app.command.CameraModule;

import java.util.Arrays;
import java.util.List;

import app.control2.SdkCommandSender;

import app.ack.BoolStateAck;
import app.ack.AckCameraCurrentParameters;

import ai.follow.AiFlightController;

import app.callback.ResultCallback;
import app.callback.CmdResult;

/**
 * ISO、曝光参数调整逻辑
 */
public class CameraParamAdjuster {
    /**
     * These indices are recomputed from the displayed text on every step, so their earlier values
     * never carry over.
     */
    int isoOptionIndex;
    int isoValueIndex;
    SdkCommandSender commandSender;
    AiFlightController cameraModel;
    Context context;
    private List<String> valueList;
    private List<String> optionList;
    BottomBarPanel bottomBarPanel;
    TextPairCallback callback;

    public CameraParamAdjuster(SdkCommandSender commandSender,
                               AiFlightController cameraModel,
                               Context context,
                               BottomBarPanel bottomBarPanel,
                               TextPairCallback callback) {

        this.commandSender = commandSender;
        this.cameraModel = cameraModel;
        this.context = context;
        valueList = Arrays.asList(CameraModule.evSteps);
        optionList =
                Arrays.asList(context.getResources().getStringArray(R.array.x8d_iso_options));
        this.bottomBarPanel = bottomBarPanel;
        this.callback = callback;
    }

    /**
     * ISO手动值模式下，增加、减少曝光值
     *
     * @param isReduced 是否减少
     */
    private void stepIsoValue(boolean isReduced) {
        // Text that matches no list entry yields -1, and nothing is sent.
        isoValueIndex = indexOfIgnoreCase(valueList, bottomBarPanel.getEvText().trim());
        if (isoValueIndex == -1) {
            return;
        }

        if (isReduced) {
            isoValueIndex--;
        } else {
            isoValueIndex++;
        }

        //[0,18]
        isoValueIndex = isoValueIndex < 0 ? 0 : isoValueIndex;
        // The upper bound is both 18 and the last list index; for example, 18 stepped up becomes
        // 19 and is clamped back to 18.
        isoValueIndex = isoValueIndex >= 18 ? 18 : isoValueIndex;
        isoValueIndex = isoValueIndex == valueList.size() ? valueList.size() - 1 : isoValueIndex;

        // A final copy is captured for the asynchronous result, because the field can change
        // before the result arrives.
        final int sentValueIndex = isoValueIndex;
        // The byte sent is the chosen string's position in evStepsAlternate, not its index in
        // valueList.
        commandSender.sendVoiceMode(
                (byte) CameraModule.indexOfIgnoreCase(CameraModule.evStepsAlternate, valueList.get(isoValueIndex)),
                new ResultCallback() {
                    @Override
                    public void onResult(CmdResult result, Object data) {
                        if (result.success) {
                            callback.onSecond(valueList.get(sentValueIndex));
                            bottomBarPanel.updateEv(sentValueIndex);
                        }
                    }
                });
        // This update happens right away, whatever the command result turns out to be.
        X8CameraParamsValue.getInstance().getCurParamsJson().updateValue(valueList.get(isoValueIndex));
    }

    /**
     * ISO非手动值模式下，增加、减少ISO值
     *
     * @param isReduced 是否减少
     */
    private void stepIsoOption(boolean isReduced) {
        // The ISO position is likewise taken from the bar's text, and unknown text skips the step.
        isoOptionIndex = indexOfIgnoreCase(optionList, bottomBarPanel.getIsoText().trim());
        if (isoOptionIndex == -1) {
            return;
        }
        if (isReduced) {
            isoOptionIndex--;
        } else {
            isoOptionIndex++;
        }

        isoOptionIndex = isoOptionIndex < 0 ? 0 : isoOptionIndex;
        // For example, at the last option a step up is clamped back to that last option.
        isoOptionIndex = isoOptionIndex == optionList.size() ? optionList.size() - 1 : isoOptionIndex;

        final int sentOptionIndex = isoOptionIndex;
        // The list index itself is sent as a byte.
        commandSender.sendVoiceValue((byte) isoOptionIndex, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.success) {
                    callback.onFirst(optionList.get(sentOptionIndex));
                    bottomBarPanel.updateIso(sentOptionIndex);
                }
            }
        });
        X8CameraParamsValue.getInstance().getCurParamsJson().updateValue(optionList.get(isoOptionIndex));
    }

    /**
     * 按钮按下    更新对应任务，步进
     */
    public void onParamChanged(BoolStateAck boolStateAck) {
        // A null button state is ignored.
        if (boolStateAck == null) {
            return;
        }

        // While SAR is active the button steps the SAR focus bar instead of the ISO. It is ignored
        // when photo size is 2.
        if (cameraModel.isSarActive()) {
            AckCameraCurrentParameters params = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
            if (params != null && params.getCameraPhotoSize() == 2) {
                return;
            }
            cameraModel.stepSarFocus(boolStateAck.isEnabled());

        } else if (isManualMode()) {
            // isEnabled is passed as isReduced, so an enabled state steps down and a disabled
            // state steps up.
            stepIsoValue(boolStateAck.isEnabled());
        } else {
            stepIsoOption(boolStateAck.isEnabled());
        }
    }

    /**
     * value must be non-null. The first case-insensitive match wins.
     */
    public int indexOfIgnoreCase(List<String> list, String value) {
        // This is a linear scan; it returns -1 when nothing matches, which the step methods treat
        // as a no-op.
        for (int i = 0; i < list.size(); i++) {
            if (value.equalsIgnoreCase(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public boolean isManualMode() {
        // Any known image mode other than 1 counts as manual.
        AckCameraCurrentParameters params = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
        // When the current parameters are missing, the mode counts as non-manual, so the ISO
        // option path is taken.
        return params != null && params.getCameraImageMode() != 1;
    }
}
