/*
 * Mutable value pair; the empty constructor leaves both fields at 0.0 until they are assigned.
 */
package com.briritor.x8sdk.entity;

/**
 * A latitude/longitude pair in degrees.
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
