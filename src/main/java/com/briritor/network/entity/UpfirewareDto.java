/*
 * A plain serializable bean for one firmware entry, with a getter and setter per field; being
 * Serializable lets a list of them travel in an Intent extra or Bundle. DownFwService reads
 * fileUrl, fileSize and fileEncode for the download, uses sysName in its progress notices and
 * writes downResult once an entry is done.
 */
package com.briritor.network.entity;

import java.io.Serializable;

/**
 * One firmware entry of the server's firmware list. forceSign: "0" newer is optional, "1" any other
 * version must be replaced, "2" newer is forced. downResult is set by the download: "0" done, "1"
 * failed.
 */
public class UpfirewareDto implements Serializable {
    private int type;
    private int model;
    /**
     * Shown in each progress notice and in the failure log line.
     */
    private String sysName;
    private String version;
    private int logicVersion;
    private int startVersion;
    private int endVersion;
    private String forceSign;
    private String updateContent;
    private String fileUrl;
    /**
     * Handed to DownloadManager as the expected byte count: 0 skips the size check and, when the
     * server sends no length, also leaves progress without a total.
     */
    private long fileSize;
    /**
     * Compared case-insensitively with the computed sum; null or empty skips the check.
     */
    private String fileEncode;
    /**
     * Stays null for an entry the run never finished, such as one stopped by StopDown.
     */
    private String downResult;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getLogicVersion() {
        return logicVersion;
    }

    public void setLogicVersion(int logicVersion) {
        this.logicVersion = logicVersion;
    }

    public int getStartVersion() {
        return startVersion;
    }

    public void setStartVersion(int startVersion) {
        this.startVersion = startVersion;
    }

    public int getEndVersion() {
        return endVersion;
    }

    public void setEndVersion(int endVersion) {
        this.endVersion = endVersion;
    }

    public String getForceSign() {
        return forceSign;
    }

    public void setForceSign(String forceSign) {
        this.forceSign = forceSign;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * MD5 of the file, lower-case hex.
     */
    public String getFileEncode() {
        return fileEncode;
    }

    public void setFileEncode(String fileEncode) {
        this.fileEncode = fileEncode;
    }

    public String getDownResult() {
        return downResult;
    }

    public void setDownResult(String downResult) {
        this.downResult = downResult;
    }
}
