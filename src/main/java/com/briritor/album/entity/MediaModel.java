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

    @Override
    public MediaModel clone() {
        try {
            return (MediaModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
