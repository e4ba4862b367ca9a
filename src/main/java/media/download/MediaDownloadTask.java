/*
 * Downloads one media file from the device over the USB session into a local file, in windows of
 * 512 KB. After a file-info request, data is requested from the bytes written so far up to the
 * window end; the byte observer appends only the packet whose offset matches that count and widens
 * the window as it nears the end. A main-thread watchdog fires after a pause in accepted data and
 * re-requests or widens the window, giving up on its 101st tick. Completion, cancel or give-up set
 * finished, drop the observer and close the file; only completion reaches the callback.
 */
package media.download;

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

import usb.session.ByteObserver;
import usb.session.UsbSessionManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class MediaDownloadTask implements Runnable {
    private static final String TAG = "MediaDownloadTask";
    private volatile long downloadedBytes = 0; // 已下载字节数
    private final int chunkSize = 524288; // 每片大小 (512KB)
    //写文件
    private RandomAccessFile outputFile = null;
    private final StatusSender deviceCommander = StatusSender.getInstance();
    /**
     * The window ends at requestCount*chunkSize, so the first one ends at byte 524288.
     */
    private  int requestCount = 1;//next that send packet

    private String fileName;
    private DownloadCallback callback;
    private String localPath;
    /**
     * Until the info reply sets this, the observer drops every frame and cancel sends no stop
     * command.
     */
    private FileInfo fileInfo;

    public MediaDownloadTask(String fileName, DownloadCallback callback) {
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public void run() {
        // 初始化触发检查和下载
        UsbSessionManager.getInstance().addByteObserver(downloadListener);
        prepareFile(fileName);
    }

    /**
     * Called by DownloadManager2.stop; local teardown happens at once, before the device confirms.
     */
    void cancel() {
        finished = true;
        checkHandler.removeMessages(checkMessageId);
        UsbSessionManager.getInstance().removeByteObserver(downloadListener);
        closeFile();
        // The device is asked to stop only once the file info has arrived.
        if (fileInfo!=null){
            AppLog.info(TAG, fileInfo.getFileId() + "=====");
            // 取消下载
            deviceCommander.stopMediaDownload(fileInfo.getFileId(),
                    (success, data) -> onCancelResult(success, data));
        }

    }


    /**
     * The name is a fresh random UUID. If the file exists, its length is the resume point:
     * 1,200,000 bytes gives requestCount 1200000/524288+1 = 3, a window ending at 1,572,864.
     */
    private void prepareFile(String fileName) {
        // 获取文件大小并开始下载
        String tempFileId = UUID.randomUUID().toString();
        String downloadDirPath = FilePathResolver.getDownloadDir();
        localPath = downloadDirPath + File.separator + tempFileId;
        File localFile = new File(downloadDirPath, tempFileId);
        if (localFile.exists()) {
            // 文件已存在，设置已传输字节数
            downloadedBytes = localFile.length();
            requestCount = (int) (downloadedBytes/chunkSize)+1;
        } else {
            try {
                // 创建新文件
                localFile.createNewFile();
            } catch (IOException e) {
                AppLog.error(TAG, "createNewFile failed:" + localFile.getName(), e);
            }
        }
        // Mode rwd writes content updates synchronously; if opening or seeking fails, no info
        // request is sent and the callback is never called.
        try {
            // 使用 RandomAccessFile 实现断点续传
            outputFile = new RandomAccessFile(localFile, "rwd");
            // 更新文件指针到当前大小
            outputFile.seek(downloadedBytes);
        } catch (Exception e) {
            AppLog.error(TAG, "randomAccessFile failed", e);
            UsbSessionManager.getInstance().removeByteObserver(downloadListener);
            closeFile();
            return;
        }
        deviceCommander.requestMediaFileInfo(fileName,
                (success, data) -> onFileInfo(fileName, success, data));
    }

    /**
     * Storing fileInfo is what lets the observer accept frames; the first request spans
     * downloadedBytes to the window end, e.g. 0 to 524288 for a new file.
     */
    private void onFileInfo(String fileName, CmdResult success, FileInfo data) {
        if (!finished&&success.isSuccess()&&data!=null){
            short fileId = data.getFileId();
            this.fileInfo = data;
            AppLog.debug(TAG, "requestDownloadMediaFile=>" + data);
            AppLog.debug(TAG, "startDownload fileId:" + fileId + " finished:" + downloadedBytes + " maxOffset:" + (requestCount*chunkSize)
                    + "fileName:" + fileName);
            deviceCommander.requestFileData(fileId, (int) downloadedBytes, requestCount*chunkSize, (result, responce) -> {
                // 处理数据请求的结果
                onDataResult(result, responce);
            });
        }
    }

    /**
     * Sends the window end after shouldRequestNext has advanced requestCount, e.g. 2 gives
     * 1048576; after completion the finished check keeps it silent.
     */
    private void sendSpeedControl() {
        if (finished) {
            return;
        }
        int maxOffset = requestCount*chunkSize;
        AppLog.info(TAG, "sendFileDataSpeedControl finished:" + downloadedBytes + ",maxOffset:" + maxOffset + "fileID：" + (int) fileInfo.getFileId());
        deviceCommander.sendFileDataSpeedControl(this.fileInfo.getFileId(), maxOffset, null);
    }

    /**
     * If the last packet reached the window's final 50 KB the window is widened; otherwise data is
     * asked for again from downloadedBytes, the first unwritten byte.
     */
    private void requestNextChunk() {
        AppLog.info(TAG,"请求下载下一个分片======");
        if (finished) {
            return;
        }
        if (shouldRequestNext(packetBuffer)) {
            sendSpeedControl();
        } else {
            int maxOffset = requestCount*chunkSize;
            deviceCommander.requestFileData(fileInfo.getFileId(), (int) downloadedBytes, maxOffset, (result, responce) -> {
                // 处理数据请求的结果
                onNextChunkResult(result, responce);
            });
            AppLog.debug(TAG, "finished:" + downloadedBytes + ", maxOffset:" + maxOffset + ", fileID：" + (int) fileInfo.getFileId());
        }
    }

    /**
     * Nulling the field makes later calls from completion, cancel or give-up do nothing.
     */
    private void closeFile() {
        if (outputFile != null) {
            try {
                outputFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputFile = null;
        }
    }

    // 检查是否需要请求下一个包
    private boolean shouldRequestNext(MediaFileDownloadPacket packet) {
        // True when the packet ends within 51,200 bytes of the window end, and then requestCount
        // is also incremented. Example: window 1 ends at 524288; offset 470000 with length 4000
        // gives 474000+51200 = 525200 >= 524288, so requestCount becomes 2.
        boolean isNextPacket = packet.getOffset() + packet.getLength() + 1024*50 >=
                chunkSize*requestCount;
        if (isNextPacket) {
            requestCount++;
            AppLog.debug(TAG, "isNextPacket:true, requestDownloadCount=" + requestCount);
        }
        return isNextPacket;
    }

    private boolean finished;
    private final int checkMessageId=4;
    /**
     * Never reset, so the limit of 100 counts all ticks over the task's life.
     */
    private int retryCount;
    /**
     * Reused for every frame; it is parsed and read only while holding the observer's monitor,
     * which the watchdog also takes.
     */
    private final MediaFileDownloadPacket packetBuffer = new MediaFileDownloadPacket();

    private final ByteObserver downloadListener = new ByteObserver() {
        @Override
        public synchronized void onDataReceived(byte[] data) {
            if (data == null || data.length <= 0) return;
            // Frames whose first byte is not 5 or 13 are ignored.
            if (data[0] == 5 || data[0] == 13) {
                if (fileInfo == null) return;
                packetBuffer.parse(data);
                // The offset test drops repeated or out-of-order packets, so writes stay
                // contiguous.
                if (fileInfo.getFileId() == packetBuffer.getFileId() &&
                        downloadedBytes < fileInfo.getFileSize()
                        && fileInfo.getFileSize() > 0 &&
                        downloadedBytes == (packetBuffer.getOffset())) {
                    // Each accepted packet pushes the next tick a full second back.
                    checkHandler.removeMessages(checkMessageId);
                    checkHandler.sendEmptyMessageDelayed(checkMessageId, 1 * 1000L);
                    try {
                        byte[] dataBtye = packetBuffer.getData();
                        outputFile.write(dataBtye);
                        // Taking the file length keeps the count equal to what is on disk, resumed
                        // bytes included.
                        downloadedBytes = outputFile.length();
                    } catch (Exception e) {
                        AppLog.info(TAG, "=====" + e);
                    }

                    // 检查是否下载完成
                    if (downloadedBytes >= fileInfo.getFileSize()) {
                        // Local teardown comes first; the callback waits for the device's reply to
                        // the stop.
                        finished = true;
                        checkHandler.removeMessages(checkMessageId);
                        // 停止接收数据
                        UsbSessionManager.getInstance().removeByteObserver(downloadListener);
                        closeFile();
                        AppLog.debug(TAG, "下载完成_stop");
                        if (fileInfo != null) {
                            deviceCommander.stopMediaDownload(fileInfo.getFileId(),
                                    (success, ret) -> onFinishResult(success, ret)
                            );
                        }
                    }
                    // 检查是否需要请求下一页
                    if (shouldRequestNext(packetBuffer)) {
                        sendSpeedControl();
                    }
                }
            }
        }

        // A failed stop reply leaves the file written but the callback uncalled.
        private void onFinishResult(CmdResult isSuccess, Object result) {
            if (isSuccess.isSuccess()) {
                AppLog.info(TAG, "下载完成ID:" + fileInfo.getFileId());
                //下载成功
                callback.onDownloadComplete(localPath);
            }
        }
    };

    /**
     * A successful stop also releases the watchdog and the observer.
     */
    private void onCancelResult(CmdResult isSuccess, Object result) {
        if (isSuccess.isSuccess()) {
            checkHandler.removeMessages(checkMessageId);
            // 取消数据页监听
            UsbSessionManager.getInstance().removeByteObserver(downloadListener);
        }
    }

    private static void onNextChunkResult(CmdResult result, AckResponse responce) {
        AppLog.info(TAG, "sendNextPacket=> cmdIsSuccess:" + result.cmdIsSuccess + "," + responce);
    }

    /**
     * Arms the first tick 500 ms after the initial data request succeeds.
     */
    private void onDataResult(CmdResult result, AckResponse responce) {
        if (result.isSuccess()) {
            AppLog.info("aedata___request22","=============="+ responce.getStatus());
            checkHandler.sendEmptyMessageDelayed(checkMessageId, 500L);
        }
    }

    /**
     * Ticks run on the main looper while frames arrive through the observer, so the shared state
     * below is touched under the observer's lock.
     */
    private final Handler checkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == checkMessageId) {
                AppLog.debug(TAG, "CHECK_DOWNLOAD_MSG_ID finished:" + downloadedBytes);
                // Giving up sends no stop command and calls no callback.
                if (++retryCount > 100) {
                    AppLog.info(TAG, "超过重试次数：下载失败");
                    finished = true;
                    UsbSessionManager.getInstance().removeByteObserver(downloadListener);
                    closeFile();
                    return;
                }
                // The tick and the observer take turns on the packet buffer and the window count.
                synchronized (downloadListener) {
                    // Rechecked under the lock since the observer may have completed after this
                    // tick was posted.
                    if (finished) {
                        return;
                    }
                    requestNextChunk();
                    checkHandler.sendEmptyMessageDelayed(checkMessageId, 1 * 1000L);
                }
            }
        }
    };

}
