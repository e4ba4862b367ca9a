/*
 * Fetches the camera's media list file over a USB session into a local file. It then parses the
 * file's fixed 100-byte records into the shared MediaModel list and reports 0 for failure, 1 for a
 * non-empty list or 2 for no media through listener.onStatus. A run starts at onReset: local files
 * are recreated, the device is asked to build the list and for its size and id, and the first
 * window of bytes is requested. Packets arrive through packetListener, onResult appends them in
 * offset order and posts message 4 at each window boundary, and a three-second timeout posts
 * message 3 to start over. All steps share receivedBytes, fileInfo and mediaFile, and every
 * outcome is reported through setCallback, which signals the handler after 500 ms.
 */
package app.x8media.album;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import app.ack.AckResponse;
import app.ack.BaseResponse;
import app.ack.FileInfo;
import app.ack.MediaFileDownloadPacket;
import app.album.Constants;
import app.album.MediaFileFilter;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.StatusSender;
import app.util2.AppLog;
import app.util2.ByteConverter;
import app.util2.FileCacheManager;
import app.util2.FilePathResolver;

import com.briritor.album.entity.MediaModel;
import com.briritor.host.HostLogBack;

import app.transfer.TransferListener;
import io.IoUtils;
import media.fragment.TaskStatus;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import usb.session.ByteObserver;
import usb.session.UsbSessionManager;

public class MediaFileLoader<T extends MediaModel> implements TransferListener {
    /**
     * 固定的本地文件保存名称
     */
    private String mediaFileName = "media.xml";

    /**
     * Receives 0, 1 or 2 from handleMessage.
     */
    private MediaLoadListener listener;
    /**
     * Owned by the caller and refilled in place by parseMediaList, so the caller's reference sees
     * the new items.
     */
    private List<MediaModel> mediaList;
    /**
     * Open between prepareFiles and closeWriter; onResult drops packets while it is null.
     */
    private RandomAccessFile mediaFile;
    /**
     * Recreated empty by prepareFiles and closed in setCallback.
     */
    private RandomAccessFile logFile;

    /**
     * 文件基本信息：总大小、文件ID
     */
    private FileInfo fileInfo;
    /**
     * Bytes written to mediaFile so far, read back as the file length; also the offset the next
     * accepted packet must carry.
     */
    private long receivedBytes;
    private long requestedBytes;

    /**
     * Device-side path of the list file whose size and id queryFileInfo returns.
     */
    private final String remoteListPath = "/dev/media/media.list";
    //根目录
    private String baseDir = FilePathResolver.getBaseDir().getPath();
    /**
     * Local copy of the list, deleted and recreated on every run.
     */
    private final String mediaListPath = baseDir + "/" + mediaFileName;

    private final String errorLogPath = baseDir + "/x8h_error.log";

    /**
     * 缩略图文件保存目录
     */
    private final String thumbDir = Constants.THUMB_DIR;

    /**
     * 媒体原文件保存目录
     */
    private final String localDir = FilePathResolver.getLocalDir();
    /**
     * 临时文件目录
     */
    private final String tempDir = baseDir + "/temp";

    /**
     * 每包请求的字节数
     */
    private final int packetSize = 0x80000 + 0x400;

    private MediaFileFilter fileNameRule = MediaFileFilter.getInstance();
    private StatusSender statusSender;

    private ByteObserver packetListener;

    /**
     * Set when createFileList replies with code 100; while true, the retry timeout does nothing.
     */
    private boolean isListReady;
    /**
     * Counts timeouts; requestFileData reports Fail once it passes retryLimit, so the fourth
     * timeout ends the load.
     */
    private int retryCount;
    private final int retryLimit = 3;
    private final int requestLimit = 4;

    private boolean isStopped = false;

