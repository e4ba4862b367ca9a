/*
 * Derives directions between Geoposition or TerrainGeopoint positions, and fills in points along a
 * segment, treating longitude and latitude as flat x and y. Each direction starts from a
 * latitude-over-longitude slope, with Double.MAX_VALUE marking equal longitudes, turned into
 * degrees with atan. The TerrainGeopoint bearing gives a rounded clockwise-from-north value; the
 * Geoposition bearing gives an unrounded angle clockwise from east. interpolatePoints reuses the
 * TerrainGeopoint slope to space intermediate points evenly.
 */
package app.image;

import com.microsoft.maps.Geoposition;

import app.map.shape.TerrainGeopoint;

public class MarkerBearingCalculator {
    private double slope(Geoposition from, Geoposition to) {
        if (to.getLongitude() == from.getLongitude())
            return Double.MAX_VALUE;

        return (to.getLatitude() - from.getLatitude()) / (to.getLongitude() - from.getLongitude());
    }

    private float defaultAngle(Geoposition from, Geoposition to) {
        // Stands in for atan on a vertical segment: 90 when heading north, otherwise -90,
        // including for identical points.
        return to.getLatitude() - from.getLatitude() > 0 ? 90f : -90f;
    }

    private double slope(TerrainGeopoint from, TerrainGeopoint to) {
        if (to.getPosition().getLongitude() == from.getPosition().getLongitude())
            return Double.MAX_VALUE;

        return (to.getPosition().getLatitude() - from.getPosition().getLatitude()) / (to.getPosition().getLongitude() - from.getPosition().getLongitude());
    }


    private float defaultAngle(TerrainGeopoint from, TerrainGeopoint to) {
        return to.getPosition().getLatitude() - from.getPosition().getLatitude() > 0 ? 90f : -90f;
    }

    private float adjustedBearing(double offsetAngle, TerrainGeopoint from, TerrainGeopoint to) {
        // Eastward or same-longitude targets get 90 minus the angle, westward ones 270 minus it,
        // rounded to an int: (0,0) to (1,1) gives 45, due north 0, due west 270.
        int bearing = (int) (to.getPosition().getLongitude() - from.getPosition().getLongitude() >= 0 ? Math.round(90 - offsetAngle) : Math.round(90 - offsetAngle + 180));
        return bearing;
    }

    /**
     * 计算北向顺时针角度值
     *
     * @param from 起始地理位置
     * @param to   目标地理位置
     * @return 北向顺时针角度
     */
    public float bearing(TerrainGeopoint from, TerrainGeopoint to) {
        double slope = slope(from, to);

        double angle;
        if (slope != Double.MAX_VALUE) {
            angle = Math.atan(slope) * 180 / Math.PI;
        } else {
            angle = defaultAngle(from, to);
        }

        return (float) adjustedBearing(angle, from, to);
    }

    public float bearing(Geoposition from, Geoposition to) {
        double slope = slope(from, to);

        double angle;
        if (slope != Double.MAX_VALUE) {
            angle = Math.atan(slope) * 180 / Math.PI;
        } else {
            angle = defaultAngle(from, to);
        }

        // Folds the angle into clockwise-from-east degrees: east 0, south 90, west 180, north 270,
        // and (0,0) to (1,1) gives 315.
        if (to.getLongitude() - from.getLongitude() >= 0)
            angle = angle > 0 ? 360 - angle : -angle;
        else
            angle = 180 - angle;

        return (float) angle;
    }

    /**
     * 插值算法
     *
     * @param from        起始地理位置
     * @param to          目标地理位置
     * @param splitPoints 经度插入点
     * @return 插值后的地理位置
     */
    public TerrainGeopoint[] interpolatePoints(TerrainGeopoint from, TerrainGeopoint to, int splitPoints) {
        // Below two splits the result is null; otherwise splitPoints minus one points strictly
        // between the ends are returned.
        if (splitPoints < 2)
            return null;

        double slope = slope(from, to);
        TerrainGeopoint[] points = new TerrainGeopoint[splitPoints - 1];
        if (slope != Double.MAX_VALUE) {
            double longitudeSpan = (to.getPosition().getLongitude() - from.getPosition().getLongitude()) / splitPoints;
            for (int i = 1; i < splitPoints; i++) {
                double longitude = from.getPosition().getLongitude() + i * longitudeSpan;
                double latitude = from.getPosition().getLatitude() - (from.getPosition().getLongitude() - longitude) * slope;

                // Sloped segments copy the start point's altitude to every new point.
                points[i - 1] = new TerrainGeopoint(latitude, longitude, from.getPosition().getAltitude());
            }
        } else {
            double latitudeSpan = (to.getPosition().getLatitude() - from.getPosition().getLatitude()) / splitPoints;
            for (int i = 1; i < splitPoints; i++) {
                double latitude = from.getPosition().getLatitude() + i * latitudeSpan;

                // Vertical segments step latitude only and copy the end point's altitude instead.
                points[i - 1] = new TerrainGeopoint(latitude, to.getPosition().getLongitude(), to.getPosition().getAltitude());
            }
        }
        return points;
    }
}
