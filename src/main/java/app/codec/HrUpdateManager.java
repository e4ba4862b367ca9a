/*
 * Runs a firmware upload to a device and reports combined progress to a NightSceneDialog listener
 * on the main thread. startUpdate starts a once-per-second stall watchdog, sends two query
 * commands and then the file length. Replies are routed through onReplyHook. A put-file reply (set
 * 0x10, id 3) starts a background UploadTask. A speed-control reply (id 5) moves the offset the
 * upload may reach. A status reply (id 6) adds device progress. Shown progress has two halves:
 * fileProgress climbs to 50 as bytes are sent, and deviceProgress adds up to 50 from the devices'
 * averaged percentages. Every outcome goes through sendProgress to the main-looper handler, which
 * stops accepting messages once state reaches updateEnd.
 */
package app.codec;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.briritor.x8sdk.R;
import com.briritor.x8sdk.entity.UpdateCurrentProgressEntity;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.ack.SpeedControlMessage;
import app.ack.PutFileMessage;
import app.ack.UpdateStatusMessage;
import app.callback.ResultCallback;
import app.command.CommandBase;
import app.command.DeviceCommands;
import app.command2.ListHandler;
import app.command2.NightSceneDialog;
import app.control.BaseCommandPresenter;
import app.core2.DroneHub;
import app.util2.AppLog;
import app.util2.FilePathResolver;
import app.util2.FileUtils;
import connection.ConnectionListener;
import firmware.FileSizeUtil;
import firmware.FirmwareInfo;
import net.garrobex.Request2;
import app.device.DeviceCommand;
import usb.session.SessionManager;

public class HrUpdateManager extends BaseCommandPresenter implements ListHandler {
    private static final String TAG = "x8hrupdate";

    private NightSceneDialog listener;
    private FirmwareInfo updateInfo;
    private Thread uploadThread;
    private String errorMessage;
    private String filePath;
    /**
     * Values used as Message.what: progress leaves the update running, end reports the final
     * result and moves state to updateEnd, and error reports failure but leaves state unchanged.
     */
    private final int codeProgress = 1;
    private final int codeEnd = 2;
    private final int codeError = 3;
    /**
     * deviceProgress and fileProgress are each kept within 0 to 50, assuming devices report at
     * most 100, and their sum is the value shown to the listener.
     */
    private int deviceProgress;
    private int fileProgress;
    /**
     * Written on the reply thread and read by the upload thread without a lock, hence volatile;
     * the upload waits while its position is beyond this offset.
     */
    private volatile int remoteOffset = 0;
    /**
     * Written under the lock of this object and consumed under the same lock by UploadTask, so a
     * resume request is applied once and then cleared.
     */
    private volatile SpeedControlMessage speedControlMsg;
    /**
     * Chooses between the failure and success callbacks when the end message is handled; status
     * replies reset it on every report.
     */
    private boolean hasError = false;
    private Timer timer = new Timer();
    private boolean started = false;
    private final DeviceCommands packetBuilder = new DeviceCommands();
    private final Context context2;

    // 固件升级的状态
    enum UpdateState {
        updateInit,// 初始化
        requestUpdate,// 请求升级
        sendUploadInformation,// 发送升级信息
        updateFile,// 更新文件
        fileCheckResults,// 校验结果
        updateEnd// 更新结束
    }

