/*
 * Computes haversine great-circle distances between Geoposition values, reading only latitude and
 * longitude. angularDistance returns degrees, distance converts them to meters as a Distance, and
 * perMeterRate divides secondsPerMeter by that meter count.
 */
package app.image;

import com.microsoft.maps.Geoposition;

import app.measure.Distance;

public class GeoDistanceUtil {
    // 半正矢公式计算两点间的角距离（度）
    public static double angularDistance(Geoposition point1, Geoposition point2) {
        double latDifference = Math.toRadians(point1.getLatitude() - point2.getLatitude());
        double lonDifference = Math.toRadians(point1.getLongitude() - point2.getLongitude());

        double h = Math.sin(latDifference * 0.5) * Math.sin(latDifference * 0.5) +
                Math.cos(Math.toRadians(point1.getLatitude())) * Math.cos(Math.toRadians(point2.getLatitude())) *
                        (Math.sin(lonDifference * 0.5) * Math.sin(lonDifference * 0.5));

        // 2·asin(√h) is the central angle in radians; points one degree of latitude apart give 1
        // degree here, about 111,226 meters through distance.
        return Math.toDegrees(2.0 * Math.asin(Math.sqrt(h)));
    }

    public static Distance distance(Geoposition point1, Geoposition point2) {
        double angularDistance = angularDistance(point1, point2);
        // 地球半径（米）
        double distance = Math.toRadians(angularDistance) * 6372797.560856;

        return new Distance(distance);
    }

    public static float perMeterRate(Geoposition point1, Geoposition point2, int secondsPerMeter) {
        Distance distance = distance(point1, point2);

        return secondsPerMeter / (float)distance.getMeters();
    }
}
