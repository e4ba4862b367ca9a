/*
 * Builds a 50-point curve between two coordinates that swings around a given center, working
 * directly in degree units. curvePoints asks bearingBetween for the counterclockwise-from-east
 * angle of each line end as seen from the center. It takes each end's radius as a planar distance,
 * then places 48 interior points by stepping the angle clockwise while blending the radius
 * linearly. mirrorPoint separately reflects a point through a center.
 */
package app.image;

public class ArcPathCalculator {
    //方位角的计算
    public double bearingBetween(double lat1, double lon1, double lat2, double lon2) {
        double angle;
        double dx, dy;
        double tmpLon1 = lon1;
        double tmpLat1 = lat1;

        double se = 21412.0;
        // 度分换算，结果未被使用
        double la = tmpLon1 - Math.ceil(tmpLon1);
        la *= 60;
        double L2 = Math.ceil(la);

        double a, b, La, c, d;

        la = tmpLat1 - Math.ceil(tmpLat1);
        la *= 60;
        L2 = Math.ceil(la);

        // a varies linearly with lat1 and turns radian spans into lengths; b is a times cos(lat1)
        // and does the same for longitude spans, so c (east) and d (north) below are comparable.
        La = (tmpLat1 * Math.PI / 180);
        a = se * (90 - tmpLat1) / 90 + 6356725;
        b = Math.cos(La) * a;

        //####################################################################
        la = lon2 - Math.ceil(lon2);
        la *= 60;
        L2 = Math.ceil(la);

        la = lat2 - Math.ceil(lat2);
        la *= 60;
        L2 = Math.ceil(la);

        double KL = (lat2 * Math.PI / 180);
        double YL = Math.cos(KL);


        dx = lon2 - lon1;
        dy = lat2 - lat1;

        double lonSpan = (lon2 * Math.PI / 180 - lon1 * Math.PI / 180);//两点连线的变化角
        c = lonSpan * b;
        d = (KL - La) * a;
        // atan(|c/d|) is the angle off the north-south axis, in [0, 90]; coincident points make
        // c/d 0/0, so the result is NaN.
        angle = Math.atan(Math.abs(c / d)) * 180 / Math.PI;

        // These branches turn that angle into a clockwise-from-north bearing (north 0, east 90,
        // south 180, west 270); the north-east quadrant needs no change.
        if (dx > 0 && dy <= 0) // in quadra 1
        {
            angle = (90 - angle) + 90;
        } else if (dx <= 0 && dy < 0) // in quadra 2
        {
            angle = angle + 180;
        } else if (dx < 0 && dy >= 0) // in quadra 3
        {
            angle = 270 + (90 - angle);
        }

        // 450 minus the bearing, less 360 when above 360, gives a counterclockwise-from-east angle
        // in (0, 360]: north 90, west 180, south 270, east 360.
        angle = 360 - angle + 90;

        if (angle > 360) {
            angle = angle - 360;
        }
        return angle;
    }

    //given center and a point, calculate the symmetric point
    public double[] mirrorPoint(double latitude, double longitude, double centerLatitude, double centerLogitude) {
        // Center (1,1) and point (0,3) give {2, -1}, as {latitude, longitude}.
        double mirror_latitude = centerLatitude * 2 - latitude;
        double mirror_longitude = centerLogitude * 2 - longitude;

        double[] rel = new double[2];
        rel[0] = mirror_latitude;
        rel[1] = mirror_longitude;
        return rel;
    }


    /**
     * @param lineStartLatitude 直线起点纬度
     * @param lineStartLogitude 直线起点经度
     * @param lineEndLatitude   直线终点纬度
     * @param lineEndLogitude   直线终点经度
     * @param centerLatitude    圆心纬度
     * @param centerLogitude    圆心经度
     */
    public double[][] curvePoints(double lineStartLatitude, double lineStartLogitude, double lineEndLatitude, double lineEndLogitude, double centerLatitude, double centerLogitude) {
        //取Num个点，第一点是line的起点，第五十点是line的终点
        int shapePointNum = 50;
        double[][] resultPoints = new double[shapePointNum][2];

        resultPoints[0][0] = lineStartLatitude;
        resultPoints[0][1] = lineStartLogitude;
        resultPoints[49][0] = lineEndLatitude;
        resultPoints[49][1] = lineEndLogitude;

        //给定line终点，计算line终点相对于（center，0度）的theta
        double lineStartAngle;
        double lineEndAngle;

        // Angles are counterclockwise from east, matching the sin-for-latitude, cos-for-longitude
        // placement in the loop.
        lineStartAngle = bearingBetween(centerLatitude, centerLogitude, lineStartLatitude, lineStartLogitude);
        lineEndAngle = bearingBetween(centerLatitude, centerLogitude, lineEndLatitude, lineEndLogitude);

        //计算半径
        double startRadius;//直线起点的 longitude distance
        double endRadius;//直线终点的 longitude distance

        startRadius = Math.sqrt(((centerLatitude - lineStartLatitude) * (centerLatitude - lineStartLatitude) + (centerLogitude - lineStartLogitude) * (centerLogitude - lineStartLogitude)));
        endRadius = Math.sqrt(((centerLatitude - lineEndLatitude) * (centerLatitude - lineEndLatitude) + (centerLogitude - lineEndLogitude) * (centerLogitude - lineEndLogitude)));

        //计算半径每次变化的值
        double radiusSpan;

        radiusSpan = (startRadius - endRadius) / 50;

        //计算角度每次变化的值
        double angleSpan;

        // Both branches give a step of zero or less, so the points always turn clockwise: start 10
        // and end 80 give a 290-degree sweep and a step of about -5.18, while start 80 and end 10
        // give -1.25.
        if (lineEndAngle - lineStartAngle > 0) {
            angleSpan = -((360 - lineEndAngle + lineStartAngle) / (56));
        } else {
            angleSpan = (lineEndAngle - lineStartAngle) / (56);
        }

        //同心圆绘制方法
        double latitude, longitude;

        for (int i = 1; i < 49; i++) {
            double theda = lineStartAngle + (i * angleSpan);
            if (theda > 360) {
                theda = theda - 360;
            }
            // The radius moves from startRadius toward endRadius by one fiftieth of their
            // difference per step.
            double radius = startRadius - i * radiusSpan;

            latitude = centerLatitude + radius * Math.sin(theda * Math.PI / 180);
            longitude = centerLogitude + radius * Math.cos(theda * Math.PI / 180);

            resultPoints[i][0] = latitude;
            resultPoints[i][1] = longitude;
        }
        return resultPoints;
    }
}
