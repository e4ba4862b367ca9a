/*
 * Downloads one full-size media file from the device over the USB session and then moves it into
 * user storage. run only posts a delayed message, so prepareDownload and the stall check run on
 * the thread whose looper the handler is bound to, while onData runs on whichever thread the
 * session delivers bytes on. prepareDownload opens or resumes a local file named from the file
 * URL, queries file info and requests data up to a window of chunkSize times maxChunkCount. onData
 * appends in-order packets and widens the window, and the stall check asks again from the current
 * offset. Completion and failure unregister the observer, close the file and report to the
 * callback.
 */
package com.briritor.app.x8p.ui.album.download;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import app.ack.AckResponse;
import app.ack.FileInfo;
import app.ack.MediaFileDownloadPacket;
import app.callback.CmdResult;
import app.control2.StatusSender;
import app.core.AppContextHolder;
import app.util2.AppLog;
import app.util2.FileUtils;
import app.util2.FilePathResolver;
import app.util2.MediaStoreSaver;

import com.briritor.album.entity.MediaModel;

import download.DownloadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import usb.session.ByteObserver;
import usb.session.UsbSessionManager;

/**
 * OriginalMediaDownloadTask
 * <p>
 * Download original (full resolution) image or video file.
 */
public class OriginalMediaDownloadTask implements Runnable {
    private MediaModel media;
    private DownloadCallback callback;
    /**
     * Byte count already in the local file. It is read back from the file length after each write
     * and is the only offset at which a packet is accepted.
     */
    private volatile long downloadedBytes = 0;

    /**
     * 1024 * 513 = 525312 bytes, and the request window ends at chunkSize * maxChunkCount.
     */
    private final int chunkSize = 1024 * 513; // 513 KB requested per chunk
    private final MediaFileDownloadPacket packet = new MediaFileDownloadPacket();
    private FileInfo fileInfo;
    private RandomAccessFile outputFile = null;
    /**
     * Number of chunks the device may send so far. It starts at 1, or at a higher value when
     * resuming, and grows by one each time advanceChunkIfReached sees a packet near the window
     * end.
     */
    private int maxChunkCount = 1;

    /**
     * Stall check: it is re-posted one second after each accepted packet, so it only fires when
     * data stops arriving.
     */
    private final int msgCheckProgress = 0x0004;
    /**
     * Posted by run to start prepareDownload on the handler's thread.
     */
    private final int msgSendData = 0x0005;

    /**
     * Sends file-info queries, packet requests, window updates and cancels to the device. Results
     * come back through the lambdas passed to it.
     */
    private StatusSender requestSender;

    /**
     * Byte data listener.
     * Called when byte[] data is received and parsed.
     */
    private final ByteObserver dataListener = this::onData;