    /**
     * onReset starts a transfer, onResult consumes its packets and setCallback ends it;
     * requestFileInfo is a plain helper, not an override.
     */
    private app.callback2.ResultCallback listCallback = new app.callback2.ResultCallback() {
        public void requestFileInfo(FileInfo fileInfo) {
            requestFileData(fileInfo);
        }

        @Override
        public void onResult(MediaFileDownloadPacket packetData) {
            // A packet is dropped if no list file is open or the packet is null.
            RandomAccessFile raf = mediaFile;
            if (raf == null || packetData == null) {
                AppLog.debug("aedata__mediaData_xml", "null RandomAccessFile");
                return;
            }
            try {
                if (fileInfo == null) {
                    return;
                }
                AppLog.debug("aedata__mediaData_xml", packetData.toString());
                // Packets are written only while bytes remain and the total is positive; anything
                // after completion is ignored.
                if (receivedBytes < fileInfo.getTotalSize() && fileInfo.getTotalSize() > 0) { // 文件没有传输完成
                    // Only a packet starting exactly at receivedBytes is appended, so the file
                    // grows with no gaps or repeats.
                    if (receivedBytes == packetData.getOffset()) {
                        raf.write(packetData.getData());
                        // Taken from the file length rather than summing packet sizes, so it
                        // always matches what was written.
                        receivedBytes = raf.length();
                        // On completion the device is told to stop sending before the list is
                        // parsed.
                        if (receivedBytes >= fileInfo.getTotalSize()) { // 已经传输完成
                            cancelRequest();
                            setCallback(TaskStatus.Success);
                        } else if (receivedBytes % packetSize == 0) {
                            // The device stops at the end of each window, so the next window is
                            // requested through the handler.
                            handler.sendEmptyMessage(4);
                        }
                    } else {// 偏移不一致 重新请求
                        // A packet at the wrong offset triggers a request from receivedBytes to
                        // the end of its window: with windows of 525312 bytes (0x80000 + 0x400),
                        // receivedBytes 100000 gives a request for 100000 to 525312.
                        if (fileInfo != null) {
                            statusSender.requestPacket(fileInfo.getFileId(), (int) receivedBytes, (int) (receivedBytes / packetSize + 1) * packetSize,
                                    (result, response) -> {
                                    });
                        }
                    }
                }
            } catch (IOException e) {
                // A write failure stops the transfer and reports Fail.
                cancelRequest();
                setCallback(TaskStatus.Fail);
                HostLogBack.getInstance().writeLog("Brianholt=================IOException:" + e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void setCallback(TaskStatus status) {
            // Removing message 3 stops a pending timeout from restarting a run that has already
            // ended.
            handler.removeMessages(3);
            IoUtils.closeQuietly(logFile);
            switch (status) {
                case Success:
                    closeWriter();
                    // When parsing fails, parseMediaList has already reported Fail, so nothing
                    // more is sent here.
                    if (!parseMediaList()) {
                        break;
                    }
                    // An empty parsed list gives status 2, otherwise status 1.
                    if (mediaList.size() < 1) {
                        handler.sendEmptyMessageDelayed(2, 500);
                    } else {
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case NoData:
                    handler.sendEmptyMessageDelayed(2, 500);
                    break;
                case Fail:
                    // The partly written list file is closed before status 0 is sent.
                    closeWriter();
                    handler.sendEmptyMessageDelayed(0, 500);
                    break;
                default:
                    break;
            }
        }

        // Recreates the local files, then asks the device to build its list. isListReady is set
        // only for reply code 100. The list file is queried for any successful reply. If
        // createFileList itself fails, Fail is reported.
        @Override
        public void onReset() {
            // Also sets receivedBytes back to zero before any packet of the new run can be
            // counted.
            prepareFiles();
            statusSender.createFileList((result, response) -> {
                if (result.isSuccess()) {
                    BaseResponse baseResponse = (BaseResponse) response;
                    AppLog.info("createfilelist", "return=>" + baseResponse);
                    if (baseResponse.getCode() == 100) {
                        isListReady = true;
                    }
                    statusSender.queryFileInfo(remoteListPath, (ResultCallback<FileInfo>) (result2, response2) -> {
                        if (result2.isSuccess() && response2 != null) {
                            FileInfo fileInfo = response2;
                            // A list of zero bytes is reported as NoData rather than Fail.
                            if (fileInfo.getTotalSize() > 0) {
                                // Stored before requesting because packetListener accepts only
                                // packets with this file id.
                                MediaFileLoader.this.fileInfo = fileInfo;
                                requestFileInfo(fileInfo);
                            } else {
                                cancelRequest();
                                setCallback(TaskStatus.NoData);
                            }
                        } else {
                            cancelRequest();
                            setCallback(TaskStatus.Fail);
                        }
                    });
                } else {
                    cancelRequest();
                    setCallback(TaskStatus.Fail);
                }
            });
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    listener.onStatus(0);
                    break;
                case 1:
                    listener.onStatus(1);
                    UsbSessionManager.getInstance().removeByteObserver(packetListener);
                    break;
                case 2:
                    listener.onStatus(2);
                    break;
                case 3: {
                    // A timeout after the device reported the list ready is ignored.
                    if (isListReady) break;
                    // Cancels only the device transfer and leaves packetListener registered for
                    // the retry that onReset starts.
                    cancelFileRequest();
                    retryCount++;
                    listCallback.onReset();
                    break;
                }
                case 4: {
                    // Requests the window that starts at the current byte count.
                    requestNextPacket(receivedBytes);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Registers packetListener with the USB session at once; nothing is requested until onReset
     * runs.
     */
    MediaFileLoader(MediaLoadListener listener, List<MediaModel> mediaModelList) {
        this.listener = listener;
        this.mediaList = mediaModelList;
        statusSender = new StatusSender();
        this.packetListener = new ByteObserver() {
            @Override
            public void onBytes(byte[] bytes) {
                if (bytes == null || bytes.length <= 0)
                    return;
                byte type = bytes[0];
                // Only frames whose first byte is 5 or 13 are parsed as file packets; any other
                // frame is ignored.
                if (type == 5 || type == 13) {
                    MediaFileDownloadPacket model = new MediaFileDownloadPacket();
                    model.parse(bytes);
                    // A packet carrying another file id cancels the current request, which also
                    // removes this observer.
                    if (fileInfo != null && fileInfo.getFileId() == model.getFileId()) {
                        AppLog.debug("aedata__load", model.toString());
                        listCallback.onResult(model);
                    } else {
                        cancelRequest();
                    }
                }
            }
        };
        UsbSessionManager.getInstance().addByteObserver(packetListener);
    }

    /**
     * Starts each run from zero bytes with freshly created, empty log and list files; if the list
     * file cannot be created, the run is reported as Fail.
     */
    private void prepareFiles() {
        receivedBytes = 0;
        File baseDirFile = new File(this.baseDir);
        if (!baseDirFile.exists()) {
            baseDirFile.mkdirs();
        }
        File logFileP = new File(this.errorLogPath);
        if (logFileP.exists())
            logFileP.delete();
        try {
            if (this.logFile != null)
                this.logFile.close();
            if (logFileP.createNewFile())
                this.logFile = new RandomAccessFile(logFileP, "rwd");
        } catch (IOException e) {
            e.printStackTrace();
        }

        File mediaP = new File(this.mediaListPath);
        if (mediaP.exists())
            mediaP.delete();
        try {
            if (mediaP.createNewFile()) {
                closeWriter();
                // In rwd mode each write to the file's content reaches storage synchronously.
                this.mediaFile = new RandomAccessFile(mediaP, "rwd");
            }
        } catch (IOException e) {
            cancelRequest();
            listCallback.setCallback(TaskStatus.Fail);
            e.printStackTrace();
        }
    }

    /**
     * Used to mark originals whose hash-prefixed local copy already exists in localDir.
     */
    private boolean fileExists(String localDir, String filePathName) {
        File file = new File(localDir, filePathName);
        return file.exists();
    }

    /**
     * Record layout per 100 bytes: name (64 bytes, UTF-8), date text (20 bytes), size at byte 84,
     * and type flag at byte 98. A trailing partial record is ignored: 250 bytes gives 2 records.
     * Returns false once a parse failure has been reported as Fail, true otherwise.
     */
    private boolean parseMediaList() {
        File thumDirFile = new File(this.thumbDir);
        // File.delete removes a directory only when it is empty, so existing thumbnails stay;
        // mkdirs then makes sure the directory exists.
        thumDirFile.delete();
        if (!thumDirFile.exists()) {
            thumDirFile.mkdirs();
        }
        File localDirFile = new File(this.localDir);
        if (!localDirFile.exists()) {
            localDirFile.mkdirs();
        }
        File tempDirFile = new File(this.tempDir);
        if (!tempDirFile.exists()) {
            tempDirFile.mkdirs();
        }
        // If the list file is missing, the shared list is left untouched and true is returned.
        File mediaP = new File(this.mediaListPath);
        if (mediaP.exists()) {
            try {
                // Cleared before parsing, so a failure partway leaves only the records read up to
                // that point.
                mediaList.clear();
                SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US);
                boolean panoramaGroupMode = false;
                List<MediaModel> group = new ArrayList<>();
                byte[] mediaBytes = ByteConverter.readFileBytes(mediaP);
                // 每条记录占100字节
                int mediaCount = mediaBytes.length / 100;
                for (int i = 0; i < mediaCount; i++) {
                    MediaModel model = new MediaModel();
                    model.setLocalFileDir(localDir);
                    model.setLocalThumFileDir(thumbDir);
                    int offset = i * 100;
                    //文件名称和相对路径设置
                    String nameP = new String(mediaBytes, offset, 64, StandardCharsets.UTF_8).trim();
                    String[] dirs = nameP.split("/");
                    String fileNamePure = dirs[dirs.length - 1];
                    model.setFileUrl(nameP);

                    //时间设置
                    offset += 64;
                    String date = new String(mediaBytes, offset, 20, StandardCharsets.UTF_8).trim();
                    // '/' and '-' in the date become '.' to fit the yyyy.MM.dd HH:mm:ss pattern; a
                    // date that still fails to parse aborts the whole list.
                    date = date.replaceAll("[/-]", ".");
                    AppLog.info("X8MediaFileLoad", "parseOnlineData dateStr: " + date);
                    Date dateValue = df.parse(date);
                    model.setFormatDate(date);
                    model.setCreateDate(dateValue.getTime());
                    // The md5 field holds the creation time in milliseconds followed by the bare
                    // name, not a digest.
                    String md5Str = dateValue.getTime() + fileNamePure;
                    model.setMd5(md5Str);

                    //文件大小设置
                    offset += 20;
                    // Size starts at byte 84 of the record; the flag byte sits 14 bytes later, at
                    // byte 98.
                    long size = ByteConverter.readLong(mediaBytes, offset, true);
                    byte flagByte = mediaBytes[offset + 14];
                    // Name, size, date and flag are joined into one string whose hashCode prefixes
                    // the local file names: if that hashCode is -123, a.jpg is stored locally as
                    // -123a.jpg.
                    String fileHashCode = String.format(Locale.US, "%s-%020d-%s-%020d", fileNamePure, size, date, (int) flagByte);
                    String localFileName2 = fileHashCode.hashCode() + fileNamePure;
                    model.setType(flagByte);
                    model.setFileSize(size);
                    model.setName(localFileName2);
                    boolean isPanoramaGroup;
                    // For videos the name's MP4 extension becomes THM for the device thumbnail,
                    // JPG for the local thumbnail name and LRV for the download path.
                    if (fileNameRule.isVideoFileStrict(fileNamePure)) {
                        model.setVideo(true);
                        String thumFileName = fileNamePure.replace(fileNameRule.MP4_EXT, fileNameRule.JPG_EXT);
                        String thumFilePath = nameP.replace(fileNameRule.MP4_EXT, fileNameRule.THM_EXT);
                        String origFilePath = nameP;
                        model.setFileUrl(nameP);
                        model.setThumFileUrl(thumFilePath);
                        model.setThumName(thumFileName);
                        model.setDownLoadOriginalPath(origFilePath.replace(fileNameRule.MP4_EXT, fileNameRule.LRV_EXT));
                        model.setThumLocalFilePath(thumbDir + "/" + fileHashCode.hashCode() + thumFileName);
                        model.setFileLocalPath(localDir + "/" + fileHashCode.hashCode() + fileNamePure);
                        model.setDownLoadOriginalFile(fileExists(localDir, fileHashCode.hashCode() + fileNamePure));
                        model.setDownLoadThum(FileCacheManager.getInstance().isThumbDownloaded(thumbDir, fileHashCode.hashCode() + fileNamePure.replace(fileNameRule.MP4_EXT, fileNameRule.JPG_EXT), size));
                    } else if (fileNameRule.isImageFile(fileNamePure)) {
                        model.setVideo(false);
                        model.setFileUrl(nameP);
                        String thumFilePath;
                        String oriFilePath;
                        // A JPG is its own download and takes the JPGTHM extension for its
                        // thumbnail; any other image has its DNG extension swapped for JPGTHM for
                        // the thumbnail and for JPG for the download.
                        if (nameP.endsWith(fileNameRule.JPG_EXT)) {
                            thumFilePath = nameP.replace(fileNameRule.JPG_EXT, fileNameRule.JPGTHM_EXT);
                            oriFilePath = nameP;
                        } else {
                            thumFilePath = nameP.replace(fileNameRule.DNG_EXT, fileNameRule.JPGTHM_EXT);
                            oriFilePath = nameP.replace(fileNameRule.DNG_EXT, fileNameRule.JPG_EXT);
                        }

                        model.setThumFileUrl(thumFilePath);

                        model.setThumName(fileNamePure);
                        model.setDownLoadOriginalPath(oriFilePath);
                        model.setThumLocalFilePath(thumbDir + "/" + fileHashCode.hashCode() + fileNamePure);
                        model.setFileLocalPath(localDir + "/" + fileHashCode.hashCode() + fileNamePure);
                        model.setDownLoadOriginalFile(fileExists(localDir, fileHashCode.hashCode() + fileNamePure));
                        model.setDownLoadThum(FileCacheManager.getInstance().isThumbDownloaded(thumbDir, fileHashCode.hashCode() + fileNamePure, size));
                    } else {
                        // Records that are neither video nor image are skipped.
                        continue;
                    }

                    mediaList.remove(model);
                    // Consecutive records with PANORAMA in their path are held back in group; at
                    // the next other record, or at the last record, a copy of the group is
                    // attached to the newest item already in the list. Records A, P1, P2, B give
                    // the list [A, B] with A holding [P1, P2]; a run at the start, while the list
                    // is empty, is dropped.
                    isPanoramaGroup = nameP.contains("PANORAMA");
                    if (isPanoramaGroup) {
                        panoramaGroupMode = true;
                        group.add(model);

                        if (i == mediaCount - 1 && !mediaList.isEmpty()) {
                            List<MediaModel> items = new ArrayList<>(group);
                            MediaModel representative = mediaList.get(mediaList.size() - 1);
                            representative.setModels(items);
                        }
                    } else {
                        if (panoramaGroupMode && !mediaList.isEmpty()) {
                            List<MediaModel> items = new ArrayList<>(group);
                            MediaModel representative = mediaList.get(mediaList.size() - 1);
                            representative.setModels(items);
                        }
                        panoramaGroupMode = false;
                        group.clear();
                        mediaList.add(model);
                    }
                }
            } catch (Exception e) {
                // Any exception in any record abandons the parse, stops the transfer and reports
                // Fail.
                cancelRequest();
                listCallback.setCallback(TaskStatus.Fail);
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Removes packetListener from the USB session and, when a file is known, asks the device to
     * stop sending it.
     */
    private void cancelRequest() {
        UsbSessionManager.getInstance().removeByteObserver(packetListener);
        if (fileInfo != null) {
            statusSender.cancelPacket(fileInfo.getFileId(), (result, response) -> {
                if (result.isSuccess()) {
                    AppLog.debug("aedata___thum_remove", "stop=============");
                }
            });
        }
    }

    /**
     * Close errors are printed, not thrown, and the field keeps the closed file.
     */
    private void closeWriter() {
        if (mediaFile != null) {
            try {
                mediaFile.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                if (mediaFile != null) {
                    try {
                        mediaFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Arms the 3-second retry timeout before requesting the first window from offset 0. onResult
     * requests each next window through message 4, and re-requests after a packet out of order.
     */
    private void requestFileData(FileInfo fileInfo) {
        // Once retryCount is past retryLimit, the load is reported as Fail instead of being
        // retried.
        if (retryCount > retryLimit) {
            cancelRequest();
            listCallback.setCallback(TaskStatus.Fail);
            return;
        }
        if (fileInfo != null) {//mediaxml是循环请求的
            // setCallback removes this message when the run ends; if it fires first, handleMessage
            // restarts the run unless the list is ready.
            handler.sendEmptyMessageDelayed(3, 3000);
            AppLog.debug("aedata", "22_requestSendFileData=>" + fileInfo);
            // The first window covers offsets 0 to 525312.
            statusSender.requestPacket(fileInfo.getFileId(), 0, packetSize, (ResultCallback<AckResponse>) this::onPacketResult);
        }
    }

    /**
     * Only the request's result is acted on: a failed request stops the transfer and reports Fail,
     * while the response is just logged.
     */
    private void onPacketResult(CmdResult result, AckResponse response) {
        if (response != null) {
            AppLog.debug("aedata_44", "Result:" + result.success + "=>" + response);
        }
        if (!result.success) {
            cancelRequest();
            listCallback.setCallback(TaskStatus.Fail);
        }
    }

    private void requestNextPacket(long offset) {
        // Nothing is requested once the offset reaches the total size. Each window ends one window
        // size past its start, so from 525312 the request runs to 1050624.
        long remainLength = fileInfo.getTotalSize() - offset;
        if (remainLength <= 0)
            return;
        AppLog.debug("aedata___reqNextPacket", "======" + (int) fileInfo.getFileId() + "____" + offset);
        statusSender.requestPacket(fileInfo.getFileId(), (int) offset, (int) offset + packetSize, (result, response) -> {
            if (result.isSuccess()) {
                AppLog.debug("aedata___ar1002Data", "==============");
            }
        });
    }

    /**
     * 取消文件数据请求
     */
    void cancelFileRequest() {
        if (statusSender != null && fileInfo != null) {
            statusSender.cancelPacket(fileInfo.getFileId(), (result, response) -> {
            });
        }
    }

    @Override
    public void stop() {
        // Recreates the local files and starts a new list request from the beginning.
        listCallback.onReset();
    }
}
