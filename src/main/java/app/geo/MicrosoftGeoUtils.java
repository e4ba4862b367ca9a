package app.geo;

import com.microsoft.maps.Geoposition;

import app.measure.Distance;

public class MicrosoftGeoUtils {
    /**
     * Haversine central angle between two points, returned in degrees; despite the parameter
     * names, both arguments are full positions.
     */
    public static double centralAngle(Geoposition lat1, Geoposition lng1) {
        double dlng1 = lat1.getLatitude() - lng1.getLatitude();
        double degreesToRadians = Math.toRadians(dlng1);
        double dlng2 = lat1.getLongitude() - lng1.getLongitude();
        double degressToRadians2 = Math.toRadians(dlng2);
        double d = degreesToRadians * 0.5d;
        double sinDlatD2 = Math.sin(d);
        double d2 = degressToRadians2 * 0.5d;
        double sinDlngD2 = Math.sin(d2);
        double havf = (sinDlatD2 * sinDlatD2) + (Math.cos(Math.toRadians(lat1.getLatitude())) * Math.cos(Math.toRadians(lng1.getLatitude())) * (sinDlngD2 * sinDlngD2));
        return Math.toDegrees(Math.asin(Math.sqrt(havf)) * 2.0d);
    }

    public static Distance distance(Geoposition lat1, Geoposition lng1) {
        // Sphere radius in metres; e.g. points 1 degree apart on a meridian give about 111,226 m.
        return new Distance(Math.toRadians(centralAngle(lat1, lng1)) * 6372797.560856d);
    }

    public static float scaleRatio(Geoposition geoPoint1, Geoposition geoPoint2, int length) {
        // Identical points give a zero distance, so the ratio becomes infinite, or NaN when length
        // is 0.
        return (length * 1.0f) / ((float) distance(geoPoint1, geoPoint2).getMeters());
    }
}
