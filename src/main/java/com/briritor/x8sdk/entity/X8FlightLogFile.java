package com.briritor.x8sdk.entity;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.upload.TaskRunnable;
import config.AppConfig;

/**
 * One recorded flight: its folder (file, fileName) under the flight-log root and the playback
 * file in it that the list shows and the playback screen replays. Collect state "0" marks a log
 * the user kept (its playback file name holds the collect flag), "1" any other.
 */
public class X8FlightLogFile extends X8FdsFile {

    private static final Pattern DATE_TIME = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})-(\\d{2})-(\\d{2})-(\\d{2})");

    private File file;
    private String fileName;
    private File playbackFile;
    private File zipFile;
    private TaskRunnable runnable;
    private Future taskFuture;
    private int flightDuration;
    private String flightMileage = "-1";
    private String fileLogCollectState = "1";

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Takes the playback file; its name gives the collect state. synced marks the log as already
     * synchronised (after a successful sync). Returns whether the file was accepted as a
     * playback file: it exists and holds data.
     */
    public boolean setPlaybackFile(File playbackFile, boolean synced) {
        this.playbackFile = playbackFile;
        fileLogCollectState = playbackFile.getName().contains(AppConfig.getInstance().collectFlag) ? "0" : "1";
        if (synced) {
            state = app.upload.UploadState.SUCCESS;
        }
        return playbackFile.isFile() && playbackFile.length() > 0;
    }

    public String getFileLogCollectState() {
        return fileLogCollectState;
    }

    public void setFileLogCollectState(String state) {
        this.fileLogCollectState = state;
    }

    public boolean isFileLogCollect() {
        return "0".equals(fileLogCollectState);
    }

    /** The flight's start as the playback file name gives it, "yyyy-MM-dd HH:mm:ss". */
    public String getNameShow() {
        if (playbackFile == null) {
            return fileName;
        }
        Matcher m = DATE_TIME.matcher(playbackFile.getName());
        if (m.find()) {
            return m.group(1) + " " + m.group(2) + ":" + m.group(3) + ":" + m.group(4);
        }
        return playbackFile.getName();
    }

    /** The playback file's size in KB or MB. */
    public String getShowLen() {
        long len = playbackFile == null ? 0 : playbackFile.length();
        if (len >= 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", len / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.2fKB", len / 1024f);
    }

    public void setFlightDuration(int flightDuration) {
        this.flightDuration = flightDuration;
    }

    @Override
    public int getFlightDuration() {
        return flightDuration;
    }

    public void setFlightMileage(String flightMileage) {
        this.flightMileage = flightMileage;
    }

    @Override
    public String getFlightMileage() {
        return flightMileage;
    }

    @Override
    public String getFileSuffix() {
        return fileSuffix;
    }

    @Override
    public void setFileSuffix(String suffix) {
        this.fileSuffix = suffix;
    }

    /** Every file of the flight's folder goes into its upload zip. */
    @Override
    public String[] getNeedZipFileBySuffix() {
        return new String[]{fileSuffix};
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public TaskRunnable getRunable() {
        return runnable;
    }

    @Override
    public void setRunable(TaskRunnable r) {
        this.runnable = r;
    }

    @Override
    public Future getTaskFutrue() {
        return taskFuture;
    }

    @Override
    public void setZipFile(File zipfile) {
        this.zipFile = zipfile;
    }

    @Override
    public void setTaskFutrue(Future f) {
        this.taskFuture = f;
    }

    @Override
    public File getZipFile() {
        return zipFile;
    }

    @Override
    public void resetFile(File file) {
        this.file = file;
    }

    @Override
    public void resetPlaybackFile(File file) {
        this.playbackFile = file;
    }

    @Override
    public File getPlaybackFile() {
        return playbackFile;
    }

    @Override
    public String getFileFdsUrl() {
        return filefdsUrl;
    }

    @Override
    public void setFileFdsUrl(String url) {
        this.filefdsUrl = url;
    }

    @Override
    public void stopTask() {
        if (taskFuture != null) {
            taskFuture.cancel(true);
        }
    }

    @Override
    public String getFileSuffixCollect() {
        return fileSuffixCollect;
    }

    @Override
    public void setFileSuffixCollect(String suffixCollect) {
        this.fileSuffixCollect = suffixCollect;
    }

    @Override
    public String getObjectName() {
        return objectName;
    }

    @Override
    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    @Override
    public app.upload.UploadState getState() {
        return state;
    }

    @Override
    public void setState(app.upload.UploadState state) {
        this.state = state;
    }
}
