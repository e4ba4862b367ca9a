/*
 * Downloads one thumbnail file from the device over the USB session into the media's local
 * thumbnail path. run calls the transferListener's onReset. That either accepts an existing file
 * of the expected size, or creates an empty one, queries file info and requests one chunk from the
 * current offset. Data frames from the session go through onDataReceived to onResult, which
 * appends packets at the current offset. The task ends through setCallback, which unregisters the
 * observer, closes the file and reports success or failure to the callback.
 */
package com.briritor.app.x8p.ui.album.download;

import app.ack.AckResponse;
import app.ack.FileInfo;
import app.ack.MediaFileDownloadPacket;
import app.callback.CmdResult;
import app.control2.StatusSender;
import app.util2.AppLog;
import media.fragment.TaskStatus;

import com.briritor.album.entity.MediaModel;

import download.DownloadCallback;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import usb.session.ByteObserver;
import usb.session.UsbSessionManager;

/**
 * Download thumbnail preview image.
 */
public class ThumbDownloadTask implements Runnable {
    private MediaModel media;
    private DownloadCallback callback;
    private ByteObserver dataListener;
    RandomAccessFile outputFile;
    private FileInfo fileInfo;
    private final int chunkSize = 1024 * 513;
    /**
     * Bytes already written. It is read back from the file length after each write and is the only
     * offset at which a packet is written.
     */
    private long downloadedBytes = 0;

    @Override
    public void run() {
        // The whole preparation runs on the thread that calls run.
        transferListener.onReset();
    }

    private StatusSender requestSender;

    public ThumbDownloadTask(MediaModel media, DownloadCallback callback) {
        this.dataListener = (data) -> onDataReceived(data);
        this.media = media;
        this.callback = callback;
        this.media.setThumDownloading(true);
        // The observer is registered before file info is known, so a data frame that arrives
        // earlier is treated as foreign in onDataReceived and fails the task.
        UsbSessionManager.getInstance().addByteObserver(dataListener);
        requestSender = new StatusSender();
    }

    /**
     * Prepare local thumbnail file for download.
     * Reuse existing file if size matches.
     */
    private void prepareThumbFile() {
        // With no local path the download is reported as failed.
        if (media.getThumLocalFilePath() == null) {
            transferListener.setCallback(TaskStatus.Fail);
            return;
        }
        File rootFile = new File(media.getThumLocalFilePath());
        AppLog.debug("aedata___thum_rootFile","====" + rootFile.exists() + "___length:" + rootFile.length() + "size:" + media.getFileSize());
        // A file whose length equals the media's file size is taken as already downloaded and
        // reported as success without contacting the device.
        if (rootFile.exists() && rootFile.length() == media.getFileSize()) {
            transferListener.setCallback(TaskStatus.Success);
        } else {
            // Any other leftover is deleted, so a thumbnail restarts from offset 0 instead of
            // resuming.
            if (rootFile.exists()) rootFile.delete();
            try {
                rootFile.createNewFile();
                outputFile = new RandomAccessFile(rootFile, "rwd");
            } catch (IOException e) {
                transferListener.setCallback(TaskStatus.Fail);
                e.printStackTrace();
                return;
            }
            if (media.getThumFileUrl() == null) {
                transferListener.setCallback(TaskStatus.Fail);
                return;
            }
            requestSender.queryFileInfo(media.getThumFileUrl(), (result, fileInfo) -> onThumbFileInfoReceived(result, fileInfo));
        }
    }

    /**
     * Callback: thumbnail file info received.
     */
    private void onThumbFileInfoReceived(CmdResult result, FileInfo v) {
        // On success fileInfo is stored before the request, so frames for this id are accepted
        // from here. The first request starts at downloadedBytes, 0 for a fresh file, and spans
        // chunkSize bytes.
        if (result.isSuccess() && v != null) {
            short fileID = v.getFileId();
            fileInfo = v;
            requestSender.requestPacket(fileID, (int) downloadedBytes, chunkSize,
                    (requestResult, response) -> onThumbAckReceived(requestResult,response));
        }
    }

