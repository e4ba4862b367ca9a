/*
 * Turns device replies from module 11 into listener calls and sends camera mode commands through
 * an SdkCommandSender. For command 16, a five-key press, the active and standby flags decide the
 * action. Keys 1, 2 and 5 map either to fixed actions or to indexes stored in preferences, and
 * keys 3 and 4 are ignored while either flag is set. Command 28 carries keys 6 and 7, which map
 * through preference-chosen indexes in applyRcParam. Command 2 carries a mode and a level, and
 * each is compared with its last seen value so the listener hears only changes.
 */
package app.codec;

import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.ack.AckFiveKeyDefine;
import app.callback.ResultCallback;
import app.command2.ModeCommands;
import app.control.BaseCommandPresenter;
import app.control.PrefKeys;
import app.control2.SdkCommandSender;
import app.listener2.FlagListener;
import app.device.DeviceCommand;
import app.playback.ModeStateMessage;
import net.garrobex.Request2;

public class CameraParamPresenter extends BaseCommandPresenter implements ModeCommands {
    /**
     * These are applyParam indexes, not raw key values: 0x05 reaches onNextItemKey, 0x06
     * onPreviousItemKey and 0x09 onClear.
     */
    private final int modeAuto = 0x05;
    private final int modeManual = 0x06;
    private final int modeOff = 0x09;

    private FlagListener cameraControl;
    /**
     * Set by markActive or setActive; while true, keys 1 and 2 both step to the next item, key 5
     * clears and keys 3 and 4 are dropped.
     */
    private boolean active;
    /**
     * Read only when active is false: keys 1 and 2 then step to the previous item and key 5
     * clears. markStandby and markActive only ever set a flag, while setActive writes the same
     * value to both.
     */
    private boolean standby;
    /**
     * Starts at 1, so a first mode report of 0 fires onHangerSwitch(false), and a first report of 1 fires
     * nothing.
     */
    private int lastState = 1;
    /**
     * Starts at -1, so any first level other than -1 reaches onIndex.
     */
    private int lastLevel = -1;
    private SdkCommandSender sender;

    public CameraParamPresenter(FlagListener cameraControl, SdkCommandSender x8CommandSend) {
        this.cameraControl = cameraControl;
        sender = x8CommandSend;
        registerEventBus();
    }

    /**
     * Each index produces one listener call, and flag is true when the key action was 2. Index 8
     * and any value outside 0 to 9 make no call.
     */
    private void applyParam(int index, boolean flag, boolean isAuto) {
        switch (index) {
            case 0:
                cameraControl.onCameraSettingsKey(flag);
                break;
            case 1:
                cameraControl.onShoutKey(flag);
                break;
            case 2:
                cameraControl.onCameraAdjustKey(flag);
                break;
            case 3:
                cameraControl.onMegaphoneKey(flag);
                break;
            case 4:
                cameraControl.onSwapViewKey(flag);
                break;
            case 5:
                cameraControl.onNextItemKey(flag);
                break;
            case 6:
                cameraControl.onPreviousItemKey(flag);
                break;
            case 7:
                cameraControl.onAlbumKey(flag);
                break;
            case 9:
                cameraControl.onClear();
                break;
        }
    }

    /**
     * This RC index mapping differs from applyParam: 1 goes to camera settings, 3 to the album,
     * 4 to camera adjust. Index 0 or anything above 5 does nothing.
     */
    private void applyRcParam(int index, boolean flag, boolean isAuto) {
        switch (index) {
            case 1:
                cameraControl.onCameraSettingsKey(flag);
                break;
            case 2:
                cameraControl.onShoutKey(flag);
                break;
            case 3:
                cameraControl.onAlbumKey(flag);
                break;
            case 4:
                cameraControl.onCameraAdjustKey(flag);
                break;
            case 5:
                cameraControl.onMegaphoneKey(flag);
                break;
        }
    }

    /**
     * Sends a one-byte command with a one-byte value as a voice pair; applyCameraMode uses it for
     * commands 103 and 101.
     */
    private void sendCommand(byte cmd, byte value, ResultCallback resultCallback) {
        sender.sendVoicePair(cmd, value, resultCallback);
    }

    @Override
    public void markStandby() {
        standby = true;
    }

    @Override
    public void markActive() {
        active = true;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        // standby follows active, so setActive(true) raises both flags and setActive(false) clears
        // both.
        standby = active;
    }

