package com.briritor.kernel.store.sqlite.entity;

/**
 * One saved waypoint line (table X8_GALBE_VAN_POINT_INFO); its points are
 * X8GalbeVanPointLatlngInfo rows with this id as their line id. mapType is the map whose
 * coordinates the points are in: 1 for AMap, 0 otherwise. saveFlag 1 marks a favourite.
 * breakpoint is the number of points reached when the last flight of the line stopped.
 */
public class X8GalbeVanPointInfo {
    private Long id;
    private String name;
    private int mapType;
    private int type;
    private float speed;
    private int runByMapOrVedio;
    private String breakpoint;
    private int saveFlag;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getRunByMapOrVedio() {
        return runByMapOrVedio;
    }

    public void setRunByMapOrVedio(int runByMapOrVedio) {
        this.runByMapOrVedio = runByMapOrVedio;
    }

    public String getBreakpoint() {
        return breakpoint;
    }

    public void setBreakpoint(String breakpoint) {
        this.breakpoint = breakpoint;
    }

    public int getSaveFlag() {
        return saveFlag;
    }

    public void setSaveFlag(int saveFlag) {
        this.saveFlag = saveFlag;
    }
}
