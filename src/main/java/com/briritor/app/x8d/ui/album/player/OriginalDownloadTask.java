/*
 * Downloads one original media file from the device over the USB session and saves it to the
 * phone. run schedules startDownload on the handler, which opens or resumes a local file named by
 * the hash of the file URL, queries the file info and requests data up to a limit of packetIndex
 * times 16384 bytes. Packets reach onData through the byte observer registered in the constructor.
 * Each in-order packet is appended, reported as progress and may raise the limit, while a handler
 * timer asks again when no packet has been accepted for a second. On completion the file is moved
 * into the gallery, and success is reported after the device answers a stop request.
 */
package com.briritor.app.x8d.ui.album.player;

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
import app.util2.FilePathResolver;
import app.util2.FileUtils;
import app.util2.MediaStoreSaver;

import com.briritor.album.entity.MediaModel;

import download.DownloadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import usb.session.ByteObserver;
import usb.session.UsbSessionManager;

public class OriginalDownloadTask implements Runnable {

    private MediaModel media;
    private StatusSender requester;
    private DownloadCallback callback;
    private RandomAccessFile outputFile = null;
    /**
     * Window counter: the device is asked for data up to packetIndex * packetSize bytes, so the
     * limit grows in 16384-byte steps.
     */
    private int packetIndex = 1;

    private FileInfo fileInfo;
    /**
     * Set to the local file length after each write, so it is both the resume point and the offset
     * the next accepted packet must carry.
     */
    private volatile long downloadedBytes = 0L;

    private final int packetSize = 16384;
    private final int stopMessage = 4;
    private final int startMessage = 5;

    /**
     * The observer is registered here, so packets can reach onData before fileInfo is known;
     * onData drops them until onFileInfo sets it.
     */
    OriginalDownloadTask(MediaModel media, DownloadCallback listener) {
        this.media = media;
        callback = listener;
        media.setStop(false);
        media.setDownloadFail(false);
        media.setDownloading(true);
        UsbSessionManager.getInstance().addByteObserver(dataListener);
        requester = new StatusSender();
    }

    private final MediaFileDownloadPacket packet = new MediaFileDownloadPacket();
    private final ByteObserver dataListener = this::onData;

    // The observer and the stall check take turns on the last packet and the window count.
    private synchronized void onData(byte[] bs) {
        if (bs == null || bs.length <= 0) return;

        // first byte 5 or 13: media file data packet
        if (bs[0] == 5 || bs[0] == 13) {
            if (fileInfo == null) return;

            packet.parse(bs);

            if (fileInfo.getFileId() == packet.getFileId() && downloadedBytes < fileInfo.getTotalSize()) {
                if (fileInfo.getTotalSize() <= 0) return;
                // Out-of-order or repeated packets are dropped without resetting the stall timer,
                // so one second without an in-order packet makes the handler ask again from
                // downloadedBytes.
                if (downloadedBytes != packet.getOffset()) {
                    return;
                }
                AppLog.debug("aedata___request666__", "fileName:----" + media.getName() + ",getOffSet:" + packet.getOffset() + ",finished:" + downloadedBytes + ",fileSize:" + fileInfo.getTotalSize());
                // Each accepted packet pushes the stall check one second further out.
                this.handler.removeMessages(stopMessage);
                this.handler.sendEmptyMessageDelayed(stopMessage, 1000);

                // Progress is reported before the write, so it gives the bytes held before this
                // packet.
                callback.onProgress(media, downloadedBytes, fileInfo.getTotalSize());
                try {
                    outputFile.write(packet.getData());
                    downloadedBytes = outputFile.length();
                } catch (Exception e) {
                    AppLog.debug("aedata___Exception", "=====" + e.toString());
                    e.printStackTrace();
                }

                // Completion path: the timer and observer are removed first, so no later packet or
                // stall check acts on the closed file; then saveToGallery moves the file.
                if (downloadedBytes >= fileInfo.getTotalSize()) {
                    this.handler.removeMessages(stopMessage);
                    UsbSessionManager.getInstance().removeByteObserver(this.dataListener);
                    media.setDownloading(false);
                    closeFile();

                    media.setDownloadFinish(true);
                    media.setDownloading(false);
                    media.setDownLoadOriginalFile(true);
                    saveToGallery(media);

                    AppLog.debug("aedata___stop333", "=====");

                    if (fileInfo != null) {
                        // onSuccess is reported once the device answers the stop, whether or
                        // not it confirms it.
                        requester.cancelPacket(fileInfo.getFileId(), this::onStopComplete);
                    }
                } else {
                    // A stop set on the media flag takes effect at the next in-order packet.
                    // onStop is reported only if the device confirms the cancel.
                    if (media.isStop()) {
                        this.handler.removeMessages(stopMessage);
                        UsbSessionManager.getInstance().removeByteObserver(this.dataListener);
                        media.setDownloading(false);
                        closeFile();

                        AppLog.debug("aedata___stop444", "=====");

                        if (fileInfo != null) {
                            AppLog.debug("aedata___stop_isStop", fileInfo.getFileId() + "=====");
                            requester.cancelPacket(fileInfo.getFileId(), this::onStopStopped);
                        }
                        return;
                    }
                    media.setDownloading(true);
                    media.setDownloadFail(false);
                }

                // Also runs after completion, but requestNextChunk returns at once because the
                // media is already marked finished.
                if (shouldAdvanceWindow(packet)) {
                    requestNextChunk();
                }
            }
        }
    }

