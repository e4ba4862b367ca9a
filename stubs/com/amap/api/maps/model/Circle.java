// Stand-in for AMap's Circle: keeps centre, radius and style; remove() takes it off its map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private LatLng center;
    private final double radius;
    private final int strokeColor;
    private final int fillColor;
    private final int strokeDottedLineType;
    private List<BaseHoleOptions> holeOptions = new ArrayList<>();

    public Circle(List<Circle> owner, CircleOptions options) {
        this.owner = owner;
        this.center = options.center;
        this.radius = options.radius;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.strokeDottedLineType = options.strokeDottedLineType;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeDottedLineType() {
        return strokeDottedLineType;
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
