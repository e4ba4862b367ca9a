// Stand-in for Microsoft Maps' Geoposition: an immutable latitude, longitude and altitude.
package com.microsoft.maps;

public class Geoposition {
    private final double latitude;
    private final double longitude;
    private final double altitude;

    public Geoposition(double latitude, double longitude) {
        this(latitude, longitude, 0);
    }

    public Geoposition(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Geoposition)) return false;
        Geoposition p = (Geoposition) o;
        return Double.compare(latitude, p.latitude) == 0 && Double.compare(longitude, p.longitude) == 0
                && Double.compare(altitude, p.altitude) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new double[]{latitude, longitude, altitude});
    }
}