    private void onStopComplete(CmdResult r, Object d) {
        // Success is reported whatever the cancel result; a failed result only skips the log line.
        if (r.isSuccess()) {
            AppLog.debug("aedata___stop_isComplete", fileInfo.getFileId() + "=====");
        }
        callback.onSuccess(media);
    }

    private void onStopStopped(CmdResult r, Object d) {
        if (r.isSuccess()) {
            callback.onStop(media);
        }
    }

    // once the received data nears the requested limit, the limit is raised by one packet size
    private boolean shouldAdvanceWindow(MediaFileDownloadPacket packet) {
        int nextOffset = packet.getOffset() + packet.getDataLength();
        // Example: with packetIndex 4 the limit is 65536. A packet at offset 10000 carrying 4236
        // bytes gives 14236 + 51300 = 65536, which reaches the limit, so packetIndex becomes 5 and
        // the next limit is 81920. The counter moves only when true is returned, so the caller
        // must then send the new limit.
        boolean shouldSend = nextOffset + 51300 >= packetSize * packetIndex;
        if (shouldSend) packetIndex++;
        return shouldSend;
    }

    @Override
    public void run() {
        // Only schedules the real start half a second later. The executor thread returns at once,
        // and startDownload and the stall checks run on the handler's looper.
        handler.sendEmptyMessageDelayed(startMessage, 500);
    }

    private void onFileInfo(CmdResult r, FileInfo info) {
        if (r.isSuccess() && info != null) {
            short fileID = info.getFileId();
            // startDownload has already opened the file and moved to its end. setLength(0) also
            // moves the file pointer back to 0, so the next write starts the file over with the
            // window reset.
            if (info.getTotalSize() > 0 && downloadedBytes >= info.getTotalSize()) {
                // A leftover file that already holds the whole size is downloaded again.
                try {
                    outputFile.setLength(0);
                    downloadedBytes = 0;
                    packetIndex = 1;
                } catch (Exception e) {
                    AppLog.error("X8MediaOriginalDownloadTask", "reset failed", e);
                }
            }
            this.fileInfo = info;
            AppLog.debug("aedata___request11", "fileID" + fileID + " finished:" + downloadedBytes + " maxOffset:" + packetIndex * packetSize);
            // The first request covers data from the resume point up to the current limit, for
            // example up to 49152 after resuming from 40000 bytes.
            requester.requestPacket(fileID, (int) downloadedBytes, packetIndex * packetSize, this::onPacketAck);
        } else {
            failDownload();
        }
    }

    private void onPacketAck(CmdResult r, AckResponse a) {
        if (r.isSuccess()) {
            AppLog.debug("aedata___request22", "==============" + a.getReport());
            // Starts the stall-check loop. From here the handler fires stopMessage about every
            // second until completion, a stop or a confirmed cancel removes it.
            handler.sendEmptyMessageDelayed(stopMessage, 500);
        }
    }

    private static void onRequestSent(CmdResult r, AckResponse a) {
        if (a != null) {
            AppLog.debug("aedata___requestSendFileData7777", a.getReport() + "=====");
        } else {
            AppLog.debug("aedata___request999", "ackMediaFileRequestSend is null");
        }
        if (r.isSuccess()) {
            AppLog.debug("aedata___request444R", String.valueOf(a));
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stall check: a stop flag ends the download here without waiting for a packet.
            // Otherwise the handler asks again and re-arms itself.
            if (msg.what == stopMessage) {
                if (media.isStop()) {
                    AppLog.debug("aedata___stop555", "=====");
                    cancelRequest();
                    closeFile();
                    callback.onStop(media);
                    return;
                }
                AppLog.debug("aedata___request888", "finished:" + downloadedBytes);
                sendNextPacket();
                handler.sendEmptyMessageDelayed(stopMessage, 1000);
            } else if (msg.what == startMessage) {
                startDownload();
            }
        }
    };

