/*
 * Provides direction math for AMap and Google Maps coordinates, and splits a turn into three equal
 * parts. Each coordinate method takes the latitude-over-longitude slope, with Double.MAX_VALUE
 * flagging equal longitudes, and converts it with atan. gmsAngle yields a compass bearing, while
 * gmsBearing and amapBearing yield an angle clockwise from east. trisectAngles does its arithmetic
 * in [0, 360) and returns signed angles through normalizeSignedAngle.
 */
package app.image;

import com.amap.api.maps.model.LatLng;

public class BearingUtil {

    private double slope(LatLng from, LatLng to) {
        if (to.longitude == from.longitude)
            return Double.MAX_VALUE;

        return (to.latitude - from.latitude) / (to.longitude - from.longitude);
    }

    private float defaultAngle(LatLng from, LatLng to) {
        // A vertical segment counts as 90 when heading north and -90 otherwise, so coincident
        // points behave like due south.
        return to.latitude - from.latitude > 0 ? 90f : -90f;
    }

    private double gmsSlope(com.google.android.gms.maps.model.LatLng from, com.google.android.gms.maps.model.LatLng to) {
        if (to.longitude == from.longitude)
            return Double.MAX_VALUE;

        return (to.latitude - from.latitude) / (to.longitude - from.longitude);
    }

    private float gmsDefaultAngle(com.google.android.gms.maps.model.LatLng from, com.google.android.gms.maps.model.LatLng to) {
        return to.latitude - from.latitude > 0 ? 90f : -90f;
    }

    private float gmsAdjustedBearing(double angle, com.google.android.gms.maps.model.LatLng from, com.google.android.gms.maps.model.LatLng to) {
        // Adds 90 minus the angle for eastward targets and 180 more for westward ones, rounded to
        // whole degrees: (0,0) to (1,1) gives 45, due south 180, due west 270.
        int bearing = (int) (to.longitude - from.longitude >= 0 ? Math.round(90 - angle) : Math.round(90 - angle + 180));
        return bearing;
    }

    public float gmsAngle(com.google.android.gms.maps.model.LatLng from, com.google.android.gms.maps.model.LatLng to) {
        double slope = gmsSlope(from, to);

        double angle;
        if (slope != Double.MAX_VALUE) {
            angle = Math.atan(slope) * 180 / Math.PI;
        } else {
            angle = gmsDefaultAngle(from, to);
        }

        return gmsAdjustedBearing(angle, from, to);
    }

    public float gmsBearing(com.google.android.gms.maps.model.LatLng from, com.google.android.gms.maps.model.LatLng to) {
        double slope = gmsSlope(from, to);

        double angle;
        if (slope != Double.MAX_VALUE) {
            angle = Math.atan(slope) * 180 / Math.PI;
        } else {
            angle = gmsDefaultAngle(from, to);
        }

        // Folds the atan angle into clockwise-from-east degrees: east 0, south 90 (-90 negated),
        // west 180, north 270 (360 minus 90), and (0,0) to (1,1) gives 315.
        if (to.longitude - from.longitude >= 0)
            angle = angle > 0 ? 360 - angle : -angle;
        else
            angle = 180 - angle;

        return (float) angle;
    }


