/*
 * Measures great-circle distance between two AMap coordinates with the haversine formula.
 * angularDistance yields degrees, distance scales them by the Earth radius into a Distance, and
 * perMeterRate divides a seconds-per-meter figure by that length.
 */
package app.image;

import com.amap.api.maps.model.LatLng;

import app.measure.Distance;

public class AmapDistanceUtil {
    // 半正矢公式计算两点间的角距离（度）
    public static double angularDistance(LatLng point1, LatLng point2) {
        double latDifference = Math.toRadians(point1.latitude - point2.latitude);
        double lonDifference = Math.toRadians(point1.longitude - point2.longitude);

        double h = Math.sin(latDifference * 0.5) * Math.sin(latDifference * 0.5) +
                Math.cos(Math.toRadians(point1.latitude)) * Math.cos(Math.toRadians(point2.latitude)) *
                        (Math.sin(lonDifference * 0.5) * Math.sin(lonDifference * 0.5));

        return Math.toDegrees(2.0 * Math.asin(Math.sqrt(h)));
    }

    public static Distance distance(LatLng point1, LatLng point2) {
        double angularDistance = angularDistance(point1, point2);
        // 地球半径（米）
        double distance = Math.toRadians(angularDistance) * 6372797.560856;

        return new Distance(distance);
    }

    public static float perMeterRate(LatLng point1, LatLng point2, int secondsPerMeter) {
        Distance distance = distance(point1, point2);

        // At zero meters the float division gives Infinity, or NaN when secondsPerMeter is also
        // zero.
        return secondsPerMeter / (float)distance.getMeters();
    }
}
