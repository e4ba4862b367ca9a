/*
 * Great-circle measures between two Amap LatLng values: centralAngle applies the haversine formula
 * and returns degrees, distance turns that back into radians and multiplies by a fixed Earth
 * radius in metres, and scaleRatio divides a given length by that distance.
 */
package app.geo;

import com.amap.api.maps.model.LatLng;

import app.measure.Distance;

public class AmapGeoUtils {
    /**
     * Haversine central angle in degrees between two full positions.
     */
    public static double centralAngle(LatLng from, LatLng to) {
        double dLat = from.latitude - to.latitude;
        double dLatRad = Math.toRadians(dLat);
        double dLng = from.longitude - to.longitude;
        double dLngRad = Math.toRadians(dLng);
        double halfDLat = dLatRad * 0.5d;
        double sinDlatD2 = Math.sin(halfDLat);
        double halfDLng = dLngRad * 0.5d;
        double sinDlngD2 = Math.sin(halfDLng);
        double havf = (sinDlatD2 * sinDlatD2) + (Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude)) * (sinDlngD2 * sinDlngD2));
        return Math.toDegrees(Math.asin(Math.sqrt(havf)) * 2.0d);
    }

    public static Distance distance(LatLng from, LatLng to) {
        // One degree of central angle comes to about 111,226 m with this radius.
        return new Distance(Math.toRadians(centralAngle(from, to)) * 6372797.560856d);
    }

    public static float scaleRatio(LatLng geoPoint1, LatLng geoPoint2, int length) {
        // Identical points give a distance of 0, so the float division returns Infinity, or NaN
        // when length is also 0.
        return (length * 1.0f) / ((float) distance(geoPoint1, geoPoint2).getMeters());
    }
}
