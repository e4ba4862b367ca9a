/*
 * Computes the great-circle distance in kilometres between two longitude/latitude points with the
 * haversine formula, treating the earth as a sphere.
 */
package app.util2;

public class GeoDistance {
    /**
     * 计算距离
     *
     * @return 距离（㎞）
     */
    public static double distance(double longt1, double lat1, double longt2, double lat2) {

        double a, b, R;

        R = 6378.137; // 地球半径
        lat1 = toRadians(lat1);
        lat2 = toRadians(lat2);
        a = lat1 - lat2;
        b = toRadians(longt1) - toRadians(longt2);

        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)));

        s = s * R;
        // Rounds to four decimals, so 12.345678 km becomes 12.3457.
        s = Math.round(s * 10000) / 10000.0;

        return s;
    }

    /**
     * 将度转换为弧度
     */
    private static double toRadians(double degree) {
        return degree * Math.PI / 180;
    }
}
