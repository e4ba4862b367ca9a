/*
 * Moves one camera setting up or down by one entry; the state of a BoolStateAck gives the
 * direction. onCameraParamsChanged chooses what to step. When the panel is active it calls
 * flightModeController.adjust, except when control mode is 2. When exposure mode is not 1 it steps
 * the value list from CameraModule.evSteps, and otherwise the option list from resources. Each
 * step finds the current label's index, clamps it, sends a command and records the new label in
 * the params JSON. When the command succeeds it notifies the callback and the panel.
 */
package ai.mode.listener;

import android.content.Context;

import com.briritor.app.x8p.R;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import java.util.Arrays;
import java.util.List;

import app.ack.AckCameraCurrentParameters;
import app.ack.BoolStateAck;
import aimode.TimeFormatter;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.TwoStringCallback;
import app.command.CameraModule;
import app.control2.SdkCommandSender;

public class CameraParamStepper {
    Context context;
    BottomParameterPanel view;
    int optionIndex;
    int valueIndex;
    SdkCommandSender cameraParamSetter;
    TimeFormatter flightModeController;
    private List<String> optionList;
    private List<String> valueList;
    TwoStringCallback presenter;

    public CameraParamStepper(SdkCommandSender cameraParamSetter, TimeFormatter flightModeController, Context context, BottomParameterPanel view, TwoStringCallback callback) {
        this.cameraParamSetter = cameraParamSetter;
        this.flightModeController = flightModeController;
        this.context = context;
        valueList = Arrays.asList(CameraModule.evSteps);
        optionList = Arrays.asList(context.getResources().getStringArray(R.array.x8_iso_options));
        this.view = view;
        this.presenter = callback;
    }

    /**
     * A true argument moves down one index. For example, index 5 becomes 4, and index 0 stays 0
     * when moving down.
     */
    private void stepValue(boolean down) {
        String text = view.getEvText().trim();
        valueIndex = indexOfIgnoreCase(valueList, text);
        // If the label matches no list entry, no command is sent.
        if (valueIndex == -1) return;
        if (down) valueIndex--;
        else valueIndex++;
        if (valueIndex < 0) valueIndex = 0;
        // The index is capped at 18, then again at the last list index.
        if (valueIndex >= 18) valueIndex = 18;
        if (valueIndex == valueList.size()) valueIndex = valueList.size() - 1;
        // 指令重新赋值
        byte msg = (byte) CameraModule.indexOfIgnoreCase(CameraModule.evStepsAlternate, valueList.get(valueIndex));
        // Captured because the valueIndex field can change again before the asynchronous result
        // arrives.
        final int sentIndex = valueIndex;
        cameraParamSetter.sendVoiceMode(msg, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object value) {
                if (result.success) {
                    presenter.onSecond(valueList.get(sentIndex));
                    view.updateEvLabelLegacy(sentIndex);
                }
            }
        });
        // Runs as soon as the command is sent, before its result is known.
        X8CameraParamsValue.getInstance().getCurParamsJson().updateValue(valueList.get(valueIndex));
    }

    private void stepOption(boolean down) {
        String text = view.getIsoText().trim();
        optionIndex = indexOfIgnoreCase(optionList, text);
        if (optionIndex == -1) return;
        if (down) optionIndex--;
        else optionIndex++;
        if (optionIndex < 0) optionIndex = 0;
        if (optionIndex == optionList.size()) optionIndex = optionList.size() - 1;
        final int sentIndex = optionIndex;
        // The option command is 1-based: index 0 sends 1.
        cameraParamSetter.sendVoiceValue((byte) (optionIndex + 1), new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object value) {
                if (result.success) {
                    presenter.onFirst(optionList.get(sentIndex));
                    view.updateIsoLabel(sentIndex);
                }
            }
        });
        X8CameraParamsValue.getInstance().getCurParamsJson().updateValue(optionList.get(optionIndex));
    }

    public void onCameraParamsChanged(BoolStateAck event) {
        if (event == null) return;
        if (flightModeController.isPanelActive()) {
            AckCameraCurrentParameters cameraCurrentParameters = X8CameraParamsValue.getInstance()
                    .getAckCameraCurrentParameters();
            if (cameraCurrentParameters != null && cameraCurrentParameters.getControlMode() == 2) {
                return;
            }
            flightModeController.adjust(event.getState());
        } else if (isPhotoMode()) {
            stepValue(event.getState());
        } else {
            stepOption(event.getState());
        }
    }

    /**
     * A linear search that returns -1 when nothing matches. value must not be null, because
     * equalsIgnoreCase is called on it.
     */
    public int indexOfIgnoreCase(List<String> list, String value) {
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i);
            if (value.equalsIgnoreCase(s)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isPhotoMode() {
        AckCameraCurrentParameters params = X8CameraParamsValue.getInstance()
                .getAckCameraCurrentParameters();
        // Returns false when no current parameters have been received.
        return params != null && params.getExposureMode() != 1;
    }
}
