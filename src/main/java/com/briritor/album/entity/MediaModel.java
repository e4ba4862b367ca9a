/*
 * Holds the state of one album entry as plain fields behind getters and setters, with no logic
 * between them. Identity rests on md5 alone: equals and hashCode compare it, and an entry without
 * one equals only itself. The class is Serializable, so it can travel as an Intent extra, but the
 * running download's Future is transient and is lost on that trip. clone gives a shallow copy, and
 * stopTask cancels whatever task was set through setTaskFutrue.
 */
package com.briritor.album.entity;

import java.io.Serializable;

/**
 * One album entry: a photo or video (local file, or a file on the drone's card with its download
 * state), or a date header row (category) that groups the entries of one day.
 */
public class MediaModel implements Serializable, Cloneable {
    private String name;
    private String fileUrl;
    private String thumFileUrl;
    private String thumName;
    private String fileLocalPath;
    private String thumLocalFilePath;
    private boolean isVideo;
    private int type;
    private int templateType;
    private boolean isCategory;
    private boolean select;
    private boolean collected;
    private long createDate;
    private String formatDate;
    private long fileSize;
    private String videoDuration;
    private String md5;
    private String localFileDir;
    private String localThumFileDir;
    private String downLoadOriginalPath;
    private boolean downLoadOriginalFile;
    private boolean downLoadThum;
    private boolean thumDownloading;
    private boolean downloading;
    private boolean downloadFail;
    private boolean downloadFinish;
    private boolean stop;
    private int progress;
    private int downloadToWhere;
    private String downloadPath;
    private String downloadName;
    /**
     * Transient, so a copy rebuilt by deserialization has this null and stopTask on that copy does
     * nothing; only the instance that was given the Future can cancel the task.
     */
    private transient java.util.concurrent.Future<?> taskFutrue;
    /**
     * Starts as an empty list, so getModels returns null only after setModels(null); setModels
     * stores the caller's list itself, so later changes to that list show here.
     */
    private java.util.List<MediaModel> models = new java.util.ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getThumFileUrl() {
        return thumFileUrl;
    }

    public void setThumFileUrl(String thumFileUrl) {
        this.thumFileUrl = thumFileUrl;
    }

    public String getThumName() {
        return thumName;
    }

    public void setThumName(String thumName) {
        this.thumName = thumName;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public String getThumLocalFilePath() {
        return thumLocalFilePath;
    }

    public void setThumLocalFilePath(String thumLocalFilePath) {
        this.thumLocalFilePath = thumLocalFilePath;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public boolean isCategory() {
        return isCategory;
    }

    public void setCategory(boolean category) {
        isCategory = category;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isCollected() {
        return collected;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getFormatDate() {
        return formatDate;
    }

    public void setFormatDate(String formatDate) {
        this.formatDate = formatDate;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getLocalFileDir() {
        return localFileDir;
    }

    public void setLocalFileDir(String localFileDir) {
        this.localFileDir = localFileDir;
    }

    public String getLocalThumFileDir() {
        return localThumFileDir;
    }

    public void setLocalThumFileDir(String localThumFileDir) {
        this.localThumFileDir = localThumFileDir;
    }

    public String getDownLoadOriginalPath() {
        return downLoadOriginalPath;
    }

    public void setDownLoadOriginalPath(String downLoadOriginalPath) {
        this.downLoadOriginalPath = downLoadOriginalPath;
    }

    public boolean isDownLoadOriginalFile() {
        return downLoadOriginalFile;
    }

    public void setDownLoadOriginalFile(boolean downLoadOriginalFile) {
        this.downLoadOriginalFile = downLoadOriginalFile;
    }

    public boolean isDownLoadThum() {
        return downLoadThum;
    }

    public void setDownLoadThum(boolean downLoadThum) {
        this.downLoadThum = downLoadThum;
    }

    public boolean isThumDownloading() {
        return thumDownloading;
    }

    public void setThumDownloading(boolean thumDownloading) {
        this.thumDownloading = thumDownloading;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloadFail() {
        return downloadFail;
    }

    public void setDownloadFail(boolean downloadFail) {
        this.downloadFail = downloadFail;
    }

    public boolean isDownloadFinish() {
        return downloadFinish;
    }

    public void setDownloadFinish(boolean downloadFinish) {
        this.downloadFinish = downloadFinish;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDownloadToWhere() {
        return downloadToWhere;
    }

    public void setDownloadToWhere(int downloadToWhere) {
        this.downloadToWhere = downloadToWhere;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getDownloadName() {
        return downloadName;
    }

    public void setDownloadName(String downloadName) {
        this.downloadName = downloadName;
    }

    public java.util.concurrent.Future<?> getTaskFutrue() {
        return taskFutrue;
    }

    public void setTaskFutrue(java.util.concurrent.Future<?> taskFutrue) {
        this.taskFutrue = taskFutrue;
    }

    public java.util.List<MediaModel> getModels() {
        return models;
    }

    public void setModels(java.util.List<MediaModel> models) {
        this.models = models;
    }

    /** The original is on this phone. */
    public boolean isDownloaded() {
        // Reads the same field as isDownLoadOriginalFile, so the two getters always agree.
        return downLoadOriginalFile;
    }

    /** Entries of the drone's card are one file each: the same md5 (date and name) is the same entry. */
    @Override
    public boolean equals(Object o) {
        // The same instance is equal even with a null md5, which keeps equals reflexive for
        // entries that have no md5 yet.
        if (this == o) {
            return true;
        }
        // Without an md5 an entry has no key and equals no other object, so List.remove or
        // contains finds only that very instance.
        if (md5 == null || !(o instanceof MediaModel)) {
            return false;
        }
        // Only md5 is compared: a clone or a deserialized copy equals the original even when its
        // flags differ. Example: two objects with the same md5 but progress 10 and 90 are equal.
        return md5.equals(((MediaModel) o).md5);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal md5 strings hash alike, and an entry without md5 gets its identity
        // hash because it equals only itself. Set md5 before the entry goes into a HashSet or
        // becomes a HashMap key, since changing it later changes the hash.
        return md5 == null ? System.identityHashCode(this) : md5.hashCode();
    }

    @Override
    public MediaModel clone() {
        try {
            // Object.clone copies each field as it stands, so the clone shares this entry's models
            // list and Future; cancelling through either one stops the same task.
            return (MediaModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached because the class implements Cloneable; wrapping the exception
            // keeps clone free of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Cancels the download task running for this file, if any. */
    public void stopTask() {
        // Null until setTaskFutrue is called.
        if (taskFutrue != null) {
            // true lets the task's thread be interrupted if the task is already running; this
            // method changes none of the download flags.
            taskFutrue.cancel(true);
        }
    }
}
