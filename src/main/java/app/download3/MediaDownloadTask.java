/*
 * Downloads a named file from the USB peer into a local file whose name is a random UUID, one
 * window of bytes at a time. run registers packetListener with UsbSessionManager, opens the output
 * file and asks for file info; onFileInfo then requests data up to requestCount * chunkSize bytes.
 * Each data packet that arrives at exactly the expected offset is appended to the file. It also
 * pushes back a one-second stall check and may widen the window through isNextPacket and
 * sendSpeedControl. The stall check runs on the main looper and re-requests from downloadedBytes,
 * giving up after 100 checks. Completion, failure and stopDownload all set finished, remove the
 * observer and close the file.
 */
package app.download3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.ack.AckResponse;
import app.ack.FileInfo;
import app.ack.MediaFileDownloadPacket;
import app.callback.CmdResult;
import app.control2.StatusSender;
import app.util2.AppLog;
import app.util2.FilePathResolver;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import usb.session.ByteObserver;
import usb.session.UsbSessionManager;

public class MediaDownloadTask implements Runnable {
    private String localPath;
    private final String fileName;
    private FileInfo fileInfo;
    /**
     * Bytes written so far, and also the offset the next accepted packet must carry; volatile
     * because the observer callback writes it while the main-looper handler reads it.
     */
    private volatile long downloadedBytes = 0;
    /**
     * 8 * 64 * 1024 = 524288 bytes, the size of one request window.
     */
    private final int chunkSize = 8 * 64 * 1024;
    private boolean finished;
    private RandomAccessFile outputFile = null;
    private final StatusSender client = StatusSender.getInstance();
    private DownloadListener listener;
    /**
     * Number of windows the peer may send; the current limit is requestCount * chunkSize, so it
     * starts at 524288.
     */
    private int requestCount = 1;
    /**
     * Counts every stall check that fires over the task's lifetime; the 101st check abandons the
     * download.
     */
    private int retryCount;
    private final int checkMsgId = 4;
    /**
     * Reused for every packet: parse overwrites its fields, so its offset and length describe only
     * the latest packet parsed.
     */
    private final MediaFileDownloadPacket packetAssembler = new MediaFileDownloadPacket();

    /**
     * onBytes is synchronized on this observer, and the stall check locks the same object, so the
     * two never update the window count at the same time.
     */
    private final ByteObserver packetListener = new ByteObserver() {
        @Override
        public synchronized void onBytes(byte[] data) {
            if (data == null || data.length <= 0) return;
            byte cmdId = data[0];

            // Only command bytes 5 and 13 carry file data here; any other command is ignored.
            if (cmdId == 5 ||
                    cmdId == 13) {
                // Until file info arrives there is no id or size to match, so earlier packets are
                // dropped.
                if (fileInfo == null) return;

                packetAssembler.parse(data);

                // A packet is accepted only for this file id, while the size is known and not yet
                // reached, and when its offset equals the bytes already written. For example, with
                // 1000 bytes written, a packet at offset 1000 is written, while one at 0 or 2000
                // is dropped and later covered by the stall check's re-request.
                if (fileInfo.getFileId() == packetAssembler.getFileId() &&
                        downloadedBytes < fileInfo.getFileSize() &&
                        fileInfo.getFileSize() > 0 &&
                        downloadedBytes == packetAssembler.getOffset()) {

                    // Each accepted packet moves the stall check one second forward, so it fires
                    // only after a second with no progress.
                    handler.removeMessages(checkMsgId);
                    handler.sendEmptyMessageDelayed(checkMsgId, 1000);


                    try {
                        // downloadedBytes is read back from the file length rather than added up,
                        // so it matches what is on disk; if the write throws, it keeps its old
                        // value.
                        outputFile.write(packetAssembler.getData());
                        downloadedBytes = outputFile.length();
                    } catch (Exception e) {
                        AppLog.debug("MediaDownloadTask", "=====" + e);
                    }


                    if (downloadedBytes >= fileInfo.getFileSize()) {
                        finished = true;
                        handler.removeMessages(checkMsgId);
                        UsbSessionManager.getInstance().removeByteObserver(packetListener);
                        closeFile();
                        AppLog.info("MediaDownloadTask", "下载完成_stop");
                        if (fileInfo != null) {
                            // The listener hears of completion only after the peer acknowledges
                            // the stop request, through onComplete.
                            client.stopFileDownload(fileInfo.getFileId(), this::onComplete);
                        }
                    }
                    // isNextPacket may advance requestCount even here; after completion
                    // sendSpeedControl returns early because finished is set.
                    if (isNextPacket(packetAssembler)) {
                        sendSpeedControl();
                    }
                }
            }
        }

        // A failed stop acknowledgement leaves the listener uncalled.
        private void onComplete(CmdResult result, Object data) {
            if (result.isSuccess()) {
                AppLog.debug("MediaDownloadTask", "下载完成ID:" + fileInfo.getFileId());
                listener.onDownloadComplete(localPath);
            }
        }
    };