    private UpdateState state = UpdateState.updateInit;
    /**
     * Ends the upload loop when set; startUpload clears it before each new thread.
     */
    private boolean stopped = false;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even though
     * sendProgress is called from the upload, timer and reply threads.
     */
    final private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            if (code == codeProgress) {
                if (listener != null)
                    listener.onResult(true, msg.arg1, null, errorMessage);//升级过程中

            } else if (code == codeEnd) {
                // Stops the stall watchdog, and setting updateEnd makes sendProgress drop every
                // later message, so the result is delivered only once.
                timer.cancel();
                state = UpdateState.updateEnd;
                if (listener == null)
                    return;
                if (hasError)
                    listener.onResult(false, msg.arg1, null, errorMessage);
                else
                    listener.onResult(true, msg.arg1, null, "");
            } else if (code == codeError) {
                // Unlike the end case, state is not moved to updateEnd here, so a later end
                // message can still reach the listener.
                timer.cancel();
                if (listener == null)
                    return;

                listener.onResult(false, msg.arg1, null, errorMessage);
            }
        }
    };

    /**
     * Registers the connection listener and the event bus; onListStart removes both, so it should
     * be called when this manager is discarded.
     */
    public HrUpdateManager(Context context) {
        context2 = context;
        SessionManager.getInstance().addListener(connectionListener);
        registerEventBus();
    }

    // ─── Connection state listener ────────────────────────────────────────────

    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onConnecting(String devId) {}

        @Override
        public void onReady() {
        }

        @Override
        public void onTimeout() {}

        // A lost link ends the update as a failure at the current combined progress, then sets
        // stopped and interrupts the thread so the upload loop exits instead of sending into a
        // dead session.
        @Override
        public void onDisconnected(String devId) {
            hasError = true;
            errorMessage = context2.getString(R.string.x8_update_err_disconnect);
            sendProgress(codeEnd, fileProgress + deviceProgress);
            stopped = true;
            if (uploadThread != null) {
                uploadThread.interrupt();
            }
        }

        @Override
        public void onConnected(String devId) {
            DroneHub.getInstance().startStatusPolling();
        }
    };

    /**
     * Null messages return at once, and onCommandResult always passes null, so command results
     * never reach the body; only replies from MODULE_REPEATER_RC are handled.
     */
    @Override
    protected void onReplyHook(boolean isReply, int cmdSet, int cmdId, DeviceCommand msg, Request2 reqest2) {
        if (msg == null || msg.getModuleId() != CommandBase.ModuleId.MODULE_REPEATER_RC.ordinal())
            return;
        if (cmdSet == 0x10) {
            if (cmdId == 3) {
                state = UpdateState.sendUploadInformation;
                PutFileMessage putFileMessage = (PutFileMessage) msg;
                // The put-file reply's max offset becomes the send window before the upload thread
                // starts, so the first packets are not held back.
                remoteOffset = putFileMessage.getMaxOffset();
                startUpload();
                AppLog.debug(TAG, "MSG_ID_PUT_FILE=>" + putFileMessage);
            } else if (cmdId == 5) {
                // Locked so that UploadTask cannot read and clear speedControlMsg between this
                // assignment and the offset update.
                synchronized (this) {
                    speedControlMsg = (SpeedControlMessage) msg;
                    remoteOffset = speedControlMsg.getMaxOffset();
                }
                AppLog.debug(TAG, "MSG_ID_UPGRADE_SPEED_CONTROL=>" + speedControlMsg);
            } else if (cmdId == 6) {
                UpdateStatusMessage updateStatusMessage = (UpdateStatusMessage) msg;
                AppLog.debug(TAG, "MSG_ID_UPDATE_STATUS=>" + updateStatusMessage);
                if (updateStatusMessage.getResultCode() == 0) {
                    int length = updateStatusMessage.getDeviceCount();
                    // Returning on a zero device count avoids dividing by zero when averaging
                    // progress below.
                    if (length == 0)
                        return;
                    if (!started) {
                        started = true;
                    }
                    int progress = 0;
                    hasError = false;

                    for (UpdateCurrentProgressEntity updateCurrentProgressEntity : updateStatusMessage.getProgressList()) {
                        FirmwareInfo updateInfo = new FirmwareInfo();
                        byte type = updateCurrentProgressEntity.getDevModule();
                        byte subType = updateCurrentProgressEntity.getDevType();
                        updateInfo.setModule(type);
                        updateInfo.setType(subType);
                        updateInfo.setProgress(updateCurrentProgressEntity.getProgress());
                        updateInfo.setFileName(this.updateInfo.getFileName());
                        // A device counts as failed only when its result is nonzero and its
                        // progress is not 100; a device at 100 with a nonzero result is still
                        // recorded as a success.
                        if (updateCurrentProgressEntity.getResult() != 0 && updateCurrentProgressEntity.getProgress() != 100) {
                            hasError = true;
                            updateInfo.setUpdateResult("1");
                            updateInfo.setErrorCode(getErrorMessage(updateCurrentProgressEntity.getResult()));
                            errorMessage = getErrorMessage(updateCurrentProgressEntity.getResult());
                        } else {
                            updateInfo.setUpdateResult("0");
                            updateInfo.setLogicVersion(this.updateInfo.getLogicVersion());
                        }
                        progress += updateCurrentProgressEntity.getProgress();
                        // Once a device reports status 1, errorMessage holds the file name, and
                        // each progress message forwards it to the listener.
                        if (updateCurrentProgressEntity.getStatus() == 1) {
                            errorMessage = this.updateInfo.getFileName();
                        }
                    }
                    // Averages the per-device percentages and halves them; for example, devices at
                    // 60 and 80 give 140 / 2 / 2 = 35. If every device reports 0, the previous
                    // deviceProgress is kept.
                    if (progress != 0) deviceProgress = progress / length / 2;
                    sendProgress(codeProgress, fileProgress + deviceProgress);
                    // At stage 0x10 the upload thread is interrupted, which stops further packets.
                    if (updateStatusMessage.getUpdateStage() == 0x10) {
                        if (uploadThread != null)
                            uploadThread.interrupt();
                    }
                    // At stage 0x20 the update ends, reporting 0 if any device failed in this
                    // report and 100 otherwise.
                    if (updateStatusMessage.getUpdateStage() == 0x20) {
                        if (hasError) {
                            sendProgress(codeEnd, 0);
                        } else {
                            sendProgress(codeEnd, 100);
                        }
                    }
                } else {
                    // A nonzero overall result code ends the update with that code's message and
                    // sets stopped so the upload loop exits on its next check.
                    hasError = true;
                    stopped = true;
                    errorMessage = getErrorMessage(updateStatusMessage.getResultCode());
                    sendProgress(codeEnd, 0);
                }
            }
        }
    }

    /**
     * Ticks every 1000 ms starting immediately. A tick that sees the combined progress unchanged
     * raises stallCount, and any change resets it. After more than 180 unchanged ticks, about
     * three minutes, it sends an error, and the handler then cancels the timer.
     */
    private void startTimeoutTimer() {
        if (timer == null)
            timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (state == UpdateState.updateEnd)
                    return;
                if (fileProgress + deviceProgress == lastProgress) {
                    stallCount++;
                    if (stallCount > 180) {
                        hasError = true;
                        errorMessage = context2.getString(R.string.x8_error_code_update_25);
                        sendProgress(codeError, 0);
                    }
                } else {
                    lastProgress = fileProgress + deviceProgress;
                    stallCount = 0;
                }
            }
        }, 0L, 1000);
    }

    /**
     * The code is cast to a byte and each case is cast too, so 255 and -1 both match the 0xFF
     * case; a code with no case yields an empty string.
     */
    private String getErrorMessage(int code) {
        String message = "";
        switch ((byte)code) {
            case (byte)0x00:
                message = context2.getString(R.string.x8_error_code_update_0);
                break;
            case (byte)0x01:
                message = context2.getString(R.string.x8_error_code_update_1);
                break;
            case (byte)0x02:
                message = context2.getString(R.string.x8_error_code_update_2);
                break;
            case (byte)0x03:
                message = context2.getString(R.string.x8_error_code_update_3);
                break;
            case (byte)0x04:
                message = context2.getString(R.string.x8_error_code_update_4);
                break;
            case (byte)0x05:
                message = context2.getString(R.string.x8_error_code_update_5);
                break;
            case (byte)0x06:
                message = context2.getString(R.string.x8_error_code_update_6);
                break;
            case (byte)0x07:
                message = context2.getString(R.string.x8_error_code_update_7);
                break;
            case (byte)0x21:
                message = context2.getString(R.string.x8_error_code_update_21);
                break;
            case (byte)0x22:
                message = context2.getString(R.string.x8_error_code_update_22);
                break;
            case (byte)0x23:
                message = context2.getString(R.string.x8_error_code_update_23);
                break;
            case (byte)0x24:
                message = context2.getString(R.string.x8_error_code_update_24);
                break;
            case (byte)0x25:
                message = context2.getString(R.string.x8_error_code_update_25);
                break;
            case (byte)0x26:
                message = context2.getString(R.string.x8_error_code_update_26);
                break;
            case (byte)0x27:
                message = context2.getString(R.string.x8_error_code_update_27);
                break;
            case (byte)0x28:
                message = context2.getString(R.string.x8_error_code_update_28);
                break;
            case (byte)0x29:
                message = context2.getString(R.string.x8_error_code_update_29);
                break;
            case (byte)0xFF:
                message = context2.getString(R.string.x8_error_code_update_255);
                break;
        }
        return message;
    }

    /**
     * The listener may stay null; the handler checks it before every callback.
     */
    @Override
    public void setNightSceneDialog(NightSceneDialog handler) {
        this.listener = handler;
    }

    // ─── ListHandler callbacks (no-op) ───────────────────────────────────────

    @Override
    public void onFirmwareListLoaded(List<FirmwareInfo> firmwareInfos) {
    }

    @Override
    public void onFirmwareListUpdated(List<FirmwareInfo> firmwareInfos) {
    }

    /**
     * Undoes the registrations made by the constructor.
     */
    @Override
    public void onListStart() {
        SessionManager.getInstance().removeListener(connectionListener);
        unregister();
    }

    // ─── Command callbacks ───────────────────────────────────────────────────

    @Override
    public void onCommandReply(int cmdSet, int cmdId, DeviceCommand message) {
        // Device replies and command replies are handled the same way, both as replies with no
        // request attached.
        onReplyHook(true, cmdSet, cmdId, message, null);
    }

    @Override
    public void onDeviceReply(int cmdSet, int cmdId, DeviceCommand message) {
        onReplyHook(true, cmdSet, cmdId, message, null);
    }

    @Override
    public void onCommandResult(int cmdSet, int cmdId, Request2 result) {
        onReplyHook(false, cmdSet, cmdId, null, result);
    }

    /**
     * The callback is not used; results arrive later as replies.
     */
    @Override
    public void requestList(ResultCallback callback) {
        sendCommand(packetBuilder.queryRepeaterRc());
    }

    /**
     * Only the first call has an effect, because updateInfo is assigned here and not cleared
     * anywhere shown. The watchdog starts before the file info is sent, so a device that never
     * answers still times out.
     */
    public void startUpdate(FirmwareInfo updateInfo) {
        if (this.updateInfo != null)
            return;
        startTimeoutTimer();
        this.updateInfo = updateInfo;
        sendCommand(packetBuilder.queryRepeaterLog());
        sendFileInfo();
    }

    /**
     * Used only by the watchdog task, which runs on the timer thread.
     */
    private int lastProgress = 0;
    private int stallCount = 0;


    /**
     * Resolves and stores filePath for UploadTask, then reads the whole file only to get its
     * length, which is sent with four zero bytes.
     */
    private void sendFileInfo() {
        filePath = FilePathResolver.resolve(updateInfo.getFileName());
        byte[] fwData = FileUtils.readBytes(filePath);
        byte[] fileSize = FileSizeUtil.toBytes(fwData.length);
        AppLog.info(TAG, "fileSize:" + fwData.length);

        sendCommand(packetBuilder.sendRepeaterPair(fileSize, new byte[]{0, 0, 0, 0}));
    }

    /**
     * Progress above 100 is clamped to 100, and negative progress is not sent; for example, 130
     * goes out as 100.
     */
    private void sendProgress(int code, int progress) {
        if (state == UpdateState.updateEnd)
            return;
        Message message = new Message();
        message.what = code;
        if (100 < progress)
            message.arg1 = 100;
        else
            message.arg1 = progress;
        if (progress >= 0)
            handler.sendMessage(message);
    }

    /**
     * Each put-file reply starts a new thread, and the field then refers to the newest one.
     */
    private void startUpload() {
        stopped = false;
        uploadThread = new Thread(new UploadTask());
        uploadThread.start();
    }

    /**
     * Sends the file in 1024-byte packets from position, waiting while position is beyond
     * remoteOffset and jumping to a resume offset when a speed-control message of type 1 arrives.
     */
    private class UploadTask implements Runnable {
        @Override
        public void run() {
            try (RandomAccessFile bfile = new RandomAccessFile(new File(filePath), "r")) {

                int fileLen = (int) bfile.length();
                int packetSize = 1024;

                // For a 2500-byte file, sector is 2 and lastPacketSize is 452. Full packets go at
                // 0 and 1024, and at 2048 the position equals sector × 1024, so the 452-byte tail
                // is sent and position becomes 2500.
                int sector = fileLen / packetSize;
                int lastPacketSize = fileLen % packetSize;

                state = UpdateState.updateFile;
                long position = 0L;
                while (!stopped && !Thread.interrupted()) {
                    synchronized (HrUpdateManager.this) {
                        // Control type 1 moves position, forward or back, to the device's resume
                        // offset; other types leave the message in place.
                        if (speedControlMsg != null) {
                            if (speedControlMsg.getControlType() == 1) {
                                position = speedControlMsg.getResumeOffset();
                                speedControlMsg = null;
                            }
                        }
                    }
                    // Sending waits while the position is past the highest offset the device
                    // reported.
                    if (position > remoteOffset) {
                        Thread.sleep(1);
                        continue;
                    }
                    // When position reaches fileLen nothing more is sent, but the loop keeps
                    // running until stopped or interrupted, so a later resume message can still
                    // rewind it.
                    if (position < fileLen) {
                        if (position / packetSize != sector) {
                            bfile.seek(position);
                            byte[] data = new byte[packetSize];
                            bfile.read(data, 0, packetSize);
                            sendCommand(packetBuilder.sendFirmwarePacket((int) position, data));
                            position += packetSize;
                            // Maps bytes sent onto 0 to 50; after the first packet of a 2500-byte
                            // file this gives 1024 × 50 / 2500 = 20. The check below stops a
                            // rewind from lowering the shown value.
                            int progress = (int) (position * 50L / fileLen);
                            if (progress >= fileProgress) {
                                fileProgress = progress;
                                sendProgress(codeProgress, fileProgress);
                            }

                        } else {
                            byte[] data = new byte[lastPacketSize];
                            bfile.seek(sector * packetSize);
                            bfile.read(data, 0, lastPacketSize);
                            sendCommand(packetBuilder.sendFirmwarePacket((int) position, data));
                            position += lastPacketSize;
                            int progress = (int) (position * 50L / fileLen);
                            if (progress >= fileProgress) {
                                fileProgress = progress;
                                sendProgress(codeProgress, fileProgress);
                            }
                        }
                        // An interrupt during this pause throws InterruptedException, which ends
                        // the loop through the catch below.
                        Thread.sleep(1);
                    }
                }
            } catch (Exception e) {
                // Both I/O failures and interrupts end the upload here, and they are only logged.
                AppLog.debug(TAG, "update uploadFwFile=====异常" + e.getMessage());
                uploadThread.interrupt();
            }

        }
    }

}
