// Stand-in for AMap's Polygon: keeps the outline and colours; remove() takes it off its map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> owner;
    private final List<LatLng> points;
    private int strokeColor;
    private final int fillColor;
    private List<BaseHoleOptions> holeOptions = new ArrayList<>();

    public Polygon(List<Polygon> owner, PolygonOptions options) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public List<BaseHoleOptions> getHoleOptions() {
        return holeOptions;
    }

    public void setHoleOptions(List<BaseHoleOptions> holeOptions) {
        this.holeOptions = holeOptions == null ? new ArrayList<>() : new ArrayList<>(holeOptions);
    }

    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
    }
}
