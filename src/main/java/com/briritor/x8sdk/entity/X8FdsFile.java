/*
 * Abstract base for an upload entry that implements FdsFile. It stores its own item and section
 * positions with concrete accessors. It declares protected fields for the remote URL, upload
 * state, suffixes and object name, but leaves their accessors abstract. Subclasses implement those
 * accessors along with the file, zip, playback, task-future and flight-data methods, and stopTask.
 */
package com.briritor.x8sdk.entity;

import app.upload.UploadState;
import app.upload.TaskRunnable;
import app.upload.FdsFile;

import java.io.File;
import java.util.concurrent.Future;

public abstract class X8FdsFile implements FdsFile {

    /**
     * Both indices default to 0 until set, and nothing here checks their range.
     */
    private int itemPostion;
    private int sectionPostion;

    public int getItemPostion() {
        return itemPostion;
    }

    public int getSectionPostion() {
        return sectionPostion;
    }

    public void setItemPostion(int itemPostion) {
        this.itemPostion = itemPostion;
    }

    public void setSectionPostion(int sectionPostion) {
        this.sectionPostion = sectionPostion;
    }

    @Override
    public abstract String getFileSuffix();

    public abstract void setFileSuffix(String suffix);

    @Override
    public abstract String[] getNeedZipFileBySuffix();

    /**
     * Initialized to a non-null value, so a subclass getter can return it before any URL has been
     * assigned.
     */
    protected String filefdsUrl = "";

    /**
     * Each new entry starts as UploadState.IDLE and keeps that value until a subclass's setState
     * replaces it.
     */
    protected UploadState state = UploadState.IDLE;

    @Override
    public abstract File getFile();

    @Override
    public abstract TaskRunnable getRunable();

    @Override
    public abstract void setRunable(TaskRunnable r);

    @Override
    public abstract Future getTaskFutrue();

    @Override
    public abstract void setZipFile(File zipfile);

    @Override
    public abstract void setTaskFutrue(Future f);

    @Override
    public abstract File getZipFile();

    @Override
    public abstract void resetFile(File file);

    @Override
    public abstract void resetPlaybackFile(File file);

    @Override
    public abstract File getPlaybackFile();

    @Override
    public abstract String getFileFdsUrl();

    @Override
    public abstract void setFileFdsUrl(String url);

    public abstract void stopTask();//终止任务

    public abstract String getFileSuffixCollect();

    public abstract void setFileSuffixCollect(String suffixCollect);

    public abstract String getObjectName();

    public abstract void setObjectName(String objectName);
    @Override
    public abstract UploadState getState();

    @Override
    public abstract void setState(UploadState state);

    @Override
    public abstract int getFlightDuration();

    @Override
    public abstract String getFlightMileage();

    protected String fileSuffix = "";
    protected String fileSuffixCollect = "";

    /**
     * Unlike the suffix fields, objectName has no initializer, so it stays null until a subclass
     * assigns it.
     */
    protected String objectName;

}
