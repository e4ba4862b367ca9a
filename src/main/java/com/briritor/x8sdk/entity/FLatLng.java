package com.briritor.x8sdk.entity;

/**
 * A latitude/longitude pair with public fields, as the drone reports it or as the map shows it.
 */
public class FLatLng {
    public double latitude;
    public double longitude;

    public FLatLng() {
    }

    public FLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
