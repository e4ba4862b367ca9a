/*
 * Holds one dynamic no-fly-zone record as a plain mutable bean: every field is private and is
 * reached only through a matching getter and setter, with no validation or conversion. Fields
 * never set keep Java defaults, so coordinates read 0.0, dates and radii read 0, and the strings
 * read null.
 */
package com.briritor.network.entity;

public class DynamicNFZEntity {
    private double latitude;
    private double logitude;
    /**
     * The three dates are plain long values that are never checked against each other, so an
     * endDate earlier than startDate is stored as given.
     */
    private long startDate;
    private long endDate;
    private long insertDate;
    private String encryptValue;
    private String noFlyType;
    private int warinRadius;
    private int forbiddenRadius;
    private int limitHeight;
    private int limitRadius;

    public String getDeviceType() {

        return deviceType;
    }

    public String getEncryptValue() {
        return encryptValue;
    }

    public long getEndDate() {
        return endDate;
    }

    public int getForbiddenRadius() {
        return forbiddenRadius;
    }

    public long getInsertDate() {
        return insertDate;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getLimitHeight() {
        return limitHeight;
    }

    public int getLimitRadius() {
        return limitRadius;
    }

    public double getLogitude() {
        return logitude;
    }

    public String getNoFlyType() {
        return noFlyType;
    }

    public long getStartDate() {
        return startDate;
    }

    public int getWarinRadius() {
        return warinRadius;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * This field is declared below its accessors, which still work because Java resolves fields
     * regardless of declaration order.
     */
    private String deviceType;


    public void setEncryptValue(String encryptValue) {
        this.encryptValue = encryptValue;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    /**
     * The radius and height setters store any int, so zero or negative values pass through
     * unchanged.
     */
    public void setForbiddenRadius(int forbiddenRadius) {
        this.forbiddenRadius = forbiddenRadius;
    }

    public void setInsertDate(long insertDate) {
        this.insertDate = insertDate;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLimitHeight(int limitHeight) {
        this.limitHeight = limitHeight;
    }

    public void setLimitRadius(int limitRadius) {
        this.limitRadius = limitRadius;
    }

    public void setLogitude(double logitude) {
        this.logitude = logitude;
    }

    public void setNoFlyType(String noFlyType) {
        this.noFlyType = noFlyType;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setWarinRadius(int warinRadius) {
        this.warinRadius = warinRadius;
    }
}
