package app.geo;

import com.google.android.gms.maps.model.LatLng;

import app.measure.Distance;

public class GoogleGeoUtils {
    /**
     * Haversine central angle in degrees; both arguments are complete positions.
     */
    public static double centralAngle(LatLng lat1, LatLng lng1) {
        double dlng1 = lat1.latitude - lng1.latitude;
        double drad1 = Math.toRadians(dlng1);
        double dlng2 = lat1.longitude - lng1.longitude;
        double drad2 = Math.toRadians(dlng2);
        double d = drad1 * 0.5d;
        double s1 = Math.sin(d);
        double d2 = drad2 * 0.5d;
        double s2 = Math.sin(d2);
        double lat1Rad = Math.toRadians(lat1.latitude);
        double havf = (s1 * s1) + (Math.cos(lat1Rad) * Math.cos(Math.toRadians(lng1.latitude)) * (s2 * s2));
        return Math.toDegrees(Math.asin(Math.sqrt(havf)) * 2.0d);
    }

    public static Distance distance(LatLng lat1, LatLng lng1) {
        // Radius in metres; a 1-degree central angle gives about 111,226 m.
        return new Distance(Math.toRadians(centralAngle(lat1, lng1)) * 6372797.560856d);
    }

    public static float scaleRatio(LatLng geoPoint1, LatLng geoPoint2, int length) {
        // Identical points divide by zero: infinite ratio, or NaN when length is 0.
        return (length * 1.0f) / ((float) distance(geoPoint1, geoPoint2).getMeters());
    }
}
