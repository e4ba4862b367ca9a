/*
 * Downloads a media list from a USB-attached device into a local file and parses its fixed-size
 * records into MediaModel entries. load() runs transferTask, which recreates the local files, asks
 * the device to build the list, queries its size and then requests it in 512 KiB windows. Packets
 * arrive through a ByteObserver that the constructor registers with UsbSessionManager, and each is
 * appended only when its offset matches the bytes already written. Success, failure or an empty
 * list goes through onStatus to a Handler, which reports 0, 1 or 2 to the CommandListener after
 * 500 ms. The same handler runs a 3-second watchdog that restarts the load while the list is not
 * ready, and it also requests each next window.
 */
package media.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.briritor.album.entity.MediaModel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.album.Constants;
import app.album.MediaFileFilter;
import app.ack.AckResponse;
import app.ack.BaseResponse;
import app.ack.FileInfo;
import app.ack.MediaFileDownloadPacket;
import app.callback.CmdResult;
import app.control2.StatusSender;
import app.util2.AppLog;
import app.util2.ByteConverter;
import app.util2.FileCacheManager;
import app.util2.FilePathResolver;

import transfer.TransferListener;
import download.ThumbListener;
import io.IoUtils;
import usb.session.ByteObserver;
import usb.session.UsbSessionManager;

public class MediaFileLoader<T extends MediaModel> implements TransferListener {
    private final String xmlFileName = "media.xml";
    /**
     * Device-side path whose file info gives the id and total size of the list to download.
     */
    private final String listPath = "/dev/media/media.list";

    private final String rootDir;
    private final String xmlPath;

    private final String errorLogPath;

    private final String thumbDir;

    private final String localDir;

    private final String tempDir;
    /**
     * Window size of 524288 bytes; every packet request spans at most one window, and window ends
     * are the points where the next request is sent.
     */
    private final int maxPacketSize = 512 * 1024;
    private RandomAccessFile errorFile;
    private final MediaFileFilter typeConfig;
    /**
     * startDownloadTask refuses once retryCount exceeds this, so retryCount values 0 to 3 can
     * start a download and 4 fails.
     */
    private final int maxRetries = 3;
    private final int maxSyncRetries = 4;
    /**
     * Next expected offset, kept equal to the local file length; packets at any other offset are
     * not written.
     */
    private long downloadedBytes;
    private long lastOffset = 0;
    private RandomAccessFile mediaFile;
    private List<MediaModel> models;
    private final ByteObserver packetListener;
    private CommandListener listener;
    private FileInfo currentInfo;
    private StatusSender requester;
    private boolean cancelled = false;