    private void startDownload() {
        // The temporary name is the decimal hash of the file URL, so the same URL maps to the same
        // local file, and an interrupted download resumes from it.
        String videoName = String.valueOf(media.getFileUrl().hashCode());
        String loacPath = FilePathResolver.getDownloadDir();
        media.setDownloadName(videoName);
        media.setDownloadPath(loacPath);
        File originFile = new File(loacPath, videoName);
        if (originFile.exists()) {
            downloadedBytes = originFile.length();
            // Resume example: 40000 bytes on disk give packetIndex 40000 / 16384 + 1 = 3, which is
            // a limit of 49152.
            packetIndex = (int) (downloadedBytes / packetSize) + 1;
        } else {
            try {
                originFile.createNewFile();
            } catch (IOException e) {
                AppLog.error("X8MediaOriginalDownloadTask", "createNewFile failed:" + originFile.getName(), e);
            }
        }
        try {
            // In rwd mode each content write goes to storage synchronously. Seeking to the
            // existing length makes new packets append.
            outputFile = new RandomAccessFile(originFile, "rwd");
            outputFile.seek(downloadedBytes);
        } catch (Exception e) {
            AppLog.error("X8MediaOriginalDownloadTask", "randomAccessFile failed", e);
            // A file that cannot be opened ends the download as a failure before any request is
            // sent.
            failDownload();
            return;
        }

        String downLoadOriginalPath = media.getDownLoadOriginalPath();
        AppLog.debug("aedata___request555", downLoadOriginalPath);
        requester.queryFileInfo(downLoadOriginalPath, this::onFileInfo);
    }

    private void failDownload() {
        UsbSessionManager.getInstance().removeByteObserver(dataListener);
        media.setDownloading(false);
        closeFile();
        callback.onFailure(media);
    }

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

    private void requestNextChunk() {
        // Only the new limit is sent, with no ack awaited; the device keeps sending from where it
        // is.
        if (media.isDownloadFinish()) return;
        int maxOffset = packetIndex * packetSize;
        AppLog.debug("aedata___request777", "finished:" + downloadedBytes + "maxOffset:" + maxOffset + "fileID\uff1a" + fileInfo.getFileId());
        requester.sendMaxOffset(fileInfo.getFileId(), maxOffset, null);
    }

    private synchronized void sendNextPacket() {
        AppLog.debug("aedata___sendNextPacket", media.isDownloadFinish() + "======");
        // Decides from the last packet parsed by onData. Near the window edge it raises the limit;
        // otherwise it asks again for data from downloadedBytes up to the current limit.
        if (media.isDownloadFinish()) return;

        if (shouldAdvanceWindow(packet)) {
            requestNextChunk();
        } else {
            int maxOffset = packetIndex * packetSize;
            requester.requestPacket(fileInfo.getFileId(), (int) downloadedBytes, maxOffset, OriginalDownloadTask::onRequestSent);
            AppLog.debug("aedata___request777R", "finished:" + downloadedBytes + " maxOffset:" + maxOffset + "fileID\uff1a" + fileInfo.getFileId());
        }
    }

    void cancelRequest() {
        if (fileInfo != null) {
            AppLog.debug("aedata___stop", fileInfo.getFileId() + "=====");
            // Teardown happens only in onStopAck, and only if the device confirms the cancel.
            requester.cancelPacket(fileInfo.getFileId(), this::onStopAck);
        }
    }

    private void onStopAck(CmdResult r, Object d) {
        if (r.isSuccess()) {
            handler.removeMessages(stopMessage);
            UsbSessionManager.getInstance().removeByteObserver(dataListener);
            media.setDownloading(false);
        }
    }

    private void saveToGallery(MediaModel media) {
        String filename = media.getName();
        int dlToWhere = media.getDownloadToWhere();
        File temp = new File(media.getDownloadPath(), media.getDownloadName());
        // Download target 2 copies the file under the media name into the SD card directory and
        // deletes the temporary file. Other targets go to the local media folder.
        if (dlToWhere == 2) {
            try {
                File dest = new File(FilePathResolver.sdCardDir, filename);
                AppLog.info("media", "sdcard createNewFile  : ");
                FileUtils.copyFile(temp, dest);
                media.setFileLocalPath(dest.getAbsolutePath());
                temp.delete();
            } catch (IOException e) {
                AppLog.debug("media", "rename exception: " + e.getMessage());
            }

            return;
        }
        // Before Android 10 the file is renamed into the local directory and announced with a
        // media scan broadcast. From Android 10 on it is inserted through MediaStoreSaver and then
        // also renamed into the local directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File desFile = new File(media.getLocalFileDir(), filename);
            boolean renamed = temp.renameTo(desFile);
            AppLog.info("media", "media download finish rename result : " + renamed);
            media.setFileLocalPath(desFile.getAbsolutePath());
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scannerIntent.setData(Uri.fromFile(desFile));
            AppContextHolder.getContext().sendBroadcast(scannerIntent);
        } else {
            if (media.isVideo()) {
                try {
                    FileInputStream fis = new FileInputStream(temp);
                    MediaStoreSaver.getInstance().saveVideo(AppContextHolder.getContext(), fis, media.getName());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Images are decoded to a bitmap for saving and recycled afterwards. decodeFile
                // returns null for data it cannot decode.
                Bitmap bm = BitmapFactory.decodeFile(temp.getAbsolutePath());
                try {
                    MediaStoreSaver.getInstance().saveImage(AppContextHolder.getContext(), bm, media.getName());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bm != null) bm.recycle();
            }
            File desFile = new File(media.getLocalFileDir(), filename);
            temp.renameTo(desFile);
            media.setFileLocalPath(desFile.getAbsolutePath());
        }
    }

}
