/*
 * Computes rotation angles between two map points from the slope of the line joining them, for
 * both AMap and Google `LatLng` types. It also splits a turn between two angles into thirds and
 * places evenly spaced points along a segment. The slope helpers return `Double.MAX_VALUE` when
 * longitudes are equal, and each caller then uses a ±90 angle in place of `atan`. `bearing` and
 * `bearingAmap` map the slope angle to degrees the same way, and `trisectAngles` finishes through
 * `normalizeAngle`. No fields exist, so every result depends only on the arguments.
 */
package app.geo;

import com.amap.api.maps.model.LatLng;

public class BearingCalculator {

    /**
     * 计算两点（高德地图）之间的斜率
     * 如果斜率不存在的话，则计算结果则为 Double.MAX_VALUE
     */
    private double amapSlope(LatLng p1, LatLng p2) {
        double m;
        // Only exact equality of longitudes counts as vertical, and callers test for the
        // `MAX_VALUE` sentinel rather than for infinity.
        if (p2.longitude == p1.longitude) {
            m = Double.MAX_VALUE;
        } else {
            // Latitude change over longitude change. For p1 (0,0) and p2 (1,2) as (lat,lng), m =
            // 1/2 = 0.5.
            m = (p2.latitude - p1.latitude) / (p2.longitude - p1.longitude);
        }
        return m;
    }

    /**
     * 斜率不存在时（高德地图）使用的角度：终点纬度更大时为 90，否则为 -90
     */
    private float amapVerticalBase(LatLng p1, LatLng p2) {
        float base;
        // Equal latitudes, as with identical points, fall to -90.
        if (p2.latitude - p1.latitude > 0) {
            base = 90;
        } else {
            base = -90;
        }
        return base;
    }

    /**
     * 计算两点（google地图）之间的斜率
     * 如果斜率不存在的话，则计算结果则为 Double.MAX_VALUE
     */
    private double gmsSlope(com.google.android.gms.maps.model.LatLng p1, com.google.android.gms.maps.model.LatLng p2) {
        double m;
        if (p2.longitude == p1.longitude) {
            m = Double.MAX_VALUE;
        } else {
            m = (p2.latitude - p1.latitude) / (p2.longitude - p1.longitude);
        }
        return m;
    }

    /**
     * 斜率不存在时（google地图）使用的角度：终点纬度更大时为 90，否则为 -90
     */
    private float gmsVerticalBase(com.google.android.gms.maps.model.LatLng p1, com.google.android.gms.maps.model.LatLng p2) {
        float base;
        // As in `amapVerticalBase`, equal latitudes (identical points) give -90.
        if (p2.latitude - p1.latitude > 0) {
            base = 90;
        } else {
            base = -90;
        }
        return base;
    }

    /**
     * 由角度计算取整后的 bearing
     */
    private float bearingFromAngle(double theta, com.google.android.gms.maps.model.LatLng p1, com.google.android.gms.maps.model.LatLng p2) {
        int bearing;
        // East or same longitude gives 90 - theta, and west gives 270 - theta. With theta 45, east
        // is 45 and west is 225. The `int` rounding is widened back to `float`.
        if (p2.longitude - p1.longitude >= 0) {
            bearing = (int) Math.round(90 - theta);
        } else {
            bearing = (int) Math.round(90 - theta + 180);
        }
        return bearing;
    }

    public float roundedBearing(com.google.android.gms.maps.model.LatLng p1, com.google.android.gms.maps.model.LatLng p2) {
        // For p1 (0,0) and p2 (1,1): m = 1, theta = 45, and the result is 45. A point due north
        // gets theta 90, a longitude difference of 0, and a result of 0.
        double m = gmsSlope(p1, p2);

        double theta;
        if (m != Double.MAX_VALUE) {
            // `atan` returns radians in (-π/2, π/2), so theta ends in degrees within (-90, 90).
            theta = Math.atan(m);
            theta = 180 * theta / Math.PI;
        } else {
            theta = gmsVerticalBase(p1, p2);
        }

        return bearingFromAngle(theta, p1, p2);
    }

    /**
     * 计算点 p1 -> p2 之间的旋转角度
     *
     * @param p1 起始点
     * @param p2 结束点
     */
    public float bearing(com.google.android.gms.maps.model.LatLng p1, com.google.android.gms.maps.model.LatLng p2) {
        double m = gmsSlope(p1, p2);

        double theta;
        if (m != Double.MAX_VALUE) {
            theta = Math.atan(m);
            theta = 180 * theta / Math.PI;
        } else {
            theta = gmsVerticalBase(p1, p2);
        }

        float bearing;
        // With theta in [-90,90], an east step with theta > 0 gives [270,360), for example 45 →
        // 315. An east step with theta ≤ 0 gives [0,90], for example -30 → 30. A west step gives
        // 180 - theta, for example 45 → 135. Due north (theta 90) gives 270, and due south or
        // identical points (theta -90) give 90.
        if (p2.longitude - p1.longitude >= 0) {
            if(theta > 0) {
                bearing = (float)(360 - theta);
            } else {
                bearing = (float)(0 - theta);
            }
        } else {
            bearing = (float)(180 - theta);
        }
        return bearing;
    }

