/*
 * The same haversine helpers as for Amap, here for Google Maps LatLng: a central angle in degrees,
 * a distance in metres on a fixed radius of 6,372,797.56 m, and a length-per-metre ratio.
 */
package app.geo;

import com.google.android.gms.maps.model.LatLng;

import app.measure.Distance;

public class GoogleGeoUtils {
    public static double centralAngle(LatLng from, LatLng to) {
        double dLat = from.latitude - to.latitude;
        double dLatRad = Math.toRadians(dLat);
        double dLng = from.longitude - to.longitude;
        double dLngRad = Math.toRadians(dLng);
        double halfDLat = dLatRad * 0.5d;
        double sinHalfDLat = Math.sin(halfDLat);
        double halfDLng = dLngRad * 0.5d;
        double sinHalfDLng = Math.sin(halfDLng);
        double lat1Rad = Math.toRadians(from.latitude);
        // Haversine term a; the central angle is 2·asin(√a), so two equator points 90 degrees of
        // longitude apart give a = 0.5 and an angle of 90 degrees.
        double havf = (sinHalfDLat * sinHalfDLat) + (Math.cos(lat1Rad) * Math.cos(Math.toRadians(to.latitude)) * (sinHalfDLng * sinHalfDLng));
        return Math.toDegrees(Math.asin(Math.sqrt(havf)) * 2.0d);
    }

    public static Distance distance(LatLng from, LatLng to) {
        return new Distance(Math.toRadians(centralAngle(from, to)) * 6372797.560856d);
    }

    public static float scaleRatio(LatLng geoPoint1, LatLng geoPoint2, int length) {
        return (length * 1.0f) / ((float) distance(geoPoint1, geoPoint2).getMeters());
    }
}
