/*
 * Haversine helpers for Geoposition: centralAngle returns degrees, distance converts that to
 * metres on a fixed radius of 6,372,797.56 m, and scaleRatio divides a length by the distance,
 * giving Infinity for identical points.
 */
package app.geo;

import com.microsoft.maps.Geoposition;

import app.measure.Distance;

public class MicrosoftGeoUtils {
    /**
     * Haversine central angle between two points, returned in degrees.
     */
    public static double centralAngle(Geoposition from, Geoposition to) {
        double dLat = from.getLatitude() - to.getLatitude();
        double dLatRad = Math.toRadians(dLat);
        double dLng = from.getLongitude() - to.getLongitude();
        double dLngRad = Math.toRadians(dLng);
        double halfDLat = dLatRad * 0.5d;
        double sinDlatD2 = Math.sin(halfDLat);
        double halfDLng = dLngRad * 0.5d;
        double sinDlngD2 = Math.sin(halfDLng);
        double havf = (sinDlatD2 * sinDlatD2) + (Math.cos(Math.toRadians(from.getLatitude())) * Math.cos(Math.toRadians(to.getLatitude())) * (sinDlngD2 * sinDlngD2));
        return Math.toDegrees(Math.asin(Math.sqrt(havf)) * 2.0d);
    }

    public static Distance distance(Geoposition from, Geoposition to) {
        // Radians times the radius gives the arc length; a 0.5-degree angle is about 55,613 m.
        return new Distance(Math.toRadians(centralAngle(from, to)) * 6372797.560856d);
    }

    public static float scaleRatio(Geoposition geoPoint1, Geoposition geoPoint2, int length) {
        return (length * 1.0f) / ((float) distance(geoPoint1, geoPoint2).getMeters());
    }
}
