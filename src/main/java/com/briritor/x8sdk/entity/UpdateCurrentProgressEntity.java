/*
 * Mutable bean of five fields with plain getters and setters. None of them checks its input, so
 * progress, status and result hold whatever a caller sets. A new instance reads all zero.
 */
package com.briritor.x8sdk.entity;

/**
 * One device's line in an update status report.
 */
public class UpdateCurrentProgressEntity {
    /**
     * The module and type codes are signed Java bytes, so a code above 127 reads back negative
     * unless it is masked with 0xFF.
     */
    private byte devModule;
    private byte devType;
    private int progress;
    private int status;
    private int result;

    public byte getDevModule() {
        return devModule;
    }

    public void setDevModule(byte devModule) {
        this.devModule = devModule;
    }

    public byte getDevType() {
        return devType;
    }

    public void setDevType(byte devType) {
        this.devType = devType;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
