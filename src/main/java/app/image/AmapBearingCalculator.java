/*
 * Turns two AMap coordinates into a whole-degree compass bearing, or into evenly spaced points
 * between them, treating longitude and latitude as flat x and y. Both public methods start from
 * the latitude-over-longitude slope, where Double.MAX_VALUE marks equal longitudes. angle converts
 * that slope to degrees with atan. interpolatePoints steps along longitude, or along latitude when
 * the segment is vertical.
 */
package app.image;

import com.amap.api.maps.model.LatLng;

public class AmapBearingCalculator {
    private double slope(LatLng from, LatLng to) {
        if (to.longitude == from.longitude)
            return Double.MAX_VALUE;

        return (to.latitude - from.latitude) / (to.longitude - from.longitude);
    }

    private float defaultAngle(LatLng from, LatLng to) {
        return to.latitude - from.latitude > 0 ? 90f : -90f;
    }

    private float adjustedBearing(double angle, LatLng from, LatLng to) {
        // Maps the atan angle in (-90, 90) to a clockwise-from-north bearing: eastward targets get
        // 90 minus the angle, westward ones 180 more. (0,0) to (1,1) gives 45, due south 180 and
        // due west 270.
        int bearing = (int) (to.longitude - from.longitude >= 0 ? Math.round(90 - angle) : Math.round(90 - angle + 180));
        return bearing;
    }

    /**
     * 计算北向顺时针角度值
     *
     * @param from 起始地理位置
     * @param to   目标地理位置
     * @return 北向顺时针角度
     */
    public float angle(LatLng from, LatLng to) {
        double slope = slope(from, to);

        double angle;
        if (slope != Double.MAX_VALUE) {
            angle = Math.atan(slope) * 180 / Math.PI;
        } else {
            angle = defaultAngle(from, to);
        }

        return adjustedBearing(angle, from, to);
    }

    /**
     * 插值算法
     *
     * @param from        起始地理位置
     * @param to          目标地理位置
     * @param splitPoints 经度插入点
     * @return 插值后的地理位置
     */
    public LatLng[] interpolatePoints(LatLng from, LatLng to, int splitPoints) {
        // Below 2 the result is null; otherwise splitPoints minus one points strictly between the
        // ends come back, so (0,0) to (2,4) with 2 gives just (1,2).
        if (splitPoints < 2)
            return null;

        double slope = slope(from, to);
        LatLng[] points = new LatLng[splitPoints - 1];
        if (slope != Double.MAX_VALUE) {
            double longitudeSpan = (to.longitude - from.longitude) / splitPoints;
            for (int i = 1; i < splitPoints; i++) {
                double longitude = from.longitude + i * longitudeSpan;
                double latitude = from.latitude - (from.longitude - longitude) * slope;

                points[i - 1] = new LatLng(latitude, longitude);
            }
        } else {
            double latitudeSpan = (to.latitude - from.latitude) / splitPoints;
            for (int i = 1; i < splitPoints; i++) {
                double latitude = from.latitude + i * latitudeSpan;

                points[i - 1] = new LatLng(latitude, to.longitude);
            }
        }
        return points;
    }
}