    /**
     * Handle raw byte response.
     * If packet is partial file data, trigger parsing.
     */
    private void onDataReceived(byte[] data) {
        if (data == null || data.length <= 0) return;
        if (data[0] == 5 || data[0] == 13) {
            MediaFileDownloadPacket mediaFileDownloadResp = new MediaFileDownloadPacket();
            mediaFileDownloadResp.parse(data);
            // A data frame for another file id, or one arriving before file info, stops this task.
            // It removes the observer, asks the device to stop and reports the failure.
            if (fileInfo == null || fileInfo.getFileId() != mediaFileDownloadResp.getFileId()) {
                stopThumbDownload();
                transferListener.setCallback(TaskStatus.Fail);
            } else {
                AppLog.debug("aedata___thum_05", mediaFileDownloadResp.toString());
                transferListener.onResult(mediaFileDownloadResp);
            }
        }
    }

    // The field stays set, so a packet the link thread is writing meets a closed file, not null.
    private void closeOutputFile() {
        if (outputFile == null) return;
        try {
            outputFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void stopThumbDownload() {
        // Called by the manager's stopDownload and on a foreign frame. The observer is removed
        // first, so no further frames reach onResult.
        UsbSessionManager.getInstance().removeByteObserver(dataListener);
        closeOutputFile();
        if (fileInfo != null) {
            requestSender.cancelPacket(fileInfo.getFileId(), (result, v) -> {
                if (result.isSuccess()) {
                    AppLog.debug("aedata___thum_remove", "stop=============");
                }
            });
        }
    }

    private static void onThumbAckReceived(CmdResult result, AckResponse v) {
        AppLog.debug("aedata___thum","=============Rpt:" + v.getReport());
    }

    private app.callback2.ResultCallback transferListener = new app.callback2.ResultCallback() {

        @Override
        public void onReset() {
            prepareThumbFile();
        }

        @Override
        public void onResult(MediaFileDownloadPacket packet) {
            // These guards, with the next two, also reject packets for a completed or zero-size
            // file, so frames after completion are ignored.
            if (outputFile == null || packet == null || media == null) return;
            try {
                if (fileInfo == null) return;
                if (downloadedBytes >= fileInfo.getTotalSize() || fileInfo.getTotalSize() <= 0) return;
                // Only a packet that starts exactly at the current offset is written. Any other
                // packet triggers a new request for one chunk from downloadedBytes.
                if (downloadedBytes == packet.getOffset()) {
                    outputFile.write(packet.getData());
                    downloadedBytes = outputFile.length();
                    if (downloadedBytes >= fileInfo.getTotalSize() && fileInfo != null) {
                        // The file is complete: success is reported once the device answers the
                        // stop, whether or not it acknowledges it.
                        requestSender.cancelPacket(fileInfo.getFileId(), (result, v) -> {
                            if (result.isSuccess()) {
                                AppLog.debug("aedata___thum", "stop=============");
                            }
                            setCallback(TaskStatus.Success);
                        });
                    }
                } else {
                    if (fileInfo != null) {
                        requestSender.requestPacket(fileInfo.getFileId(), (int) downloadedBytes,
                                chunkSize,
                                (result, v) ->  onChunkAck(result, v));
                    }
                }
            } catch (IOException e) {
                // A write or length failure ends the task as failed.
                setCallback(TaskStatus.Fail);
                e.printStackTrace();
            }
        }

        private static void onChunkAck(CmdResult result, AckResponse v) {

        }

        @Override
        public void setCallback(TaskStatus mCallback) {
            switch (mCallback) {
                case Success:
                    // Both outcomes unregister and close before reporting, and success also marks
                    // the thumbnail as downloaded.
                    UsbSessionManager.getInstance().removeByteObserver(dataListener);
                    closeOutputFile();
                    media.setDownLoadThum(true);
                    callback.onSuccess(media);
                    break;
                case Fail:
                    UsbSessionManager.getInstance().removeByteObserver(dataListener);
                    closeOutputFile();
                    callback.onFailure(media);
                    break;
            }
        }

    };
}
