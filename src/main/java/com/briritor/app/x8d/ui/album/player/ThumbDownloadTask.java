/*
 * Downloads one thumbnail file from the device over the USB session into the media's thumbnail
 * path. run calls start on the ThumbListener, which either reports success at once when a local
 * file of the expected length exists, or opens a fresh file and queries the remote file info. The
 * info reply sends one request bounded by chunkSize. Packets from the byte observer registered in
 * the constructor are appended in order through onPacket. Success and failure both pass through
 * onStatus, which unregisters the observer, closes the file and reports to the DownloadCallback.
 */
package com.briritor.app.x8d.ui.album.player;

import app.ack.AckResponse;
import app.ack.FileInfo;
import app.ack.MediaFileDownloadPacket;
import app.callback.CmdResult;
import app.control2.StatusSender;
import app.util2.AppLog;

import com.briritor.album.entity.MediaModel;

import download.DownloadCallback;
import download.ThumbListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import media.fragment.TaskStatus;

import usb.session.ByteObserver;
import usb.session.UsbSessionManager;

public class ThumbDownloadTask implements Runnable {

    /**
     * Sent as the limit of every request; unlike the original-file task, this limit never grows.
     */
    private final int chunkSize = 525312;
    /**
     * Holds the output file length after each write. It starts at 0, and every path that downloads
     * recreates the file empty.
     */
    private long downloadedBytes = 0;

    private MediaModel media;
    private StatusSender requester;
    private FileInfo fileInfo;
    RandomAccessFile outputFile;
    private DownloadCallback listener;

    public ThumbDownloadTask(MediaModel media, DownloadCallback listener) {
        this.media = media;
        this.listener = listener;
        media.setThumDownloading(true);
        UsbSessionManager.getInstance().addByteObserver(dataListener);
        requester = new StatusSender();
    }

    private ThumbListener callback = new ThumbListener() {
        @Override
        public void start() {
            startThumbDownload();
        }

        @Override
        public void onStatus(TaskStatus status) {
            switch (status) {
                case Success:
                    UsbSessionManager.getInstance().removeByteObserver(dataListener);
                    closeOutput();
                    media.setDownLoadThum(true);
                    listener.onSuccess(media);
                    break;
                case Fail:
                    UsbSessionManager.getInstance().removeByteObserver(dataListener);
                    closeOutput();
                    listener.onFailure(media);
                    break;
            }
        }

        @Override
        public void onPacket(MediaFileDownloadPacket packet) {
            // Packets are dropped until onThumbFileInfo stores fileInfo. After completion,
            // downloadedBytes equals the size, so later packets are ignored.
            if (outputFile == null || packet == null || media == null) return;
            try {
                if (fileInfo == null) return;
                if (downloadedBytes < fileInfo.getTotalSize() && fileInfo.getTotalSize() > 0) {
                    if (downloadedBytes == packet.getOffset()) {
                        outputFile.write(packet.getData());
                        downloadedBytes = outputFile.length();
                        if (downloadedBytes >= fileInfo.getTotalSize()) {
                            if (fileInfo != null) {
                                // The file is complete: success is reported once the device
                                // answers the stop, whether or not it acknowledges it.
                                requester.cancelPacket(fileInfo.getFileId(), (r, d) -> {
                                    if (r.isSuccess()) {
                                        AppLog.debug("aedata___thum", "stop=============");
                                    }
                                    onStatus(TaskStatus.Success);
                                });
                            }
                        }
                        return;
                    }
                    // offset mismatch: request the data again from the last written position
                    if (fileInfo != null) {
                        // Each out-of-order packet sends its own new request, so a burst of
                        // mismatched packets produces one request per packet.
                        requester.requestPacket(fileInfo.getFileId(), (int) downloadedBytes, chunkSize, ThumbDownloadTask::onRequestAck);
                    }
                }
            } catch (IOException e) {
                // An IOException here, including a write to an output that closeOutput has already
                // closed, ends the task as failed.
                onStatus(TaskStatus.Fail);
                e.printStackTrace();
            }
        }
    };

    private static void onRequestAck(CmdResult r, AckResponse a) {
    }

    // The field stays set, so a packet the link thread is writing meets a closed file, not null.
    private void closeOutput() {
        if (outputFile != null) {
            try {
                outputFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void startThumbDownload() {
        // Without a local path, the download is reported as failed.
        if (media.getThumLocalFilePath() == null) {
            callback.onStatus(TaskStatus.Fail);
            return;
        }
        File rootFile = new File(media.getThumLocalFilePath());
        AppLog.debug("aedata___thum_rootFile", "====" + rootFile.exists() + "___length:" + rootFile.length() + "size:" + media.getFileSize());
        // Compares with the media's file size. An existing file of exactly that length counts as
        // done and is not fetched again; anything else is deleted and recreated empty.
        if (!rootFile.exists() || rootFile.length() != media.getFileSize()) {
            if (rootFile.exists()) {
                rootFile.delete();
            }
            try {
                rootFile.createNewFile();
                outputFile = new RandomAccessFile(rootFile, "rwd");
            } catch (IOException e) {
                callback.onStatus(TaskStatus.Fail);
                e.printStackTrace();
                return;
            }
            if (media.getThumFileUrl() == null) {
                callback.onStatus(TaskStatus.Fail);
                return;
            }
            requester.queryFileInfo(media.getThumFileUrl(), this::onThumbFileInfo);
        } else {
            callback.onStatus(TaskStatus.Success);
        }

    }

    private void onThumbFileInfo(CmdResult r, FileInfo fi) {
        if (r.isSuccess() && fi != null) {
            short fileID = fi.getFileId();
            this.fileInfo = fi;
            // With a freshly created file, downloadedBytes is 0, so the first request starts at
            // offset 0.
            requester.requestPacket(fileID, (int) downloadedBytes, chunkSize, ThumbDownloadTask::onThumbAck);
        }
    }

    // A failed request is answered with no ack.
    private static void onThumbAck(CmdResult r, AckResponse a) {
        if (a != null) {
            AppLog.debug("aedata___thum", "=============Rpt:" + a.getReport());
        }
    }

    private final ByteObserver dataListener = bs -> {
        if (bs == null || bs.length <= 0) return;
        // first byte 5 or 13: media file data packet
        if (bs[0] == 5 || bs[0] == 13) {
            MediaFileDownloadPacket packet = new MediaFileDownloadPacket();
            packet.parse(bs);
            // Before the file info arrives, or for a different file id, a data packet cancels this
            // download and reports it as failed.
            if (fileInfo != null && fileInfo.getFileId() == packet.getFileId()) {
                AppLog.debug("aedata___thum_05", packet.toString());
                callback.onPacket(packet);
            } else {
                cancelRequest();
                callback.onStatus(TaskStatus.Fail);
            }
        }
    };

    /**
     * Used by MediaDownloadQueue.stopCurrent and by the observer on a packet for another file. It
     * does not report to the listener itself.
     */
    void cancelRequest() {
        UsbSessionManager.getInstance().removeByteObserver(dataListener);
        closeOutput();
        if (fileInfo != null) {
            requester.cancelPacket(fileInfo.getFileId(), ThumbDownloadTask::onRemoveAck);
        }
    }

    private static void onRemoveAck(CmdResult r, Object d) {
        if (r.isSuccess()) {
            AppLog.debug("aedata___thum_remove", "stop=============");
        }
    }

    @Override
    public void run() {
        // Runs on the queue's executor thread, so the file check, file creation and info query
        // start there.
        callback.start();
    }

}