    /**
     * Bound to the main looper, so every stall check and re-request runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == checkMsgId) {
                AppLog.info("MediaDownloadTask", "CHECK_DOWNLOAD_MSG_ID finished:" + downloadedBytes);
                retryCount++;
                // This give-up path closes the file quietly; neither the listener nor the peer is
                // told.
                if (retryCount > 100) {
                    AppLog.debug("MediaDownloadTask", "超过重试次数：下载失败");
                    finished = true;
                    UsbSessionManager.getInstance().removeByteObserver(packetListener);
                    closeFile();
                    return;
                }
                // The check and the observer take turns on the packet and the window count.
                synchronized (packetListener) {
                    if (finished) {
                        return;
                    }
                    // After a re-request the check is rescheduled, so it keeps firing every second
                    // while no packet arrives.
                    requestNextChunk();
                    handler.sendEmptyMessageDelayed(checkMsgId, 1000);
                }
            }
        }
    };

    public MediaDownloadTask(String fileName, DownloadListener listener) {
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The observer is registered before any request goes out, so the answering data finds it
        // in place.
        UsbSessionManager.getInstance().addByteObserver(packetListener);
        startFileDownload(fileName);
    }

    private void startFileDownload(String fileName) {
        String id = UUID.randomUUID().toString();
        String dir = FilePathResolver.getDownloadDir();
        String filePath = dir + File.separator + id;
        localPath = filePath;

        File file = new File(dir, id);
        if (file.exists()) {
            downloadedBytes = file.length();
            // Resume case. For example, 1200000 bytes on disk gives 1200000 / 524288 = 2, so
            // requestCount is 3 and the limit is 1572864.
            requestCount = (int) (downloadedBytes / chunkSize) + 1;
        } else {
            try {
                // A failure here is only logged; opening the RandomAccessFile below in a
                // read-write mode creates the file anyway if it can.
                file.createNewFile();
            } catch (IOException e) {
                AppLog.error("MediaDownloadTask", "createNewFile failed:" + file.getName(), e);
            }
        }

        try {
            // "rwd" makes each write of file content go to storage synchronously.
            outputFile = new RandomAccessFile(file, "rwd");
            // Seeking to downloadedBytes makes every later write append after the data already
            // present.
            outputFile.seek(downloadedBytes);
        } catch (Exception e) {
            AppLog.error("MediaDownloadTask", "randomAccessFile failed", e);
            UsbSessionManager.getInstance().removeByteObserver(packetListener);
            closeFile();
            // Returning here sends no file-info request, so the download stops without notifying
            // the listener.
            return;
        }

        client.requestFileInfo(fileName, (result, data) -> onFileInfo(fileName, result, data));
    }

    private void onFileInfo(String fileName, CmdResult result, FileInfo data) {
        // On failure, or after a stop, fileInfo stays null, so incoming data is ignored and no
        // stall check starts.
        if (finished || !result.isSuccess() || data == null) return;

        short fileId = data.getFileId();
        fileInfo = data;
        AppLog.info("MediaDownloadTask", "requestDownloadMediaFile=>" + data);
        AppLog.info("MediaDownloadTask", "startDownload fileId:" + fileId + " finished:" + downloadedBytes + " maxOffset:" + requestCount * chunkSize + "fileName:" + fileName);

        // The first request covers downloadedBytes up to the window end, for example 0 to 524288
        // for a new file; the offset is cast to int.
        client.requestFileData(fileId, (int) downloadedBytes, requestCount * chunkSize, this::onChunkResponse);
    }

    private void sendSpeedControl() {
        if (finished) return;
        // Called after isNextPacket has raised requestCount, so this tells the peer the new,
        // larger limit; no result callback is used.
        int maxOffset = requestCount * chunkSize;
        AppLog.debug("MediaDownloadTask", "sendFileDataSpeedControl finished:" + downloadedBytes + ",maxOffset:" + maxOffset + "fileID：" + fileInfo.getFileId());
        client.sendFileDataSpeedControl(fileInfo.getFileId(), maxOffset, null);
    }

    private void requestNextChunk() {
        AppLog.debug("MediaDownloadTask", "请求下载下一个分片======");
        if (finished) {
            return;
        }
        // If the latest packet already reached near the window end, the limit is raised instead of
        // re-requesting the same range.
        if (isNextPacket(packetAssembler)) {
            sendSpeedControl();
            return;
        }
        int maxOffset = requestCount * chunkSize;
        // Otherwise the same window is requested again, starting from the bytes actually written.
        client.requestFileData(fileInfo.getFileId(), (int) downloadedBytes, maxOffset, (result, data) -> onSendNextPacketResult(result, data));
        AppLog.info("MediaDownloadTask", "finished:" + downloadedBytes + ", maxOffset:" + maxOffset + ", fileID：" + fileInfo.getFileId());
    }

    private static void onSendNextPacketResult(CmdResult result, AckResponse data) {
        AppLog.debug("MediaDownloadTask", "sendNextPacket=> cmdIsSuccess:" + result.success + "," + data);
    }

    private void onChunkResponse(CmdResult result, AckResponse data) {
        if (result.isSuccess()) {
            AppLog.debug("aedata___request22", "==============" + data.getStatus());
            // Only the initial request's success starts the stall checks, after 500 ms; if it
            // fails, no check is scheduled and nothing re-requests.
            handler.sendEmptyMessageDelayed(checkMsgId, 500);
        }
    }

    private void closeFile() {
        if (outputFile != null) {
            try {
                outputFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Setting the field to null lets closeFile run more than once without closing twice.
            outputFile = null;
        }
    }

    // Moves on to the next request window once the received data is within 50 KB of the current limit.
    private boolean isNextPacket(MediaFileDownloadPacket packet) {

        // A side effect advances one window for each true result. For example, with requestCount 1
        // the limit is 524288, and a packet at 460000 with length 20000 gives 460000 + 20000 +
        // 51200 = 531200 >= 524288, so requestCount becomes 2 and the limit 1048576.
        boolean isNext = (packet.getOffset() + packet.getLength() + 50 * 1024) >= requestCount * chunkSize;
        if (isNext) {
            requestCount++;
            AppLog.info("MediaDownloadTask", "isNextPacket:true, requestDownloadCount=" + requestCount);
        }
        return isNext;
    }

    private void onStopResult(CmdResult result, Object data) {
        // A successful stop also removes the check and the observer.
        if (result.isSuccess()) {
            handler.removeMessages(checkMsgId);
            UsbSessionManager.getInstance().removeByteObserver(packetListener);
        }
    }

    void stopDownload() {
        // finished is set first, so a packet or stall check already on its way returns early
        // instead of writing or re-requesting.
        finished = true;
        handler.removeMessages(checkMsgId);
        UsbSessionManager.getInstance().removeByteObserver(packetListener);
        closeFile();
        // The peer is asked to stop only once the file info has arrived.
        if (fileInfo != null) {
            AppLog.debug("MediaDownloadTask", fileInfo.getFileId() + "=====");
            client.stopFileDownload(fileInfo.getFileId(), this::onStopResult);
        }
    }
}
