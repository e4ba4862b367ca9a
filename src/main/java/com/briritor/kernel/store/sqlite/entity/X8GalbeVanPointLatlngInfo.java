/*
 * Carries one waypoint of a saved line as plain fields. X8GalbeVanPointInfoHelper.addLineDatas
 * stamps lineId on each point before inserting them, and getLatlngByLineId reads them back sorted
 * by number.
 */
package com.briritor.kernel.store.sqlite.entity;

/**
 * One point of a saved waypoint line (table X8_GALBE_VAN_POINT_LATLNG_INFO), in flying order by
 * number. A point of interest is stored with it; all three POI values 0 mean none.
 */
public class X8GalbeVanPointLatlngInfo {
    private Long id;
    /**
     * A primitive long, 0 until set. addLineDatas overwrites it with the id returned by inserting
     * the line, so any earlier value is lost on save.
     */
    private long lineId;
    /**
     * Sort key for reading back: getLatlngByLineId orders points by number ascending, so points
     * numbered 3, 1, 2 come back as 1, 2, 3. Nothing here enforces uniqueness.
     */
    private int number;
    /**
     * The position is split over a double latitude and longitude and a float altitude, so altitude
     * keeps fewer significant digits.
     */
    private double latitude;
    private double longitude;
    private float altitude;
    /**
     * yaw, gimbalPitch, pointActionCmd and roration are stored as set, with no range check.
     */
    private float yaw;
    private int gimbalPitch;
    private int pointActionCmd;
    private int roration;
    /**
     * The POI position uses the same types as the point's own position: double latitude and
     * longitude, float altitude.
     */
    private double latitudePOI;
    private double longitudePOI;
    private float altitudePOI;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getLineId() {
        return lineId;
    }

    public void setLineId(long lineId) {
        this.lineId = lineId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public int getGimbalPitch() {
        return gimbalPitch;
    }

    public void setGimbalPitch(int gimbalPitch) {
        this.gimbalPitch = gimbalPitch;
    }

    public int getPointActionCmd() {
        return pointActionCmd;
    }

    public void setPointActionCmd(int pointActionCmd) {
        this.pointActionCmd = pointActionCmd;
    }

    public int getRoration() {
        return roration;
    }

    public void setRoration(int roration) {
        this.roration = roration;
    }

    public double getLatitudePOI() {
        return latitudePOI;
    }

    public void setLatitudePOI(double latitudePOI) {
        this.latitudePOI = latitudePOI;
    }

    public double getLongitudePOI() {
        return longitudePOI;
    }

    public void setLongitudePOI(double longitudePOI) {
        this.longitudePOI = longitudePOI;
    }

    public float getAltitudePOI() {
        return altitudePOI;
    }

    public void setAltitudePOI(float altitudePOI) {
        this.altitudePOI = altitudePOI;
    }
}
