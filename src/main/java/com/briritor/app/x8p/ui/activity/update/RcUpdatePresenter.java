/*
 * Runs a remote-controller firmware upgrade in up to two phases and reports progress to a listener
 * on the main thread. setFiles picks a primary file and a secondary file. The primary file is sent
 * as 400-byte blocks through a request/acknowledge chain: each reply reaching onReplyHook calls
 * handleStep, which queues the next step on a private worker thread. The secondary file is
 * streamed by startFirmwareUpload in 475-byte blocks, and raw packets arriving in onReply confirm
 * each one. When a primary file exists it runs first, and its success or failure schedules the
 * secondary phase; release stops the worker thread so that pending steps never run.
 */
package com.briritor.app.x8p.ui.activity.update;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.briritor.common.foundation.PeriodicTask;

import firmware.FirmwareInfo;

import app.command.DeviceCommands;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import app.util2.ThreadUtils;
import app.util2.FilePathResolver;
import app.util2.AppLog;

import app.core.AppContextHolder;

import app.ack.AckEmpty;
import app.ack.RcUpgradeDataAck;

import usb.session.ReplyListener;

import app.control.BaseCommandPresenter;
import net.garrobex.Request2;
import app.device.DeviceCommand;

/**
 * describe:遥控器固件升级
 */
public class RcUpdatePresenter extends BaseCommandPresenter implements ReplyListener {


    /**
     * Receives progress as a percentage of the whole job, one of the UPDATE_* codes, and the file
     * the status concerns; the watchdog timeout passes null for the file.
     */
    public interface ProgressListener {
        void onStatus(int ratioProgress, int type, FirmwareInfo version);
    }

    private ProgressListener listener;

    /**
     * Exist only between setFiles and release; a null workerHandler tells handleStep and
     * startFirmwareUpload that the presenter was released.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;

    private static final int WORKER_SEND_START = 130;
    private static final int WORKER_REQUEST_START = 140;
    private static final int WORKER_RESTART_UPGRADE = 150;
    private static final int WORKER_SEND_BLOCK = 110;
    private static final int WORKER_SEND_CMD_INFO = 100;

    private static final int MSG_UPDATE_STATUS = 200;

    /**
     * Passed to the listener as its type argument.
     */
    private static final int UPDATE_SUCCESS = 2;
    private static final int UPDATE_ERROR = 3;
    private static final int UPDATE_START = 1;

    /**
     * States of transferState for the secondary stream: sendFirmwareBlocks sets stepSending or
     * stepWaiting, and onReply moves stepSending to stepReady and stepWaiting to stepDone.
     */
    private final int stepSending = 1;
    private final int stepReady = 2;
    private final int stepWaiting = 3;
    private final int stepDone = 4;

    /**
     * Watchdog ticks since the last postStatus call; more than 15 reports a timeout.
     */
    private int idleTicks;
    /**
     * Progress reached before the current phase; the secondary stream adds its own share on top,
     * so after a primary phase with totalProgress 50 the stream reports 50 to 100.
     */
    private int progressOffset;
    /**
     * Volatile because the streaming thread writes it and the thread delivering onReply also
     * writes it.
     */
    private volatile int transferState = 0;

    private FirmwareInfo primaryFile;
    private FirmwareInfo secondaryFile;

    /**
     * Share of 100 given to each listed file, set in setFiles.
     */
    private int totalProgress = 100;
    /**
     * Monitor that waitForReply sleeps on and onReply notifies.
     */
    private final Object lock = new Object();
    /**
     * Reused for every primary block; only sendFirmwareBlock reads into it, on the worker thread.
     */
    private final byte[] readBuffer = new byte[400];