    /**
     * 上南下北左西右东
     * 以当前视角为标准，航线起始边角度范围为[-180,180]，
     * 航线方向右转则航线结束边按照逆时针旋转，范围在[-180,0];
     * 航线方向左转则航线结束边按照顺时针旋转，范围在[0,180];
     *
     * @param from 起始边角度
     * @param to   终止边角度
     * @param turn 航向：左转或右转
     * @return 两条中间边的角度
     */
    public float[] trisectAngles(float from, float to, int turn) {
        //转化到正北顺时针角度[0,360)
        float bearing1 = (from + 360) % 360;
        // Adding 360 before the remainder maps inputs of -360 and above into [0, 360), so -90
        // becomes 270; anything below -360 stays negative.
        float bearing2 = (to + 360) % 360;

        float angle1 = 0;
        float angle2 = 0;
        // turn 1: from 0 to 90 gives a sweep of 90 and a step of 30, so angle1 is 30 and angle2 is
        // 60.
        if (turn == 1) {
            //顺时针：固定参考起始边
            float deltaAngle = bearing2 - bearing1;
            // Wrapping keeps the clockwise sweep in [0, 360); equal edges give 0, and both middle
            // edges then equal the start.
            deltaAngle = deltaAngle >= 0 ? deltaAngle : deltaAngle + 360;

            float tAngle = deltaAngle / 3;

            angle1 = bearing1 + tAngle;
            angle1 %= 360;

            angle2 = angle1 + tAngle;
            angle2 %= 360;
        } else if (turn == 2) {
            //逆时针：固定参考终止边
            float deltaAngle = bearing1 - bearing2;
            // The counterclockwise sweep counts from the end edge: 90 to 0 gives 90, a step of 30,
            // angle2 30 and angle1 60, which keeps the order start, angle1, angle2, end.
            deltaAngle = deltaAngle >= 0 ? deltaAngle : deltaAngle + 360;

            float tAngle = deltaAngle / 3;

            angle2 = bearing2 + tAngle;
            angle2 %= 360;

            angle1 = angle2 + tAngle;
            angle1 %= 360;
        } else {
            float deltaAngle = bearing2 - bearing1;

            float tAngle = Math.abs(deltaAngle);
            // Any other turn value takes the shorter way round, so the sweep is at most 180 before
            // the division by three.
            if (tAngle > 180.0f)
                tAngle = 360.0f - tAngle;

            tAngle /= 3;

            // Counting from the start edge covers the case of crossing north: 350 to 10 gives
            // angle1 ≈ 356.67 and angle2 ≈ 3.33.
            if ((deltaAngle > 0 && deltaAngle <= 180.0f) || deltaAngle < -180.0f) {
                angle1 = bearing1 + tAngle;
                angle1 %= 360;

                angle2 = angle1 + tAngle;
                angle2 %= 360;
            } else {
                // Here the shorter way is counterclockwise, so counting starts at the end edge: 0
                // to 270 gives a step of 30, angle2 300 and angle1 330.
                angle2 = bearing2 + tAngle;
                angle2 %= 360;

                angle1 = angle2 + tAngle;
                angle1 %= 360;
            }
        }

        float[] angles = new float[2];
        // The [0, 360) results return to signed form, so 330 becomes -30.
        angles[0] = normalizeSignedAngle(angle1);
        angles[1] = normalizeSignedAngle(angle2);

        return angles;
    }

    public float normalizeSignedAngle(float bearing) {
        // Keeps [0, 180] unchanged and subtracts 360 from anything else, so (180, 360) maps to
        // (-180, 0).
        if (0.0f <= bearing && bearing <= 180.0f)
            return bearing;
        else
            return bearing - 360.0f;

    }

    public float amapBearing(LatLng from, LatLng to) {
        double slope = slope(from, to);

        double angle;
        if (slope != Double.MAX_VALUE) {
            angle = Math.atan(slope) * 180 / Math.PI;
        } else {
            angle = defaultAngle(from, to);
        }

        if (to.longitude - from.longitude >= 0)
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
    public com.google.android.gms.maps.model.LatLng[] gmsInterpolatePoints(com.google.android.gms.maps.model.LatLng from, com.google.android.gms.maps.model.LatLng to, int splitPoints) {
        // Gives null below 2; otherwise it returns splitPoints minus one points strictly between
        // the ends, so 4 gives 3 points at quarter steps.
        if (splitPoints < 2)
            return null;

        double slope = gmsSlope(from, to);
        com.google.android.gms.maps.model.LatLng[] points = new com.google.android.gms.maps.model.LatLng[splitPoints - 1];
        if (slope != Double.MAX_VALUE) {
            double longitudeSpan = (to.longitude - from.longitude) / splitPoints;
            for (int i = 1; i < splitPoints; i++) {
                double longitude = from.longitude + i * longitudeSpan;
                double latitude = from.latitude - (from.longitude - longitude) * slope;

                points[i - 1] = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
            }
        } else {
            double latitudeSpan = (to.latitude - from.latitude) / splitPoints;
            for (int i = 1; i < splitPoints; i++) {
                double latitude = from.latitude + i * latitudeSpan;

                points[i - 1] = new com.google.android.gms.maps.model.LatLng(latitude, to.longitude);
            }
        }
        return points;
    }
}