    // The observer and the stall check take turns on the last packet and the window count.
    private synchronized void onData(byte[] data) {
        if (data == null || data.length <= 0) return;
        // Only frames whose first byte is 5 or 13 carry file data, and they are ignored until
        // prepareDownload has stored fileInfo.
        if (data[0] == 5 || data[0] == 13) {
            if (fileInfo == null) return;
            packet.parse(data);
            // A packet is written only if it belongs to this file, the file is incomplete and
            // non-empty, and it starts exactly at downloadedBytes. Duplicate or out-of-order
            // packets are dropped and later requested again by the stall check.
            if (fileInfo.getFileId() == packet.getFileId()
                    && downloadedBytes < fileInfo.getTotalSize()
                    && fileInfo.getTotalSize() > 0
                    && downloadedBytes == packet.getOffset()) {

                AppLog.debug("aedata___request666__","fileName:----"+media.getName()+"getOffSet:" + packet.getOffset()+"finished:" + downloadedBytes+
                        "fileSize:"+ fileInfo.getTotalSize());

                // Pushing the stall check back one second on every accepted packet keeps it from
                // firing while data flows.
                this.handler.removeMessages(msgCheckProgress);
                this.handler.sendEmptyMessageDelayed(msgCheckProgress, 1000);
                // Progress is reported with the count from before this packet is written.
                callback.onProgress(media, downloadedBytes, fileInfo.getTotalSize());
                try {
                    outputFile.write(packet.getData());
                    // Taking the length from the file keeps the offset equal to what is really on
                    // disk, including after a resumed start.
                    downloadedBytes = outputFile.length();
                } catch (Exception e) {
                    AppLog.debug("aedata___Exception", "=====" + e.toString());
                    e.printStackTrace();
                }
                // On completion the file is closed before saveToGallery moves or copies it, and
                // the device is told to stop sending this file id.
                if (downloadedBytes >= fileInfo.getTotalSize()) {
                    // Download complete
                    this.handler.removeMessages(msgCheckProgress);
                    UsbSessionManager.getInstance().removeByteObserver(this.dataListener);
                    media.setDownloading(false);
                    closeFile();
                    media.setDownloadFinish(true);
                    media.setDownloading(false);
                    media.setDownLoadOriginalFile(true);
                    saveToGallery(media);
                    AppLog.debug("aedata___stop333","=====");
                    if (fileInfo != null) {
                        requestSender.cancelPacket(fileInfo.getFileId(), (result, v) -> {
                            if (result.isSuccess()) {
                                AppLog.debug("aedata___stop_isComplete", fileInfo.getFileId() + "=====");
                                // onSuccess is reported below, whether or not the device
                                // acknowledges the stop.
                            }
                        });
                    }
                    callback.onSuccess(media);
                } else {
                    // The stop flag is set from outside. This branch returns before the window is
                    // widened, and onStop is reported only if the device acknowledges the cancel.
                    if (media.isStop()) {
                        // Manually stopped
                        this.handler.removeMessages(msgCheckProgress);
                        UsbSessionManager.getInstance().removeByteObserver(this.dataListener);
                        media.setDownloading(false);
                        closeFile();
                        AppLog.debug("aedata___stop444","=====");
                        if (fileInfo != null) {
                            AppLog.debug("aedata___stop_isStop", fileInfo.getFileId() + "=====");
                            requestSender.cancelPacket(fileInfo.getFileId(), (result, v) -> {
                                if (result.isSuccess()) {
                                    callback.onStop(media);
                                }
                            });
                        }
                        return;
                    } else {
                        media.setDownloading(true);
                        media.setDownloadFail(false);
                    }
                }
                // After a kept packet the window may widen. With maxChunkCount 1, a packet at
                // offset 460000 with 20000 bytes gives 460000 + 20000 + 51300 = 531300, which
                // reaches 525312, so maxChunkCount becomes 2 and requestMoreData sends 1050624. On
                // the completion path requestMoreData returns because the media is marked
                // finished.
                if (advanceChunkIfReached(packet)) {
                    requestMoreData();
                }
            }
        }
    }

