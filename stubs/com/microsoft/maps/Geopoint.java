// Stand-in for Microsoft Maps' Geopoint: a position with its altitude reference.
package com.microsoft.maps;

public class Geopoint {
    private final Geoposition position;
    private final AltitudeReferenceSystem altitudeReferenceSystem;

    public Geopoint(double latitude, double longitude) {
        this(new Geoposition(latitude, longitude), AltitudeReferenceSystem.SURFACE);
    }

    public Geopoint(double latitude, double longitude, double altitude, AltitudeReferenceSystem reference) {
        this(new Geoposition(latitude, longitude, altitude), reference);
    }

    public Geopoint(Geoposition position) {
        this(position, AltitudeReferenceSystem.SURFACE);
    }

    public Geopoint(Geoposition position, AltitudeReferenceSystem reference) {
        this.position = position;
        this.altitudeReferenceSystem = reference;
    }

    public Geoposition getPosition() {
        return position;
    }

    public AltitudeReferenceSystem getAltitudeReferenceSystem() {
        return altitudeReferenceSystem;
    }
}
