/*
 * Serializable holder for one insurance record: its id, serial, status, contact email, linked
 * drone serial, used and remaining counts, and two long time values. Each field has a plain getter
 * and setter with no checks, and toString prints all nine fields.
 */
package com.briritor.libperson.entity;

import java.io.Serializable;

public class InsuranceInfo implements Serializable {
    /**
     * Kept as text rather than a number, like retainedCount, so callers must parse it before doing
     * arithmetic.
     */
    private String activeCount;//保险使用次数
    /**
     * A long that reads 0 until it is set.
     */
    private long activeTime;
    private String droneSn;//关联飞机的sn
    private String email;//邮箱
    private int id;//保险id
    private String insuranceSn;//保险设备号
    private String status;//保险状态
    private String retainedCount;//保险未使用次数
    private long retainedTime;

    public String getActiveCount() {
        return activeCount;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public String getDroneSn() {
        return droneSn;
    }

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public String getInsuranceSn() {
        return insuranceSn;
    }

    public String getRetainedCount() {
        return retainedCount;
    }

    public long getRetainedTime() {
        return retainedTime;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Setters accept any value, including null for the String fields.
     */
    public void setActiveCount(String activeCount) {
        this.activeCount = activeCount;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public void setDroneSn(String droneSn) {
        this.droneSn = droneSn;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsuranceSn(String insuranceSn) {
        this.insuranceSn = insuranceSn;
    }

    public void setRetainedCount(String retainedCount) {
        this.retainedCount = retainedCount;
    }

    public void setRetainedTime(long retainedTime) {
        this.retainedTime = retainedTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // retainedTime is wrapped in quotes in this output while activeTime is not, so the two
        // time fields print in different forms.
        return "InsuranceInfo{" +
                "activeCount='" + activeCount + '\'' +
                ", activeTime=" + activeTime +
                ", droneSn='" + droneSn + '\'' +
                ", email='" + email + '\'' +
                ", id=" + id +
                ", insuranceSn='" + insuranceSn + '\'' +
                ", status='" + status + '\'' +

                ", retainedCount='" + retainedCount + '\'' +
                ", retainedTime='" + retainedTime + '\'' +
                '}';
    }
}