    /**
     * Delivers status on the main looper so the listener always runs there; a status that arrives
     * while no listener is set is dropped.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_STATUS && listener != null) {
                listener.onStatus(msg.arg1, msg.arg2, (FirmwareInfo) msg.obj);
            }
        }
    };

    private final PeriodicTask timeoutTimer;


    /**
     * Runs on the worker thread, so the steps it starts never overlap one another.
     */
    private final Handler.Callback workerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WORKER_REQUEST_START:
                    startFirmwareUpload();
                    break;
                case WORKER_RESTART_UPGRADE:
                    sendCommand(commandBuilder.uploadAr8020Start());
                    break;
                case WORKER_SEND_BLOCK:
                    sendFirmwareBlock(msg.arg1);
                    break;
                case WORKER_SEND_CMD_INFO:
                    sendRequest(commandBuilder.queryRcInfo());
                    break;
                case WORKER_SEND_START:
                    sendStartRequest();
                    break;
            }
            return false;
        }
    };

    private DeviceCommands commandBuilder;

    /**
     * Streams the secondary file and leaves transferState at stepDone only if the device confirmed
     * the final block. Each block is sent up to 10 times, 300 ms apart, until onReply marks it
     * stepReady; a non-final block still unconfirmed after that ends the stream early.
     */
    private void sendFirmwareBlocks(FileInputStream fis) {
        try {
            if (fis == null) return;

            // Rounds up: 1000 bytes available gives (1000 + 474) / 475 = 3 blocks.
            int totalBlocks = (fis.available() + 474) / 475; // 向上取整
            byte[] data = new byte[6 + 475];      // 6字节头 + 475字节数据


            for (int i = 0; i < totalBlocks; ) {
                fis.read(data, 6, 475);
                data[0] = 0;
                data[1] = 0;
                // Header: two zero bytes, then the block index and the block count as 16-bit
                // little-endian values; block 300 of 301 gives 0x2C 0x01 0x2D 0x01.
                data[2] = (byte) (i & 0xFF);
                data[3] = (byte) ((i >> 8) & 0xFF);
                data[4] = (byte) (totalBlocks & 0xFF);
                data[5] = (byte) ((totalBlocks >> 8) & 0xFF);

                // Set before the send so that a confirmation arriving during the send still
                // counts.
                transferState = stepSending;


                // If onReply notifies before the wait begins, that wake-up is missed, but it only
                // costs one 300 ms timeout because the loop rechecks transferState.
                int triesLeft = 10;
                while (transferState == stepSending && triesLeft > 0) {
                    sendCommand(commandBuilder.uploadFirmwareData(data));

                    waitForReply(300);
                    triesLeft--;
                }


                // From here i counts the blocks already sent.
                if (++i < totalBlocks) {
                    if (triesLeft == 0 && transferState == stepSending) {
                        // 超时处理
                        AppLog.debug("rcupgrade", "中继升级超时了:" + i);
                        return;
                    }
                } else {
                    //最后一包发送完后要等待约35s
                    transferState = stepWaiting;
                    AppLog.info("rcupgrade", "发送完最后一个包, 最后一包要等比较长时间");
                    waitForReply(35000);
                }

                // Example: totalProgress 50 and 3 blocks; after the second block, 50 * 2 / 3 = 33
                // is added to progressOffset.
                int maxp = (int) (totalProgress * i / totalBlocks);

                postStatus(progressOffset + maxp, UPDATE_START, secondaryFile);

            }


        } catch (Exception ex) {
            AppLog.error("RcUpdatePresenter", "发送中继固件异常", ex);
        }
    }

    /**
     * Advances the primary phase. success comes from the device's report code, step names the
     * stage to run, and sequence matters only to step 2. A failure marks the primary file "1",
     * reports an error at the file's full share and starts the secondary phase 3 s later.
     */
    private void handleStep(boolean success, int step, int sequence) {
        if (workerHandler == null) return;
        if (!success) {
            primaryFile.setUpdateResult("1");
            progressOffset = totalProgress;
            postStatus(progressOffset, UPDATE_ERROR, primaryFile);
            workerHandler.sendEmptyMessageDelayed(WORKER_REQUEST_START, 3000);
            return;
        }
        // Within one file's share, progress goes 1 after the first acknowledgement, 2 to
        // totalProgress - 4 during the blocks, then totalProgress - 3, - 2, - 1 and finally
        // totalProgress.
        switch (step) {
            case 0:
                progressOffset = 0;
                sendRequest(commandBuilder.queryRcVersion());
                break;
            case 1:
                progressOffset = 1;
                postStatus(progressOffset, UPDATE_START, primaryFile);
                workerHandler.sendEmptyMessageDelayed(WORKER_SEND_CMD_INFO, 2000);
                break;
            // Posted so that the file read in sendFirmwareBlock runs on the worker thread rather
            // than on the thread delivering the reply.
            case 2:
                Message message = workerHandler.obtainMessage();
                message.what = WORKER_SEND_BLOCK;
                message.arg1 = sequence;
                message.sendToTarget();
                break;
            case 3:
                progressOffset = totalProgress - 3;
                postStatus(progressOffset, UPDATE_START, primaryFile);
                sendRequest(commandBuilder.queryRcConfig());
                break;
            case 4:
                progressOffset = totalProgress - 2;
                postStatus(progressOffset, UPDATE_START, primaryFile);
                sendRequest(commandBuilder.queryRcStatus());
                break;
            // The primary transfer is complete, so the watchdog stops and the result is set to
            // "0". Step 6 then runs at once, without waiting for any reply.
            case 5:
                if (timeoutTimer != null) {
                    timeoutTimer.stop();
                }
                primaryFile.setUpdateResult("0");
                progressOffset = totalProgress - 1;
                postStatus(progressOffset, UPDATE_START, primaryFile);
                sendRequest(commandBuilder.queryRcSnapshot());
                handleStep(true, 6, 0);
                break;
            case 6:
                progressOffset = totalProgress;
                postStatus(progressOffset, UPDATE_SUCCESS, primaryFile);
                // The secondary phase starts 10 s later; it returns immediately if no secondary
                // file was chosen.
                workerHandler.sendEmptyMessageDelayed(WORKER_REQUEST_START, 10000);
                break;
        }
    }

    /**
     * Chooses the send path from AppContextHolder.columnCount: a value of 5 queues the request
     * with enqueueTask, and any other value sends it at once.
     */
    private void sendRequest(Request2 task) {
        if (AppContextHolder.columnCount == 5) {
            enqueueTask(task);
        } else {
            sendCommand(task);
        }
    }

    /**
     * Sends one 400-byte block of the primary file, or moves on to step 3 once sequence is past
     * the last block. The number comes from the device's acknowledgement, so a repeated sequence
     * sends the same block again. A missing file or a read error returns without any status, and
     * only the watchdog then reports.
     */
    private void sendFirmwareBlock(int sequence) {
        if (primaryFile == null) return;
        String filePath = FilePathResolver.resolvePath(primaryFile.getFileName());
        File file = new File(filePath);
        if (!file.isFile() || !file.exists()) {
            return;
        }
        RandomAccessFile raf = null;
        try {
            // Example: a 4000-byte file has 10 blocks; a 4001-byte file has 11.
            int totalBlocks = (int) Math.ceil((double) file.length() / 400);
            // Example: totalProgress 100, 10 blocks and sequence 5 give 94 * 5 / 10 + 2 = 49.
            progressOffset = (int) (((totalProgress - 6) * sequence / totalBlocks) + 2);
            postStatus(progressOffset, UPDATE_START, primaryFile);
            if (sequence < totalBlocks) {
                raf = new RandomAccessFile(file, "r");
                raf.seek(sequence * 400);
                int len = raf.read(readBuffer);
                // Rounds the length up to a multiple of 16: a final read of 250 bytes is sent as
                // 256 bytes, and the extra bytes are whatever readBuffer already holds.
                int blockSize = (int) Math.ceil((double) len / 16) * 16;
                byte[] data = new byte[blockSize];
                System.arraycopy(readBuffer, 0, data, 0, blockSize);
                // The device numbers blocks from 1, so block 0 goes out as 1.
                sendRequest(commandBuilder.sendRcData(sequence + 1, data, blockSize));
                AppLog.info("rcupgrade", "send rc firm data len:" + blockSize + " totalblock=" + totalBlocks);
            } else {
                handleStep(true, 3, sequence);
            }

        } catch (IOException e) {
            AppLog.error("rcupgrade", "rc发送数据失败", e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Registers for replies at once; release is what unregisters it.
     */
    public RcUpdatePresenter() {
        commandBuilder = new DeviceCommands();
        registerSubscriber(this);
        // Ticks on uiHandler with a period of 1.0 after an initial delay of 1.0.
        timeoutTimer = PeriodicTask.builder()
                .setInitialDelay(1.0)
                .setPeriod(1.0)
                .setHandlerTask(uiHandler, new Runnable() {
                    @Override
                    public void run() {
                        // postStatus resets the counter, so an error is reported only after 16
                        // ticks with no status; that error carries progress 100, which also stops
                        // the timer.
                        idleTicks++;
                        if (idleTicks > 15) {
                            AppLog.info("RcUpdatePresenter", "遥控固件升级超时了");
                            postStatus(100, UPDATE_ERROR, null);
                        }
                    }
                })
                .build();

    }

    /**
     * Every status also serves as a heartbeat by clearing idleTicks; a progress of exactly 100
     * also stops the watchdog.
     */
    private void postStatus(int progress, int state, FirmwareInfo version) {
        if (progress == 100) {
            if (timeoutTimer != null) {
                timeoutTimer.stop();
            }
        }
        idleTicks = 0;
        Message m = uiHandler.obtainMessage();
        m.what = MSG_UPDATE_STATUS;
        m.arg1 = progress;
        m.arg2 = state;
        m.obj = version;
        m.sendToTarget();
    }

    /**
     * Starts the primary phase; the reply to it, command 195, leads to handleStep step 1.
     */
    private void sendStartRequest() {
        sendRequest(commandBuilder.queryRcVersion());
    }

    /**
     * Runs the secondary phase on a ThreadUtils thread, which keeps its waits of up to 3 s per
     * block and 35 s at the end off the worker thread. Both outcomes report progress 100 and, 1 s
     * later, send uploadAr8020Start through the worker handler.
     */
    private void startFirmwareUpload() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (secondaryFile == null) return;
                // Sent before the file is checked, so it goes out even when the file is missing.
                sendCommand(commandBuilder.uploadAr8020End());
                String filePath = FilePathResolver.resolvePath(secondaryFile.getFileName());
                File file = new File(filePath);
                if (!file.isFile() || !file.exists()) {
                    return;
                }
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(filePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                sendFirmwareBlocks(fis);
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Read once into a local, because release may set the field to null from another
                // thread.
                Handler handler = workerHandler;
                if (handler == null) return;
                // Only a confirmed final block counts as success; a stream that ended early or a
                // last block that was never confirmed lands in the timeout branch.
                if (transferState == stepDone) {
                    secondaryFile.setUpdateResult("0");
                    postStatus(100, UPDATE_SUCCESS, secondaryFile);
                    AppLog.info("rcupgrade", "重启中继");
                    handler.sendEmptyMessageDelayed(WORKER_RESTART_UPGRADE, 1000);
                } else {
                    secondaryFile.setUpdateResult("1");
                    secondaryFile.setErrorCode("timeout");
                    postStatus(100, UPDATE_ERROR, secondaryFile);
                    handler.sendEmptyMessageDelayed(WORKER_RESTART_UPGRADE, 1000);
                }
            }
        });

    }

    /**
     * Sleeps for up to ms, or until onReply notifies; an interrupt is printed and ends the wait
     * early.
     */
    private void waitForReply(long ms) {
        synchronized (lock) {
            try {
                lock.wait(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All three reply entry points lead to onReplyHook; onDeviceReply passes its opcode and
     * errorCode as the command set and id.
     */
    @Override
    public void onCommandReply(int cmdSet, int cmdId, DeviceCommand data) {
        onReplyHook(true, cmdSet, cmdId, data, null);
    }

    @Override
    public void onCommandResult(int cmdSet, int cmdId, Request2 taskLite) {
        onReplyHook(false, cmdSet, cmdId, null, taskLite);
    }

    /**
     * Handles command set 0x10 only, and judges success by a msgRpt of 0 rather than by isOk.
     * Replies map to steps: 195 to 1, 197 to 2 starting from block 0, 198 to 2 with the
     * acknowledged sequence, 199 to 4 and 200 to 5; 201 is only logged.
     */
    @Override
    protected void onReplyHook(boolean isOk, int cmdSet, int cmdId, DeviceCommand data, Request2 task) {
        if (cmdSet == 0x10) {
            switch (cmdId) {
                case 195:
                    AckEmpty ack = (AckEmpty) data;
                    AppLog.info("rcupgrade", "请求升级:" + ack.toString());
                    handleStep(ack.getMsgRpt() == 0, 1, 0);
                    break;
                case 197:
                    ack = (AckEmpty) data;
                    AppLog.info("rcupgrade", "初始化:" + ack.toString());
                    handleStep(ack.getMsgRpt() == 0, 2, 0);
                    break;
                case 198:
                    RcUpgradeDataAck rcAck = (RcUpgradeDataAck) data;
                    AppLog.info("rcupgrade", "返回序号:" + rcAck.toString() + "  rpt=" + rcAck.getMsgRpt());
                    handleStep(data.getMsgRpt() == 0, 2, rcAck.getCurrentSeq());
                    break;
                case 199:
                    AppLog.info("rcupgrade", "检查结果:" + ((AckEmpty) data).toString());
                    handleStep((data.getMsgRpt() == 0), 4, 0);
                    break;
                case 200:
                    AppLog.info("rcupgrade", "结束:" + ((AckEmpty) data).toString());
                    handleStep((data.getMsgRpt() == 0), 5, 0);
                    break;
                case 201:
                    AppLog.info("rcupgrade", "重置:" + ((AckEmpty) data).toString());
                    break;
            }
        }
    }

    /**
     * Clearing the queue and setting workerHandler to null cancels pending steps; a stream already
     * in progress finishes its current waits, then finds no handler and sends nothing further.
     */
    public void release() {
        unregister();
        if (workerThread != null) {
            if (workerHandler != null) {
                workerHandler.removeCallbacksAndMessages(null);
                workerHandler = null;
            }
            workerThread.quit();
            workerThread = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.stop();
        }
    }

    @Override
    public void onDeviceReply(int opcode, int errorCode, DeviceCommand reply) {
        onReplyHook(true, opcode, errorCode, reply, null);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the last file with type 1 and model 6 or 8 as the primary, and the last with type 11
     * and model 10 or 13 as the secondary; files matching neither are ignored but still count
     * toward the progress split.
     */
    public void setFiles(List<FirmwareInfo> files) {
        for (FirmwareInfo fid : files) {
            if ((fid.getType() == 1 && fid.getModel() == 6) || (fid.getType() == 1 && fid.getModel() == 8)) {
                primaryFile = fid;
            } else if (fid.getType() == 11 && (fid.getModel() == 10 || fid.getModel() == 13)) {
                secondaryFile = fid;
            }
        }
        // With neither file there is nothing to run, so no thread or timer is started.
        if (primaryFile == null && secondaryFile == null) return;
        if (timeoutTimer != null) {
            timeoutTimer.start();
        }
        // The same thread is reused on later calls until release.
        if (workerThread == null) {
            workerThread = new HandlerThread("rc_upgrade");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper(), workerCallback);
        }
        // Integer division: 3 listed files give 33 per file.
        totalProgress = 100 / files.size();
        if (primaryFile != null) {
            if (workerHandler != null) {
                workerHandler.sendEmptyMessageDelayed(WORKER_SEND_START, 100);
            }
        } else if (secondaryFile != null) {
            if (timeoutTimer != null) {
                timeoutTimer.stop();
            }
            if (workerHandler != null) {
                workerHandler.sendEmptyMessageDelayed(WORKER_REQUEST_START, 100);
            }
        }

    }

    /**
     * Raw reply path for the secondary stream. Packets shorter than 10 bytes are ignored; a
     * matching packet starts with 0xFF 0x5A, and bytes 2 and 3 read 1 as a little-endian value,
     * e.g. 0x01 0x00.
     */
    @Override
    public void onReply(byte[] data) {
        AppLog.info("rcupgrade", "遥控中继升级应答：");
        if (data.length < 10) return;

        // 判断是否为远程升级回复包
        if (data[0] == (byte) 0xFF && data[1] == (byte) 0x5A &&
                (((data[3] & 0xFF) << 8) + (data[2] & 0xFF)) == 0x01) {

            // In any other state the packet changes nothing but still wakes a waiting sender.
            if (transferState == stepSending) {
                transferState = stepReady;
            } else if (transferState == stepWaiting) {
                transferState = stepDone;
            }

            synchronized (lock) {
                lock.notify();
            }
        }
    }
}
