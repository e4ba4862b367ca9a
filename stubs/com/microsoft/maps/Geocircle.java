// Stand-in for Microsoft Maps' Geocircle: a centre and a radius in metres.
package com.microsoft.maps;

public class Geocircle extends Geoshape {
    private final Geoposition center;
    private final double radius;

    public Geocircle(Geoposition center, double radius) {
        this.center = center;
        this.radius = radius;
    }

    public Geoposition getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
