package geo;

import com.briritor.x8sdk.entity.FLatLng;

import app.control.DeviceState;

/**
 * Converts between the drone's WGS-84 coordinates and the map's. Inside China, with the map
 * correction on (setting x8_map_rectifyin_option, kept in DeviceState.mapFlag), the map frame is
 * GCJ-02; elsewhere both frames are the same.
 */
public class CoordinateConverter {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /** WGS-84 to the map's frame. */
    public static FLatLng convert(double latitude, double longitude) {
        if (!DeviceState.getInstance().isMapFlag() || outOfChina(latitude, longitude)) {
            return new FLatLng(latitude, longitude);
        }
        double[] d = delta(latitude, longitude);
        return new FLatLng(latitude + d[0], longitude + d[1]);
    }

    /** The map's frame back to WGS-84: inverts convert by a few fixed-point steps (well under a metre). */
    public static FLatLng toFLatLng(double latitude, double longitude) {
        if (!DeviceState.getInstance().isMapFlag() || outOfChina(latitude, longitude)) {
            return new FLatLng(latitude, longitude);
        }
        double lat = latitude;
        double lng = longitude;
        for (int i = 0; i < 5; i++) {
            double[] d = delta(lat, lng);
            lat = latitude - d[0];
            lng = longitude - d[1];
        }
        return new FLatLng(lat, lng);
    }

    static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /** GCJ-02 offset {dLat, dLng} in degrees at a WGS-84 point. */
    private static double[] delta(double lat, double lng) {
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = Math.toRadians(lat);
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLng};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