    /**
     * Save downloaded file to appropriate storage.
     */
    private void saveToGallery(MediaModel media) {
        // The downloaded file lies under the media's download path and download name, and one of
        // three routes is taken for it.
        String name = media.getName();
        // Value 2 copies the file to FilePathResolver.sdCardDir. The temporary file is deleted
        // only if the copy succeeded.
        int dcimType = media.getDownloadToWhere();
        File downloadFile = new File(media.getDownloadPath(), media.getDownloadName());
        if (dcimType == 2) {
            try {
                File newFile = new File(FilePathResolver.sdCardDir, name);
                AppLog.info("media", "sdcard createNewFile  : ");
                FileUtils.copyFile(downloadFile, newFile);
                media.setFileLocalPath(newFile.getAbsolutePath());
                downloadFile.delete();
            } catch (IOException e) {
                AppLog.debug("media", "rename exception: " + e.getMessage());
            }
            return;
        }

        // Below Android 10 the file is renamed into the media's local directory, with
        // copy-and-delete when the rename fails. A media-scanner broadcast then makes it visible.
        // If both attempts fail, the local path is left unset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File newFile = new File(media.getLocalFileDir(), name);
            boolean result = downloadFile.renameTo(newFile);
            if (!result) {
                try {
                    FileUtils.copyFile(downloadFile, newFile);
                    downloadFile.delete();
                    result = true;
                } catch (IOException e) {
                    AppLog.debug("media", "copy exception: " + e.getMessage());
                }
            }
            AppLog.info("media", "media download finish rename result : " + result);
            if (!result) return;
            media.setFileLocalPath(newFile.getAbsolutePath());
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.fromFile(newFile));
            AppContextHolder.getContext().sendBroadcast(intent);
            return;
        }

        boolean saved = false;
        // From Android 10 on, videos are streamed and images are decoded to a Bitmap, then handed
        // to MediaStoreSaver under the media name.
        if (media.isVideo()) {
            try {
                FileInputStream rootFileStream = new FileInputStream(downloadFile);
                MediaStoreSaver.getInstance().saveVideo(AppContextHolder.getContext(), rootFileStream, media.getName());
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(downloadFile.getAbsolutePath());
            try {
                MediaStoreSaver.getInstance().saveImage(AppContextHolder.getContext(), bitmap, media.getName());
                // decodeFile returns null for an unreadable image. In that case the save does not
                // count and the temporary file is kept.
                saved = bitmap != null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) bitmap.recycle();
        }
        // The temporary file is deleted only if the save above succeeded.
        if (saved) downloadFile.delete();
    }

    /**
     * Request more data if current file hasn't been fully downloaded yet.
     */
    private void requestMoreData() {
        // Once the media is marked finished no window update is sent. Otherwise the device is told
        // it may send up to maxChunkCount * chunkSize bytes.
        if (media.isDownloadFinish()) return;
        int maxOffset = maxChunkCount * chunkSize;
        AppLog.debug("aedata___request777", "finished:" + downloadedBytes + "maxOffset:" + maxOffset + "fileID：" + fileInfo.getFileId());

        requestSender.sendMaxOffset(fileInfo.getFileId(), maxOffset, null);
    }

    /**
     * Periodically handles UI updates and data sending.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is bound to the looper of the thread that creates the task, so both
            // messages are handled there.
            switch (msg.what) {
                case msgCheckProgress: {
                    // If the stop flag is set when the check fires, the device is told to cancel,
                    // the file is closed and onStop is reported, and the check is not posted
                    // again.
                    if (media.isStop()) {
                        AppLog.debug("aedata___stop555","=====");
                        cancelPendingRequests();
                        closeFile();
                        callback.onStop(media);
                    } else {
                        AppLog.debug("aedata___request888","finished:" + downloadedBytes);
                        // Otherwise the next window or the missing data is requested, and the
                        // check runs again in one second. It repeats until a packet or a stop
                        // removes it.
                        sendNextPacket();
                        handler.sendEmptyMessageDelayed(msgCheckProgress, 1000);
                    }
                    break;
                }
                case msgSendData: {
                    prepareDownload();
                    break;
                }
            }
        }
    };

    /**
     * Send request for next packet.
     */
    private synchronized void sendNextPacket() {
        AppLog.debug("aedata___sendNextPacket",media.isDownloadFinish() + "======");
        if (media.isDownloadFinish()) return;
        // When the last kept packet already reached the window end, the window grows. Otherwise
        // the same window is requested again from downloadedBytes, which recovers packets dropped
        // by the offset check in onData.
        if (advanceChunkIfReached(packet)) {
            requestMoreData();
        } else {
            int maxOffset = maxChunkCount * chunkSize;
            requestSender.requestPacket(fileInfo.getFileId(),
                    (int) downloadedBytes,
                    maxOffset,
                    (result, v) -> {
                        if (v != null) {
                            AppLog.debug("aedata___requestSendFileData7777", v.getReport() + "=====");
                        }
                        else {
                            AppLog.debug("aedata___request999", "ackMediaFileRequestSend is null");
                        }
                        if (result.isSuccess()) {
                            AppLog.debug("aedata___request444R", String.valueOf(v));
                        }
                    });
            AppLog.debug("aedata___request777R", "finished:" + downloadedBytes + " maxOffset:" + maxOffset + "fileID：" + fileInfo.getFileId());
        }
    }

    /**
     * Prepare to receive and save the downloaded file.
     */
    private void prepareDownload() {
        // The local name is the hash code of the file URL, so the same media maps to the same file
        // and a later task resumes it.
        String name = String.valueOf(media.getFileUrl().hashCode());
        String path = FilePathResolver.getDownloadDir();
        media.setDownloadName(name);
        media.setDownloadPath(path);
        File rootFile = new File(path, name);
        if (rootFile.exists()) {
            // When resuming, the offset is the existing length and the window covers it. For
            // example, 1200000 bytes gives 1200000 / 525312 = 2, so maxChunkCount is 3 and the
            // window ends at 1575936.
            downloadedBytes = rootFile.length();
            maxChunkCount = (int) (downloadedBytes / chunkSize) + 1;
        } else {
            try {
                rootFile.createNewFile();
            } catch (IOException e) {
                AppLog.error("X8MediaOriginalDownloadTask", "createNewFile failed:" + rootFile.getName(), e);
            }
        }
        try {
            // Mode rwd writes file content synchronously to storage, and the seek places new
            // packets after the bytes already held.
            outputFile = new RandomAccessFile(rootFile, "rwd");
            outputFile.seek(downloadedBytes);
        } catch (Exception e) {
            AppLog.error("X8MediaOriginalDownloadTask", "randomAccessFile failed", e);
            // Without an open file nothing can be written, so the task fails at once.
            failDownload();
            return;
        }
        String url = media.getDownLoadOriginalPath();
        AppLog.debug("aedata___request555", url);
        requestSender.queryFileInfo(url, (result, v) -> {
            if (result.isSuccess() && v != null) {
                short fileID = v.getFileId();
                if (v.getTotalSize() > 0 && downloadedBytes >= v.getTotalSize()) {
                    // A leftover file that already holds the whole size is downloaded again.
                    try {
                        outputFile.setLength(0);
                        downloadedBytes = 0;
                        maxChunkCount = 1;
                    } catch (Exception e) {
                        AppLog.error("X8MediaOriginalDownloadTask", "reset failed", e);
                    }
                }
                // fileInfo is stored before the first request, and from here onData starts
                // accepting packets.
                fileInfo = v;
                AppLog.debug("aedata___request11", "fileID" + fileID + " finished:" + downloadedBytes + " maxOffset:" + chunkSize * maxChunkCount);
                requestSender.requestPacket(fileID, (int) downloadedBytes, chunkSize * maxChunkCount,
                        (CmdResult requestResult, AckResponse response) -> {
                            if (requestResult.isSuccess()) {
                                AppLog.debug("aedata___request22", "==============" + response.getReport());
                                // The stall check starts half a second after the device
                                // acknowledges the first request.
                                handler.sendEmptyMessageDelayed(msgCheckProgress, 500);
                            }
                        });
            } else {
                // A failed query or missing file info ends the task through failDownload.
                failDownload();
            }
        });
    }

    private void failDownload() {
        // Shared failure path, used when the file cannot be opened or file info is not returned:
        // it unregisters, closes and reports onFailure.
        UsbSessionManager.getInstance().removeByteObserver(dataListener);
        media.setDownloading(false);
        closeFile();
        callback.onFailure(media);
    }

    private void closeFile() {
        // Setting the field to null makes a second call do nothing.
        if (outputFile != null) {
            try {
                outputFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputFile = null;
        }
    }

    private boolean advanceChunkIfReached(MediaFileDownloadPacket pack) {
        // The fixed 51300 added to the packet's end makes the window grow once the received data
        // comes within 51300 bytes of the window end.
        int totalReceived = pack.getOffset() + pack.getDataLength() + 51300;
        boolean reached = totalReceived >= chunkSize * maxChunkCount;
        if (reached) maxChunkCount++;
        return reached;
    }

    OriginalMediaDownloadTask(MediaModel media, DownloadCallback callback) {
        this.media = media;
        this.callback = callback;
        // The stop and fail flags are cleared and the observer is registered at once. Frames that
        // arrive before file info is known are dropped in onData.
        media.setStop(false);
        media.setDownloadFail(false);
        media.setDownloading(true);
        UsbSessionManager.getInstance().addByteObserver(dataListener);
        requestSender = new StatusSender();
    }
    
    /**
     * Used by the stall check on stop. The observer is removed and downloading is cleared only
     * when the device acknowledges the cancel, and nothing is sent if file info never arrived.
     */
    void cancelPendingRequests() {
        if (fileInfo != null) {
            AppLog.debug("aedata___stop",fileInfo.getFileId() + "=====");
            requestSender.cancelPacket(fileInfo.getFileId(), (result, v) -> {
                if (result.isSuccess()) {
                    handler.removeMessages(msgCheckProgress);
                    UsbSessionManager.getInstance().removeByteObserver(dataListener);
                    media.setDownloading(false);
                }
            });
        }
    }

    @Override
    public void run() {
        // run only schedules prepareDownload 500 ms later on the handler's thread, so the calling
        // thread returns at once.
        handler.sendEmptyMessageDelayed(msgSendData, 500);
    }
}
