/*
 * Holds one row of the DYNAMIC_NFZ table as plain fields with a getter and setter each. No method
 * computes, checks or converts anything, so every value comes back exactly as it was set.
 */
package com.briritor.kernel.store.sqlite.entity;

/**
 * One dynamic no-fly zone as fetched from the server (table DYNAMIC_NFZ). The drone receives only
 * its encrypted value; the other columns keep the record as the server sent it.
 */
public class DynamicNFZ {
    /**
     * Boxed Long, so it can be null. The primitive fields below read as 0 until they are set.
     */
    private Long id;
    /**
     * deviceType, encryptValue and noFlyType are strings that stay null when never set.
     */
    private String deviceType;
    private String encryptValue;
    /**
     * The three dates are stored as longs. Nothing here ties them to a unit or checks that
     * startDate comes before endDate.
     */
    private long startDate;
    private long endDate;
    private long insertDate;
    /**
     * latitude and logitude are doubles set and read independently, with no range enforced.
     */
    private double latitude;
    private double logitude;
    private String noFlyType;
    /**
     * The height and the three radii are ints, so only whole values fit. Negative values are
     * stored as given.
     */
    private int limitHeight;
    private int forbiddenRadius;
    private int limitRadius;
    private int warinRadius;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getEncryptValue() {
        return encryptValue;
    }

    public void setEncryptValue(String encryptValue) {
        this.encryptValue = encryptValue;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public long getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(long insertDate) {
        this.insertDate = insertDate;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLogitude() {
        return logitude;
    }

    public void setLogitude(double logitude) {
        this.logitude = logitude;
    }

    public String getNoFlyType() {
        return noFlyType;
    }

    public void setNoFlyType(String noFlyType) {
        this.noFlyType = noFlyType;
    }

    public int getLimitHeight() {
        return limitHeight;
    }

    public void setLimitHeight(int limitHeight) {
        this.limitHeight = limitHeight;
    }

    public int getForbiddenRadius() {
        return forbiddenRadius;
    }

    public void setForbiddenRadius(int forbiddenRadius) {
        this.forbiddenRadius = forbiddenRadius;
    }

    public int getLimitRadius() {
        return limitRadius;
    }

    public void setLimitRadius(int limitRadius) {
        this.limitRadius = limitRadius;
    }

    public int getWarinRadius() {
        return warinRadius;
    }

    public void setWarinRadius(int warinRadius) {
        this.warinRadius = warinRadius;
    }
}