    /**
     * Carries one load from list creation to the final status; start may run again from the
     * watchdog, which resets the local files through prepareFiles.
     */
    private final ThumbListener transferTask = new ThumbListener() {
        @Override
        public void start() {
            // Runs before the list request so the empty target file exists and downloadedBytes is
            // 0 before any packet can be written.
            prepareFiles();
            requester.createFileList((result, object) -> {
                if (result.isSuccess()) {
                    BaseResponse res = (BaseResponse) object;
                    AppLog.info(TAG, "requestCreateFilelist return=>" + res);
                    // Only code 100 marks the list ready, which stops the watchdog from
                    // restarting; other codes still go on to query and download.
                    if (res.getCode() == 100) {
                        listReady = true;
                    }
                    requestNextDownload();
                } else {
                    cancelTransfer();
                    onStatus(TaskStatus.Fail);
                }
            });
        }

        private void requestNextDownload() {
            requester.queryFileInfo(listPath, (result, fileInfo) -> onDownloadRequest(result, fileInfo));
        }

        private void onDownloadRequest(CmdResult result, FileInfo fileInfo) {
            AppLog.info(TAG, "requestDownloadMediaFile= " + fileInfo);
            if (result.isSuccess() && fileInfo != null) {
                AppLog.info(TAG, "requestDownloadMediaFile: " + fileInfo);
                // A list of size 0 is reported as NoData rather than Fail.
                if (fileInfo.getTotalSize() > 0) {
                    currentInfo = fileInfo;
                    startPacketLoad(currentInfo);
                } else {
                    cancelTransfer();
                    onStatus(TaskStatus.NoData);
                }
            } else {
                cancelTransfer();
                onStatus(TaskStatus.Fail);
            }
        }

        private void ignoreAck(CmdResult result, AckResponse ack) {
        }

        void startPacketLoad(FileInfo fileInfo) {
            startDownloadTask(fileInfo);
        }

        @Override
        public void onPacket(MediaFileDownloadPacket pack) {
            // Packets arriving before prepareFiles has opened the file are dropped without
            // requesting them again.
            if (mediaFile == null || pack == null) {
                AppLog.debug(TAG, "null RandomAccessFile");
                return;
            }
            try {
                if (currentInfo == null) {
                    return;
                }
                AppLog.debug(TAG, pack.toString());
                // Ignores packets once the expected size is reached, and ignores all packets when
                // the reported size is not positive.
                if (downloadedBytes < currentInfo.getTotalSize() && currentInfo.getTotalSize()>0) {
                    // Example: with 4096 bytes written, a packet at offset 4096 is appended, while
                    // one at offset 8192 goes to the re-request branch.
                    if (downloadedBytes == pack.getOffset()) {
                        mediaFile.write(pack.getData());
                        // Reading the length back works because prepareFiles recreated the file
                        // empty and this is the only write to it.
                        downloadedBytes = mediaFile.length();
                        if (downloadedBytes >= currentInfo.getTotalSize()) {
                            cancelTransfer();
                            onStatus(TaskStatus.Success);
                        } else if (downloadedBytes % maxPacketSize == 0) {
                            // The device stops at the end of each 512 KiB window, so the next
                            // window is requested through the handler.
                            handler.sendEmptyMessage(4);
                        }
                    } else if (currentInfo != null) {
                        // Re-requests from the last good offset to the end of the current window;
                        // with 600000 bytes written, 600000 / 524288 = 1, so the request covers
                        // 600000 to 1048576.
                        requester.requestPacket(currentInfo.getFileId(), (int) downloadedBytes, (int) (downloadedBytes / maxPacketSize + 1) * maxPacketSize, (result, ack) -> ignoreAck(result, ack));
                    }
                }
            } catch (IOException e) {
                AppLog.debug(TAG, "onProgress IOException:" + e.getMessage());
                cancelTransfer();
                onStatus(TaskStatus.Fail);
            }

        }

        @Override
        public void onStatus(TaskStatus status) {
            // Each outcome is posted to the handler 500 ms later as message 0 (fail), 1 (models
            // parsed) or 2 (no data). A pending watchdog is dropped, so it cannot restart a finished
            // load.
            handler.removeMessages(3);
            // The error log is closed on every outcome, though nothing in the loader writes to it.
            IoUtils.closeQuietly(errorFile);
            switch (status) {
                case Fail:
                    closeFile();
                    handler.sendEmptyMessageDelayed(0, 500);
                    break;
                case Success:
                    closeFile();
                    // A parse that failed has already reported Fail.
                    if (!parseOnlineData()) {
                        break;
                    }
                    // A list that parsed but held no video or image records is reported like
                    // NoData.
                    if (models.isEmpty()) {
                        handler.sendEmptyMessageDelayed(2, 500);
                        break;
                    }
                    handler.sendEmptyMessageDelayed(1, 500);
                    break;
                case NoData:
                    handler.sendEmptyMessageDelayed(2, 500);
                    break;
            }
        }


    };

    /**
     * Resets the download counter, then deletes and recreates the error log and the list file so
     * each attempt writes from offset 0.
     */
    private void prepareFiles() {
        downloadedBytes = 0;
        File rootDirectory = new File(rootDir);
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }

        File x8halog = new File(errorLogPath);
        if (x8halog.exists()) {
            x8halog.delete();
        }
        try {
            IoUtils.closeQuietly(errorFile);
            if (x8halog.createNewFile()) {
                errorFile = new RandomAccessFile(x8halog, "rwd");
            }
        } catch (IOException e) {
            AppLog.error(TAG, "createRootFile randomAccessErrorFile exception", e);
        }
        File mediaRootFile = new File(xmlPath);
        if (mediaRootFile.exists()) {
            mediaRootFile.delete();
        }
        try {
            if (mediaRootFile.createNewFile()) {
                // Closes a file left open by an earlier attempt before the new handle replaces it.
                closeFile();
                mediaFile = new RandomAccessFile(mediaRootFile, "rwd");
            }
        } catch (IOException e) {
            // Without a writable target file the download cannot proceed, so the request is
            // cancelled and Fail reported.
            cancelTransfer();
            transferTask.onStatus(TaskStatus.Fail);
            AppLog.error(TAG, "createRootFile randomAccessFile exception", e);
        }
    }

    private boolean fileExists(String root, String name) {
        return new File(root, name).exists();
    }

    private static void logSendData(CmdResult cmdResult, Object res) {
        AppLog.info(TAG, "=requestSendFileData " + cmdResult.success);
    }

    /**
     * Callback of the first window request; a failed send ends the load as Fail.
     */
    private void onSendDataResult(CmdResult result, AckResponse ack) {
        if (ack != null) {
            AppLog.debug(TAG, "requestSendFileData =>" + ack);
        }
        if (!result.success) {
            cancelTransfer();
            transferTask.onStatus(TaskStatus.Fail);
        }
    }

    private static void onStopResult(CmdResult result, Object resp) {
        if (result.isSuccess()) {
            AppLog.debug(TAG, "stop=============");
        }
    }

    private static void ignoreResult(CmdResult result, Object resp) {
    }

    private static final String TAG = "X8MediaFileLoad";

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    listener.onLoadResult(0);
                    break;
                case 1:
                    listener.onLoadResult(1);
                    // The observer is removed here on a parsed result; the failure paths remove it
                    // through cancelTransfer.
                    UsbSessionManager.getInstance().removeByteObserver(packetListener);
                    break;
                case 2:
                    listener.onLoadResult(2);
                    break;
                case 3:
                    // Restarts only while the device has not answered list creation with code 100;
                    // each restart counts toward maxRetries.
                    if (!listReady) {
                        stopRequest();
                        retryCount++;
                        transferTask.start();
                    }
                    break;
                case 4:
                    // Uses downloadedBytes as it stands when the message runs, not when it was
                    // posted.
                    requestNextPacket(downloadedBytes);
                    break;
            }
        }
    };

    /**
     * Set once code 100 is seen; nothing in the loader clears it again.
     */
    private boolean listReady;
    private int retryCount;

    /**
     * Fixes all local paths under the media root and starts listening for USB data straight away,
     * before load is called.
     */
    MediaFileLoader(CommandListener listener, List<MediaModel> models) {
        rootDir = FilePathResolver.getMediaRootDir().getPath();

        xmlPath = rootDir + "/" + xmlFileName;
        errorLogPath = rootDir + "/x8h_error.log";

        thumbDir = Constants.THUMB_DIR;

        localDir = FilePathResolver.getLocalMediaPath();

        tempDir = rootDir + "/temp";

        typeConfig = MediaFileFilter.getInstance();

        this.listener = listener;
        this.models = models;

        this.packetListener = new ByteObserver() {
            @Override
            public void onBytes(byte[] data) {
                if (data != null && data.length > 0) {
                    byte cmdId = data[0];
                    // Only messages whose first byte is 0x05 or 0x0D are parsed as download
                    // packets; the rest are ignored.
                    if (cmdId == 0x05 || cmdId == 0x0D) {
                        MediaFileDownloadPacket packet = new MediaFileDownloadPacket();
                        packet.parse(data);
                        // A packet for a file other than the current one, or one arriving before
                        // the size query answers, cancels the transfer.
                        if (currentInfo != null && currentInfo.getFileId() == packet.getFileId()) {
                            AppLog.debug(TAG, packet.toString());
                            transferTask.onPacket(packet);
                        } else {
                            cancelTransfer();
                        }
                    }
                }
            }
        };

        this.requester = new StatusSender();
        UsbSessionManager.getInstance().addByteObserver(packetListener);
    }


    /** Returns false once a parse failure has been reported as Fail, true otherwise. */
    private boolean parseOnlineData() {

        // File.delete removes only an empty directory, so existing thumbnails survive and the
        // directory is recreated when it did go.
        File thumbDir = new File(this.thumbDir);
        thumbDir.delete();
        if (!thumbDir.exists()) {
            thumbDir.mkdirs();
        }
        File localDefaultDir = new File(localDir);
        if (!localDefaultDir.exists()) {
            localDefaultDir.mkdirs();
        }

        File tempDir = new File(this.tempDir);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        File xmlFile = new File(xmlPath);
        // A missing list file keeps the previous models and counts as success.
        if (!xmlFile.exists()) {
            return true;
        }

        try {
            models.clear();
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US);
            String filename = "";
            String requestUrl = "";
            String downloadOriginFile = "";
            List<MediaModel> panorModels = new ArrayList<>();
            byte[] data = ByteConverter.readFile(xmlFile);
            // 每条记录 100 字节：路径(64)、日期(20)、文件大小(偏移 84)、类型(偏移 98)
            int itemCount = data.length / 100;
            boolean addPanorModels = false;
            for (int i = 0; i < itemCount; i++) {
                MediaModel item = new MediaModel();
                item.setLocalFileDir(localDir);
                item.setLocalThumFileDir(this.thumbDir);
                requestUrl = new String(data, i * 100, 64, StandardCharsets.UTF_8).trim();
                String[] parts = requestUrl.split("/");
                // The file name is the last path segment and also feeds the md5, name and local
                // paths.
                filename = parts[parts.length - 1];
                item.setFileUrl(requestUrl);

                // Slashes and hyphens become dots so every separator style fits the dotted
                // pattern; an unparsable date throws and fails the whole parse.
                String dateStr = new String(data, i * 100 + 64, 20, StandardCharsets.UTF_8).trim().replaceAll("[/-]", ".");
                item.setFormatDate(dateStr);
                AppLog.info(TAG, "parseOnlineData dateStr: " + dateStr);
                Date date;
                if (TextUtils.isEmpty(dateStr)) {
                    date = new Date();
                } else {
                    date = fmt.parse(dateStr);
                }
                item.setCreateDate(date.getTime());

                // The md5 field holds the creation time in milliseconds followed by the file name.
                item.setMd5(date.getTime() + filename);
                long fileSize = ByteConverter.toLong(data, i * 100 + 84, true);
                int _type = data[i * 100 + 98];
                item.setType(_type);
                item.setFileSize(fileSize);
                // 由文件名、文件大小、日期和类型拼接，其哈希值作为本地文件名前缀
                String type = String.format(Locale.US, "%s-%020d-%s-%020d", filename, fileSize, dateStr, _type);
                int hashCode = type.hashCode();
                item.setName(hashCode + filename);
                // Video records get a JPG thumbnail name, a THM thumbnail URL and an LRV path as
                // the original to download.
                if (typeConfig.isVideoFileStrict(filename)) {
                    item.setVideo(true);
                    String thumName = filename.replace(typeConfig.MP4_EXT, typeConfig.JPG_EXT);
                    String thumUrl = requestUrl.replace(typeConfig.MP4_EXT, typeConfig.THM_EXT);

                    item.setFileUrl(requestUrl);
                    item.setThumFileUrl(thumUrl);
                    item.setThumName(thumName);

                    downloadOriginFile = requestUrl.replace(typeConfig.MP4_EXT, typeConfig.LRV_EXT);
                    item.setDownLoadOriginalPath(downloadOriginFile);
                    item.setThumLocalFilePath(this.thumbDir + "/" + hashCode + thumName);
                    item.setFileLocalPath(localDir + "/" + hashCode + filename);
                    // The original counts as downloaded when the hash-prefixed file already exists
                    // in the local directory.
                    item.setDownLoadOriginalFile(fileExists(localDir, hashCode + filename));
                    boolean downLoadThum = FileCacheManager.getInstance().isThumbDownloaded(this.thumbDir, hashCode + filename.replace(typeConfig.MP4_EXT, typeConfig.JPG_EXT), fileSize);
                    item.setDownLoadThum(downLoadThum);
                } else if (typeConfig.isImageFile(filename)) {
                    item.setVideo(false);
                    item.setFileUrl(requestUrl);
                    String thumName = "";
                    String thumUrl = "";
                    // JPG records use their own URL as the original; other images have their DNG
                    // extension swapped, so the original to download is the JPG beside it.
                    if (requestUrl.endsWith(typeConfig.JPG_EXT)) {
                        thumName = requestUrl.replace(typeConfig.JPG_EXT, typeConfig.JPGTHM_EXT);
                        thumUrl = requestUrl;
                    } else {
                        thumName = requestUrl.replace(typeConfig.DNG_EXT, typeConfig.JPGTHM_EXT);
                        requestUrl = requestUrl.replace(typeConfig.DNG_EXT, typeConfig.JPG_EXT);
                        thumUrl = requestUrl;
                    }
                    item.setThumFileUrl(thumName);
                    item.setThumName(filename);
                    item.setDownLoadOriginalPath(thumUrl);
                    item.setThumLocalFilePath(this.thumbDir + "/" + hashCode + filename);
                    item.setFileLocalPath(localDir + "/" + hashCode + filename);
                    item.setDownLoadOriginalFile(fileExists(localDir, hashCode + filename));
                    item.setDownLoadThum(FileCacheManager.getInstance().isThumbDownloaded(this.thumbDir, hashCode + filename, fileSize));
                } else {
                    // Records that are neither video nor image are skipped and do not break an
                    // open panorama run.
                    continue;
                }

                models.remove(item);

                // Example: records A, P1, P2, B where P marks PANORAMA give models A and B, and A
                // holds P1 and P2 as its sub-models.
                if (!requestUrl.contains("PANORAMA")) {
                    // A run that opens the list has no model before it and is dropped.
                    if (addPanorModels && !models.isEmpty()) {
                        List<MediaModel> temp = new ArrayList<>();
                        temp.addAll(panorModels);
                        models.get(models.size() - 1).setModels(temp);
                    }
                    panorModels.clear();
                    this.models.add(item);
                    addPanorModels = false;
                } else {
                    panorModels.add(item);
                    addPanorModels = true;
                    // A run at the very end has no later record to close it, so it is attached on
                    // its last record.
                    if (i == itemCount - 1 && !models.isEmpty()) {
                        List<MediaModel> temp = new ArrayList<>();
                        temp.addAll(panorModels);
                        models.get(models.size() - 1).setModels(temp);
                    }
                }

            }
        } catch (Exception e) {
            AppLog.error(TAG, "parseOnlineData exception=>", e);
            cancelTransfer();
            transferTask.onStatus(TaskStatus.Fail);
            return false;
        }
        return true;
    }

    /**
     * Stops listening for packets first, so nothing more is written once the device is told to
     * stop sending.
     */
    private void cancelTransfer() {
        UsbSessionManager.getInstance().removeByteObserver(packetListener);
        if (currentInfo != null) {
            requester.cancelPacket(currentInfo.getFileId(), (result, res) -> onStopResult(result, res));
        }
    }

    private void requestNextPacket(long offset) {
        // Nothing is requested once the offset has reached the total size.
        if(currentInfo.getTotalSize()-offset<=0){
            return;
        }
        AppLog.debug(TAG, "reqNextPacket=>" + currentInfo.getFileId() + "____" + offset);
        requester.requestPacket(currentInfo.getFileId(), (int) offset, (int) offset + maxPacketSize, (result, res) -> logSendData(result, res));
    }

    private void startDownloadTask(FileInfo fileInfo) {
        // Once retryCount passes maxRetries (3), no further download is started and no watchdog is
        // armed, so the restarts stop and Fail is reported.
        if (retryCount > maxRetries || fileInfo == null) {
            cancelTransfer();
            transferTask.onStatus(TaskStatus.Fail);
            return;
        }
        // Arms the 3-second watchdog before the request; onStatus removes it when the load ends.
        handler.sendEmptyMessageDelayed(3, 3 * 1000);
        AppLog.debug(TAG, "startDownloadTask=>" + fileInfo + ",maxSize=" + maxPacketSize);
        // The first request covers bytes 0 to 524288; later windows follow from onPacket.
        requester.requestPacket(fileInfo.getFileId(), 0, maxPacketSize, (result, res) -> onSendDataResult(result, res));
    }



    private void closeFile() {
        IoUtils.closeQuietly(mediaFile);
    }

    /**
     * Unlike cancelTransfer, this keeps the packet observer registered, so a watchdog restart can
     * still receive data.
     */
    void stopRequest() {
        if (requester != null && currentInfo != null) {
            requester.cancelPacket(currentInfo.getFileId(), (result, res) -> ignoreResult(result, res));
        }
    }

    @Override
    public void load() {
        // Entry point from TransferListener; results come back through listener.onLoadResult.
        transferTask.start();
    }
}
