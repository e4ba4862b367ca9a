/*
 * Builds a curved run of points between two latitude/longitude pairs around a centre point, plus a
 * helper that reflects one point through another. bearing returns an angle measured
 * counterclockwise from east (north 90, west 180, south 270, east 360), and arcPoints reuses it so
 * that the sine of the angle moves latitude and the cosine moves longitude while the distance to
 * the centre changes linearly.
 */
package app.geo;

import java.lang.reflect.Array;

public class ArcRouteCalculator {
    public double bearing(double p1Lat, double prew1Long, double p2Lat, double p2Long) {
        double prew1Long2 = prew1Long - Math.ceil(prew1Long);
        double latMin1 = Math.ceil(prew1Long2 * 60.0d);
        double p1Lat2 = p1Lat - Math.ceil(p1Lat);
        double latMin2 = Math.ceil(p1Lat2 * 60.0d);
        double p1LatR = (3.141592653589793d * p1Lat) / 180.0d;
        // Earth radius interpolated linearly from 6,356,725 m at latitude 90 to 6,378,137 m at
        // latitude 0; dradius2 scales it by the cosine of latitude for east-west distances.
        double dradius1 = ((21412.0d * (90.0d - p1Lat)) / 90.0d) + 6356725.0d;
        double dradius2 = Math.cos(p1LatR) * dradius1;
        double p2Long2 = p2Long - Math.ceil(p2Long);
        double latMin3 = Math.ceil(p2Long2 * 60.0d);
        double p2Lat2 = p2Lat - Math.ceil(p2Lat);
        double latMin4 = Math.ceil(p2Lat2 * 60.0d);
        double p2LatR = (p2Lat * 3.141592653589793d) / 180.0d;
        double dradius3 = Math.cos(p2LatR);
        double alon = p2Long - prew1Long;
        double alat = p2Lat - p1Lat;
        double dx = dradius1 * (p2LatR - p1LatR);
        double dy = dradius2 * (((p2Long * 3.141592653589793d) / 180.0d) - ((3.141592653589793d * prew1Long) / 180.0d));
        // dx is the north-south offset and dy the east-west one, so this is the angle off the
        // north-south line, 0 to 90 degrees; coincident points give 0/0 and NaN.
        double bearind = Math.atan(Math.abs(dy / dx));
        double bearind2 = (180.0d * bearind) / 3.141592653589793d;
        if (alon > 0.0d && alat <= 0.0d) {
            bearind2 = (90.0d - bearind2) + 90.0d;
        } else if (alon <= 0.0d && alat < 0.0d) {
            bearind2 += 180.0d;
        } else if (alon < 0.0d && alat >= 0.0d) {
            bearind2 = (90.0d - bearind2) + 270.0d;
        }
        // The quadrant-adjusted compass bearing b becomes 450 - b, folded to at most 360: north 0
        // gives 90, south-east 135 gives 315.
        double heading = (360.0d - bearind2) + 90.0d;
        return heading > 360.0d ? heading - 360.0d : heading;
    }

    public double[] mirrorPoint(double p1Lat, double prew1Lat, double p2Lat, double p2Long) {
        // Reflects p1 through p2: (1, 1) and (2, 3) give (3, 5).
        double[] mirror = {(2.0d * p2Lat) - p1Lat, (2.0d * p2Long) - prew1Lat};
        return mirror;
    }

    // 50 points from p1 to p2 whose bearing and distance to the circle centre change step by step
    public double[][] arcPoints(double p1Lat, double prew1Lat, double p2Lat, double p2Long, double circleLat, double circleLong) {
        double[][] points = (double[][]) Array.newInstance(Double.TYPE, new int[]{50, 2});
        points[0][0] = p1Lat;
        points[0][1] = prew1Lat;
        points[49][0] = p2Lat;
        points[49][1] = p2Long;
        double bearing1 = bearing(circleLat, circleLong, p1Lat, prew1Lat);
        double bearing2 = bearing(circleLat, circleLong, p2Lat, p2Long);
        double dx = circleLat - p1Lat;
        double dy = circleLong - prew1Lat;
        double dlat = Math.sqrt((dx * dx) + (dy * dy));
        double ddx = circleLat - p2Lat;
        double ddy = circleLong - p2Long;
        // Distances are planar in raw degrees; the radius moves from the p1 distance to the p2
        // distance in 49 equal steps.
        double dlatReduce = (dlat - Math.sqrt((ddx * ddx) + (ddy * ddy))) / 49;
        double angYd = bearing2 - bearing1;
        double d = angYd;
        // The sweep always runs toward decreasing angles; e.g. bearing1 90, bearing2 0 gives -90,
        // a step of about -1.837 degrees.
        if (angYd > 0.0d) {
            // An increasing difference is swapped for the other way round: bearing1 10 and
            // bearing2 350 give -((360 - 350) + 10) = -20 instead of +340.
            d = -((360.0d - bearing2) + bearing1);
        }
        double bearIntorval = d / 49;
        for (int i = 1; i < 49; i++) {
            double tempBearing = bearing1 + (i * bearIntorval);
            // Only values above 360 are folded; negative angles from the sweep stay as they are,
            // since sine and cosine accept them.
            if (tempBearing > 360.0d) {
                tempBearing -= 360.0d;
            }
            double dtempLat = dlat - (i * dlatReduce);
            points[i][0] = circleLat + (Math.sin((tempBearing * 3.141592653589793d) / 180.0d) * dtempLat);
            points[i][1] = circleLong + (dtempLat * Math.cos((3.141592653589793d * tempBearing) / 180.0d));
        }
        return points;
    }
}