    /**
     *
     * 给定起始点和终点的角度，计算两者之间的两个中间点所指向的旋转角度
	 * type = 0 自动判断
	 * type = 1 顺时针一直往前转， 直到碰到 endDegree
	 * type = 2 逆时针一直往前转， 直到碰到 endDegree
     */
    public float[] trisectAngles(float startDegree, float endDegree, int type) {
        float points1st, points2nd;
        // Java `%` keeps the dividend's sign, so only inputs at or above -360 land in [0,360), for
        // example -90 → 270.
        startDegree = (startDegree + 360) % 360;
        endDegree = (endDegree + 360) % 360;

        if(type == 1) { // 顺时针一直往前转， 直到碰到 endDegree
            // Clockwise span from start to end. For start 350 and end 20, diff -330 becomes 30, so
            // each step is 10 and the points are 0 and 10.
            float diff = endDegree - startDegree;
            if (diff < 0) {
                diff = 360 + diff; // 跨越 0 度时补回 360
            }

            float point = diff / 3;

            points1st = (startDegree + point) % 360;
            points2nd = (points1st + point) % 360;

        } else if(type == 2) { // 逆时针一直往前转， 直到碰到 endDegree
            // Counterclockwise span, laid out from the end. For start 20 and end 350, diff is 30,
            // points2nd = 0 and points1st = 10, so points1st stays nearer the start.
            float diff = startDegree - endDegree;
            if (diff < 0) {
                diff = 360 + diff; // 跨越 0 度时补回 360
            }

            float point = diff / 3;

            points2nd = (endDegree + point) % 360;
            points1st = (points2nd + point) % 360;

        } else { // 自动判断，取较小的夹角
            // The shorter arc is chosen. For start 10 and end 350, 340 becomes 20 and the step is
            // about 6.67. Since end - start = 340 > 180, points2nd ≈ 356.67 and points1st ≈ 3.33.
            float diff = Math.abs(endDegree - startDegree);
            if (diff > 180) {
                diff = 360 - diff;
            }

            float point = diff / 3;
            // An end at or below the start, within 180, or more than 180 above it, is a
            // counterclockwise turn, so the points are laid out from the end side.
            if ((endDegree <= startDegree && Math.abs(endDegree - startDegree) <= 180) || endDegree - startDegree > 180) {
                // 从终点一侧开始计算
                points2nd = (endDegree + point) % 360;
                points1st = (points2nd + point) % 360;
            } else { // 从起点一侧开始计算
                points1st = (startDegree + point) % 360;
                points2nd = (points1st + point) % 360;
            }
        }


        // Maps both results to the signed range, for example 356.67 → -3.33.
        points1st = normalizeAngle(points1st);
        points2nd = normalizeAngle(points2nd);

        return new float[] {points1st, points2nd};
    }

    /**
     * 计算两点（高德地图）之间的夹角
     */
    public float bearingAmap(LatLng p1, LatLng p2) {
        // Same angle mapping as `bearing`, applied to AMap coordinates.
        double m = amapSlope(p1, p2);

        double theta;
        if (m != Double.MAX_VALUE) {
            theta = Math.atan(m);
            theta = 180 * theta / Math.PI;
        } else {
            theta = amapVerticalBase(p1, p2);
        }

        float bearing;
        if (p2.longitude - p1.longitude >= 0) {
            if(theta > 0) {
                bearing = (float)(360 - theta);
            } else {
                bearing = (float)(0 - theta);
            }
        } else {
            bearing = (float)(180 - theta);
        }
        return bearing;
    }

    /**
     * 插值, 在某两个点的中间插入 distance - 1 个点
     * @return 返回的是中间的点，如果三等分就返回两个点，五等分就返回四个点；distance 小于 2 时返回 null
     */
    public com.google.android.gms.maps.model.LatLng[] interpolatePoints(com.google.android.gms.maps.model.LatLng p1,
                                                                        com.google.android.gms.maps.model.LatLng p2,
                                                                        int distance) {
        // The distance is the number of equal segments, so the result has distance - 1 points. A
        // count below 2 gives `null`, not an empty array.
        if (distance < 2) {
            return null;
        }

        double m = gmsSlope(p1, p2);

        com.google.android.gms.maps.model.LatLng[] points = new com.google.android.gms.maps.model.LatLng[distance - 1];
        if (m != Double.MAX_VALUE) {
            // y = mx + b

            double R = (p2.longitude - p1.longitude)/distance;// 每两点之间的距离
            // Longitude advances by R, and latitude follows the line through p1 with slope m. For
            // p1 (0,0), p2 (2,4) and distance 2: R = 2 and m = 0.5, so i = 1 gives (1,2), the
            // midpoint.
            for (int i=1;i<distance;i++) {
                double subX = p1.longitude + R*i;
                double subY = p1.latitude - (p1.longitude - subX) * m;
                points[i-1] = new com.google.android.gms.maps.model.LatLng(subY, subX);
            }

        } else {
            // On a vertical segment only latitude steps, and longitude is taken from p2, which
            // equals p1's.
            double R = (p2.latitude - p1.latitude)/distance;// 每两点之间的距离
            for (int i=1;i<distance;i++) {
                double subY = p1.latitude + R*i;
                points[i-1] = new com.google.android.gms.maps.model.LatLng(subY, p2.longitude);
            }
        }
        return points;
    }

    /**
     * 将[0,360] 转为 [-180, 180]
     */
    public float normalizeAngle(float degree) {
        float a = degree;
        // [0,180] passes through, and anything else loses 360, so 270 → -90. Only input in [0,360]
        // ends in [-180,180].
        if(0 <= degree && degree <= 180) {
            a = degree;
        }else{
            a = degree - 360;
        }
        return a;
    }
}