    @Override
    protected void onReplyHook(boolean replied, int moduleId, int commandId, DeviceCommand command, Request2 request) {
        // Replies from every other module fall through with no effect.
        if (moduleId == 11) {
            if (commandId == 16) {
                AckFiveKeyDefine ack = (AckFiveKeyDefine) command;
                if (cameraControl == null) return;
                // Only indexes 1 to 5 are acted on here; any other index does nothing.
                byte key = ack.getAdckeyIndex();
                // action value 2 is passed on as the flag
                if (key == 1) {
                    if (active) {
                        applyParam(modeAuto, ack.getAdckeyAction() == 2, true);
                    } else if (standby) {
                        applyParam(modeManual, ack.getAdckeyAction() == 2, true);
                    } else {
                        // With neither flag set, the action comes from preferences. fiveKeyUp has
                        // no default here, while the other keys default to indexes 1 to 4; for
                        // example, with nothing stored, key 2 uses index 1 and calls onShoutKey.
                        applyParam(SPStoreManager.getInstance()
                                        .getInt(PrefKeys.fiveKeyUp),
                                ack.getAdckeyAction() == 2,
                                false);
                    }
                } else if (key == 2) {
                    if (active) {
                        applyParam(modeAuto, ack.getAdckeyAction() == 2, false);
                    } else if (standby) {
                        applyParam(modeManual, ack.getAdckeyAction() == 2, false);
                    } else {
                        applyParam(SPStoreManager.getInstance()
                                        .getInt(PrefKeys.fiveKeyDown, 1),
                                ack.getAdckeyAction() == 2,
                                false);
                    }
                } else if (key == 3) {
                    // Left and right act only when neither flag is set; with nothing stored, left
                    // uses index 2 (onCameraAdjustKey) and right uses 3 (onMegaphoneKey).
                    if (active || standby) return;
                    applyParam(SPStoreManager.getInstance()
                                    .getInt(PrefKeys.fiveKeyLeft, 2),
                            ack.getAdckeyAction() == 2,
                            false);
                } else if (key == 4) {
                    if (active || standby) return;
                    applyParam(SPStoreManager.getInstance()
                                    .getInt(PrefKeys.fiveKeyRight, 3),
                            ack.getAdckeyAction() == 2,
                            false);
                } else if (key == 5) {
                    // The centre key clears in either flagged state; otherwise its stored index
                    // defaults to 4, which is onSwapViewKey.
                    if (standby || active)
                        applyParam(modeOff, ack.getAdckeyAction() == 2, false);
                    else
                        applyParam(SPStoreManager.getInstance()
                                        .getInt(PrefKeys.fiveKeyCentre, 4),
                                ack.getAdckeyAction() == 2,
                                false);
                }
            } else if (commandId == 28) {
                AckFiveKeyDefine ack = (AckFiveKeyDefine) command;
                if (cameraControl == null) return;
                byte key = ack.getAdckeyIndex();
                // Keys 6 and 7 always pass flag false, whatever the action. With nothing stored,
                // key 6 uses index 5 (onMegaphoneKey) and key 7 uses index 2 (onShoutKey).
                if (key == 6) {
                    applyRcParam(SPStoreManager.getInstance().getInt("rc_key_c5", 5), false, false);
                } else if (key == 7) {
                    applyRcParam(SPStoreManager.getInstance().getInt("rc_key_c6", 2), false, false);
                }
            } else if (commandId == 2) {
                if (cameraControl == null) return;
                ModeStateMessage modeState = (ModeStateMessage) command;
                byte mode = modeState.getMode();
                // onHangerSwitch fires only on a direct 0→1 or 1→0 change. Any other mode still updates
                // lastState, so 0→2→1 fires nothing.
                if (lastState == 0 && mode == 1) {
                    cameraControl.onHangerSwitch(true);
                } else if (lastState == 1 && mode == 0) {
                    cameraControl.onHangerSwitch(false);
                }
                lastState = mode;
                byte level = modeState.getLevel();
                // For example, levels 3, 3, 4 give onIndex(3) and then onIndex(4).
                if (lastLevel != level) {
                    lastLevel = level;
                    cameraControl.onIndex(level);
                }
            }
        }
    }

    @Override
    public void applyCameraMode(boolean isCamera, ResultCallback resultCallback) {
        // The command is chosen from the current value in the SDK's shared camera parameters, and
        // isCamera picks which set of values is matched. A value not listed sends nothing, so
        // resultCallback is never handed on.
        byte currentMode = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCurrentValue();
        if (isCamera) {
            if (currentMode == 16) {
                sendCommand((byte) 103, (byte) 0x01, resultCallback);
            } else if (currentMode == 21) {
                sendCommand((byte) 103, (byte) 0x02, resultCallback);
            } else if (currentMode == 20) {
                sender.sendMode((byte) 90, resultCallback);
            } else if (currentMode == 19) {
                sender.sendMode((byte) 92, resultCallback);
            } else if (currentMode == 22) {
                sendCommand((byte) 103, (byte) 0x00, resultCallback);
            }
        } else {
            if (currentMode == 32) {
                sendCommand((byte) 101, (byte) 0x01, resultCallback);
            } else if (currentMode == 38) {
                sender.sendMode((byte) 78, resultCallback);
            } else if (currentMode == 33) {
                sendCommand((byte) 101, (byte) 0x00, resultCallback);
            }
        }
    }

    @Override
    public void onDeviceReply(int moduleId, int commandId, DeviceCommand command) {
        // Base handling runs first, then the module 11 handling with replied true and no request.
        super.onDeviceReply(moduleId, commandId, command);
        onReplyHook(true, moduleId, commandId, command, null);
    }
}
