/*
 * Heading and interpolation helpers for Geoposition and TerrainGeopoint. Each type has its own
 * slope and vertical-case angle feeding its bearing overload, and the two overloads use different
 * conventions: the TerrainGeopoint one gives a compass bearing (north 0, east 90), the Geoposition
 * one an angle clockwise from east (east 0, south 90, north 270). interpolatePoints exists only
 * for TerrainGeopoint.
 */
package app.geo;

import com.microsoft.maps.Geoposition;

import app.map.overlay4.TerrainGeopoint;

public class MicrosoftBearingCalculator {
    private double slope(Geoposition point, Geoposition clickPosition) {
        double y = clickPosition.getLatitude() - point.getLatitude();
        double x = clickPosition.getLongitude() - point.getLongitude();
        if (x == 0.0d) {
            return Double.MAX_VALUE;
        }
        return y / x;
    }

    private float defaultAngle(Geoposition point, Geoposition clickPosition) {
        // Vertical segments count as 90 when heading north, otherwise -90, identical points
        // included.
        return (float) (clickPosition.getLatitude() - point.getLatitude() > 0.0d ? 90 : -90);
    }

    private double slope(TerrainGeopoint point, TerrainGeopoint clickPosition) {
        double y = clickPosition.getPosition().getLatitude() - point.getPosition().getLatitude();
        double x = clickPosition.getPosition().getLongitude() - point.getPosition().getLongitude();
        if (x == 0.0d) {
            return Double.MAX_VALUE;
        }
        return y / x;
    }

    private float defaultAngle(TerrainGeopoint point, TerrainGeopoint clickPosition) {
        // Vertical TerrainGeopoint segments use 90 toward the north and -90 otherwise, which
        // normalizeBearing maps to 0 and 180.
        return (float) (clickPosition.getPosition().getLatitude() - point.getPosition().getLatitude() > 0.0d ? 90 : -90);
    }

    private float normalizeBearing(double angle, TerrainGeopoint pre, TerrainGeopoint next) {
        if (next.getPosition().getLongitude() - pre.getPosition().getLongitude() >= 0.0d) {
            return (float) ((int) Math.round(90.0d - angle));
        }
        // West-facing: slope 1 toward the south-west gives 90 - 45 + 180 = 225, and a level
        // westward segment gives 270.
        return (float) ((int) Math.round(90.0d - angle + 180.0d));
    }

    public float bearing(TerrainGeopoint pre, TerrainGeopoint next) {
        double angle;
        double slopeVal = slope(pre, next);
        if (slopeVal != Double.MAX_VALUE) {
            angle = Math.atan(slopeVal) * 180.0d / 3.141592653589793d;
        } else {
            angle = defaultAngle(pre, next);
        }
        return normalizeBearing(angle, pre, next);
    }

    public float bearing(Geoposition pre, Geoposition next) {
        double angle;
        double slopeVal = slope(pre, next);
        if (slopeVal != Double.MAX_VALUE) {
            angle = Math.atan(slopeVal) * 180.0d / 3.141592653589793d;
        } else {
            angle = defaultAngle(pre, next);
        }
        if (next.getLongitude() - pre.getLongitude() >= 0.0d) {
            // East-facing: slope 1 toward the north-east gives 360 - 45 = 315 and a level eastward
            // segment gives 0; vertical north gives 270, vertical south 90.
            return (float) (angle > 0.0d ? 360.0d - angle : -angle);
        }
        // West-facing: slope 1 toward the south-west gives 180 - 45 = 135.
        return (float) (180.0d - angle);
    }

    public TerrainGeopoint[] interpolatePoints(TerrainGeopoint pre, TerrainGeopoint next, int length) {
        if (length < 2) {
            return null;
        }
        double slopeVal = slope(pre, next);
        // length - 1 interior points; sloped segments carry pre's altitude, vertical ones next's
        // altitude, and length below 2 returns null.
        TerrainGeopoint[] points = new TerrainGeopoint[(length - 1)];
        if (slopeVal != Double.MAX_VALUE) {
            double dx = (next.getPosition().getLongitude() - pre.getPosition().getLongitude()) / ((double) length);
            for (int i = 1; i < length; i++) {
                double x = pre.getPosition().getLongitude() + (((double) i) * dx);
                points[i - 1] = new TerrainGeopoint(pre.getPosition().getLatitude() - ((pre.getPosition().getLongitude() - x) * slopeVal), x, pre.getPosition().getAltitude());
            }
        } else {
            double dy = (next.getPosition().getLatitude() - pre.getPosition().getLatitude()) / ((double) length);
            for (int i2 = 1; i2 < length; i2++) {
                points[i2 - 1] = new TerrainGeopoint(pre.getPosition().getLatitude() + (((double) i2) * dy), next.getPosition().getLongitude(), next.getPosition().getAltitude());
            }
        }
        return points;
    }
}
