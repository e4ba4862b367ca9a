/*
 * Turns the straight segment between two Amap positions into a whole-degree heading and into
 * evenly spaced intermediate points. Both public methods rely on slope, which treats longitude as
 * x and latitude as y and marks a vertical segment (equal longitudes) with Double.MAX_VALUE so
 * callers take the vertical branch instead.
 */
package app.geo;

import com.amap.api.maps.model.LatLng;

public class AmapBearingCalculator {
    private double slope(LatLng pre, LatLng next) {
        double y = next.latitude - pre.latitude;
        double x = next.longitude - pre.longitude;
        if (x == 0.0d) {
            return Double.MAX_VALUE;
        }
        return y / x;
    }

    private float defaultAngle(LatLng pre, LatLng next) {
        // Used only for vertical segments: 90 when the second point is north of the first,
        // otherwise 180, equal points included.
        return (float) (next.latitude - pre.latitude > 0.0d ? 90 : 180);
    }

    private float normalizeBearing(double angle, LatLng pre, LatLng next) {
        if (next.longitude - pre.longitude >= 0.0d) {
            // East-facing or vertical: slope 1 toward the north-east gives atan 45, so 90 - 45 =
            // 45; west-facing adds 180, so slope 1 toward the south-west gives 225.
            return (float) ((int) Math.round(90.0d - angle));
        }
        return (float) ((int) Math.round(90.0d - angle + 180.0d));
    }

    public float bearing(LatLng pre, LatLng next) {
        double angle;
        double slopeVal = slope(pre, next);
        if (slopeVal != Double.MAX_VALUE) {
            angle = Math.atan(slopeVal) * 180.0d / 3.141592653589793d;
        } else {
            angle = defaultAngle(pre, next);
        }
        return normalizeBearing(angle, pre, next);
    }

    public LatLng[] interpolatePoints(LatLng pre, LatLng next, int length) {
        if (length < 2) {
            return null;
        }
        double slopeVal = slope(pre, next);
        // Returns length - 1 interior points with both ends excluded; from longitude 0 to 3 with
        // length 4 the step is 0.75, giving 0.75, 1.5 and 2.25.
        LatLng[] points = new LatLng[(length - 1)];
        if (slopeVal != Double.MAX_VALUE) {
            double dx = (next.longitude - pre.longitude) / ((double) length);
            for (int i = 1; i < length; i++) {
                double x = pre.longitude + (((double) i) * dx);
                points[i - 1] = new LatLng(pre.latitude - ((pre.longitude - x) * slopeVal), x);
            }
        } else {
            double dy = (next.latitude - pre.latitude) / ((double) length);
            for (int i2 = 1; i2 < length; i2++) {
                points[i2 - 1] = new LatLng(pre.latitude + (((double) i2) * dy), next.longitude);
            }
        }
        return points;
    }
}
