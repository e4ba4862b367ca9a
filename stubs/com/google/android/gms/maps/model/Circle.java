// Stand-in for Google Maps' Circle: keeps centre, radius and style; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stroke width and z-index are dropped and only the centre can change; the real circle keeps and
 * sets each.
 */
public final class Circle {
    private final List<Circle> owner;
    private LatLng center;
    private final double radius;
    private final int strokeColor;
    private final int fillColor;
    private final List<PatternItem> strokePattern;

    public Circle(List<Circle> owner, CircleOptions options) {
        this.owner = owner;
        this.center = options.center;
        this.radius = options.radius;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.strokePattern = options.strokePattern;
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

    public List<PatternItem> getStrokePattern() {
        return strokePattern;
    }

    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
    }
}
