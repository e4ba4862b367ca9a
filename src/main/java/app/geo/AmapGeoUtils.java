package app.geo;

import com.amap.api.maps.model.LatLng;

import app.measure.Distance;

public class AmapGeoUtils {
    /**
     * Haversine central angle in degrees between two full positions, whatever the parameter names
     * say.
     */
    public static double centralAngle(LatLng lat1, LatLng lng1) {
        double dlng1 = lat1.latitude - lng1.latitude;
        double degreesToRadians = Math.toRadians(dlng1);
        double dlng2 = lat1.longitude - lng1.longitude;
        double degressToRadians2 = Math.toRadians(dlng2);
        double d = degreesToRadians * 0.5d;
        double sinDlatD2 = Math.sin(d);
        double d2 = degressToRadians2 * 0.5d;
        double sinDlngD2 = Math.sin(d2);
        double havf = (sinDlatD2 * sinDlatD2) + (Math.cos(Math.toRadians(lat1.latitude)) * Math.cos(Math.toRadians(lng1.latitude)) * (sinDlngD2 * sinDlngD2));
        return Math.toDegrees(Math.asin(Math.sqrt(havf)) * 2.0d);
    }

    public static Distance distance(LatLng lat1, LatLng lng1) {
        // Radius in metres; one degree of arc is about 111,226 m.
        return new Distance(Math.toRadians(centralAngle(lat1, lng1)) * 6372797.560856d);
    }

    public static float scaleRatio(LatLng geoPoint1, LatLng geoPoint2, int length) {
        // Zero distance between identical points makes the result infinite, or NaN for length 0.
        return (length * 1.0f) / ((float) distance(geoPoint1, geoPoint2).getMeters());
    }
}
