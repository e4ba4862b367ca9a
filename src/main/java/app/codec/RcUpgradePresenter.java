/*
 * Drives a remote-controller firmware upgrade as a chain of device replies, where each module 0x10
 * RC reply with result code 0 moves handleStep on and a non-zero result ends with code 3. Sends
 * and file reads run on a worker HandlerThread through workerCallback, while progress goes through
 * the main looper to the ProgressListener. startUpgrade must come first: it stores the firmware,
 * creates the worker and timeout timer, and sends the first query after five seconds. stopUpgrade
 * tears these down, and a timer reports failure after more than 20 seconds without progress.
 */
package app.codec;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

import app.ack.AckEmpty;
import app.ack.BaseMessage;
import app.ack.RcUpgradeDataAck;
import app.command.CommandBase;
import app.command.DeviceCommands;
import firmware.FirmwareInfo;
import app.control.BaseCommandPresenter;
import app.device.DeviceCommand;
import app.util2.AppLog;
import app.util2.FilePathResolver;
import net.garrobex.Request2;

public class RcUpgradePresenter extends BaseCommandPresenter {

    /**
     * One 400-byte block from the firmware file, reused for every block and read only on the
     * worker thread.
     */
    private final byte[] dataBuffer = new byte[400];
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The listener is read at delivery on the main thread, so one set after posting still
            // receives the message.
            if (msg.what == 200 && progressListener != null) {
                progressListener.onProgress(msg.arg1, msg.arg2, (FirmwareInfo) msg.obj);
            }
        }
    };
    private final Handler.Callback workerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            int type = msg.what;
            // Returning false lets the Handler's own handleMessage run after this callback.
            if (type == 100) {
                sendPacket(commandSender.queryRcInfo());
            } else if (type == 110) {
                sendFirmwareBlock(msg.arg1);
            } else if (type == 130) {
                requestStatus();
            }
            return false;
        }
    };
    private ProgressListener progressListener;
    private FirmwareInfo firmware;
    private HandlerThread workerThread;
    private int seq;
    private int progress;
    private Handler workerHandler;
    private final DeviceCommands commandSender;
    private Timer timeoutTimer;
    private int timeoutCount;
    /**
     * Later steps count back from this value: steps 3, 4 and 5 post 97, 98 and 99.
     */
    private int totalProgress = 100;
    public RcUpgradePresenter() {
        registerEventBus();
        commandSender = new DeviceCommands();
    }

    /**
     * Step 2 posts what 110 so the block read runs on the worker thread. value is the block index:
     * 0 after initialisation, then the device's current sequence from each data reply. A failed
     * step marks result "1" and reports code 3 at full progress.
     */
    private void handleStep(boolean success, int step, int value) {
        // Before startUpgrade or after stopUpgrade there is no handler, and replies do nothing.
        if (workerHandler == null) return;
        if (!success) {
            firmware.setUpdateResult("1");
            progress = totalProgress;
            postProgress(progress, 3, firmware);
            return;
        }
        switch (step) {
            case 0:
                progress = 0;
                sendPacket(commandSender.queryRcVersion());
                break;
            case 1:
                progress = 1;
                postProgress(progress, 1, firmware);
                // what 100 sends the RC info query from the worker thread two seconds later.
                workerHandler.sendEmptyMessageDelayed(100, 2000);
                AppLog.info("RcUpdatePresenter", "SEND MSG_RC_UPGRADE_INIT");
                break;
            case 2:
                android.os.Message busy = workerHandler.obtainMessage();
                busy.what = 110;
                busy.arg1 = value;
                busy.sendToTarget();
                break;
            case 3:
                progress = totalProgress - 3;
                postProgress(progress, 1, firmware);
                sendPacket(commandSender.queryRcConfig());
                break;
            case 4:
                progress = totalProgress - 2;
                postProgress(progress, 1, firmware);
                sendPacket(commandSender.queryRcStatus());
                break;
            case 5:
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
                firmware.setUpdateResult("0");
                progress = totalProgress - 1;
                postProgress(progress, 1, firmware);
                sendPacket(commandSender.queryRcSnapshot());
                // Step 6 runs at once rather than on a reply, so success (code 2 at 100) follows
                // the snapshot query right away.
                handleStep(true, 6, 0);
                break;
            case 6:
                progress = totalProgress;
                postProgress(totalProgress, 2, firmware);
                break;
        }
    }

    private void sendPacket(Request2 request) {
        sendCommand(request);
    }

    private void sendFirmwareBlock(int index) {
        if (firmware == null) {
            return;
        }
        String path = FilePathResolver.resolve(firmware.getFileName());
        File file = new File(path);
        if (!file.isFile() || !file.exists()) {
            return;
        }
        int packetLen = 400;
        // The block count rounds up: a 1000-byte file gives ceil(1000/400) = 3 blocks, indexes 0
        // to 2.
        int size = (int) Math.ceil((double) file.length() / (double) packetLen);
        // Block progress spans 2 to 96. With 3 blocks, index 0 gives 2, index 1 gives 94*1/3+2 =
        // 33, index 2 gives 64, and index 3 gives 96 before step 3 posts 97.
        progress = ((totalProgress - 6) * index / size) + 2;
        postProgress(progress, 1, firmware);

        RandomAccessFile raf = null;
        // An index equal to size means every block has gone out, so step 3 follows.
        if (index < size) {
            try {
                raf = new RandomAccessFile(file, "r");
                raf.seek(index * packetLen);
                // round the read length up to a multiple of 16
                int fileLen = (int) Math.ceil((double) raf.read(dataBuffer) / 16f) * 16;
                // Full blocks keep 400, a multiple of 16. A last read of 200 bytes gives 208, and
                // the extra 8 bytes are copied from dataBuffer as they stand.
                byte[] data = new byte[fileLen];
                System.arraycopy(dataBuffer, 0, data, 0, fileLen);
                // Block numbers sent to the device start at 1, one above the file index.
                sendPacket(commandSender.sendRcData(index + 1, data, fileLen));
                AppLog.info("rcupgrade", "send rc firm data len:" + fileLen + " totalblock=" + size);
            } catch (IOException e) {
                AppLog.error("rcupgrade","rc发送数据失败",e);
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            handleStep(true, 3, index);
        }
    }

    private void postProgress(int pct, int code, FirmwareInfo firmwareInfo) {
        // Only exactly 100 cancels the timer, but every call resets the count, so any post
        // restarts the timeout window.
        if (pct == 100 && timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutCount = 0;
        android.os.Message message = mainHandler.obtainMessage();
        message.what = 200;
        message.arg1 = pct;
        message.arg2 = code;
        message.obj = firmwareInfo;
        message.sendToTarget();
    }

    private void requestStatus() {
        sendPacket(commandSender.queryRcVersion());
    }

    @Override
    public void onCommandReply(int moduleId, int commandId, DeviceCommand command) {
        onReplyHook(true, moduleId, commandId, command, null);
    }

    @Override
    public void onCommandResult(int moduleId, int commandId, Request2 request) {
        onReplyHook(false, moduleId, commandId, null, request);
    }

    @Override
    protected void onReplyHook(boolean replied, int moduleId, int commandId, DeviceCommand command, Request2 request) {
        BaseMessage baseMessage;
        // Send results carry a null command and are always dropped, as are replies whose command
        // is not from the RC module.
        if (command == null || command.getModuleId() != CommandBase.ModuleId.MODULE_RC.ordinal()) {
            return;
        }
        if (moduleId == 0x10) {
            if (commandId == 195) {
                baseMessage = (AckEmpty) command;
                AppLog.info("rcupgrade", "请求升级:" + baseMessage);
                AppLog.info("RcUpdatePresenter", "mSeq=>" + this.seq);
                this.seq = baseMessage.getSeq();
                AppLog.info("RcUpdatePresenter", "mSeq=" + this.seq);
                handleStep(baseMessage.getResultCode() == 0, 1, 0);
            } else if (commandId == 197) {
                baseMessage = (AckEmpty) command;
                AppLog.info("rcupgrade", "初始化:" + baseMessage);
                handleStep(baseMessage.getResultCode() == 0, 2, 0);
            } else if (commandId == 198) {
                RcUpgradeDataAck dataAck = (RcUpgradeDataAck) command;
                AppLog.info("rcupgrade", "返回序号:" + dataAck.toString() + "  rpt=" + dataAck.getResultCode());
                // The device's current sequence becomes the next block index.
                handleStep(command.getResultCode() == 0, 2, dataAck.getCurrentSeq());
            } else if (commandId == 199) {
                AppLog.info("rcupgrade", "检查结果:" + (AckEmpty) command);
                handleStep(command.getResultCode() == 0, 4, 0);
            } else if (commandId == 200) {
                AppLog.info("rcupgrade", "结束:" + (AckEmpty) command);
                handleStep(command.getResultCode() == 0, 5, 0);
            } else if (commandId == 201) {
                AppLog.info("rcupgrade", "重置:" + (AckEmpty) command);
            }
        }
    }

    public void stopUpgrade() {
        unregister();
        if (workerThread != null) {
            if (workerHandler != null) {
                // Pending 100, 110 and 130 messages are dropped before the thread quits, and the
                // null handler makes later replies stop in handleStep.
                workerHandler.removeCallbacksAndMessages(null);
                workerHandler = null;
            }
            workerThread.quit();
            workerThread = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void startUpgrade(FirmwareInfo firmwareInfo){
        final FirmwareInfo firmwareInfo2 = firmwareInfo;
        firmware = firmwareInfo2;
        // firmware is stored even when null. The worker and a new timer are set up only when no
        // timer exists; otherwise this call cancels the existing timer and returns.
        if (firmwareInfo == null) {
            return;
        } else if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }else{
            timeoutTimer = new Timer();
            AppLog.info("RcUpdatePresenter", "rc startUpgrade");
            if (workerThread == null) {
                workerThread = new HandlerThread("rc_upgrade");
                workerThread.start();
                workerHandler = new Handler(workerThread.getLooper(), workerCallback);
            }

            if (workerHandler != null) {
                // The first request, the version query, goes out five seconds after start.
                workerHandler.sendEmptyMessageDelayed(130, 5000);
            }

            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Ticks each second after a one-second delay. On the 21st tick without a
                    // postProgress, it posts code 3 at 100, which resets the count and cancels the
                    // timer.
                    timeoutCount = timeoutCount + 1;
                    if (timeoutCount > 20) {
                        AppLog.info("RcUpdatePresenter", "遥控固件升级超时了");
                        postProgress(100, 3, firmwareInfo2);
                    }
                }
            }, 1000, 1000);
        }




    }

    @Override
    public void onDeviceReply(int moduleId, int commandId, DeviceCommand command) {
        onReplyHook(true, moduleId, commandId, command, null);
    }

    public interface ProgressListener {
        /**
         * code is 1 while running, 2 on success and 3 on failure or timeout, as posted by this
         * class.
         */
        void onProgress(int pct, int code, FirmwareInfo info);
    }
}
