/*
 * Holds one no-fly zone record read from a frame. readFrom unpacks a 16-bit attribute word into
 * the zone state, user type, shape and edge count, reads the height limit and centre, and then
 * reads a tail whose layout depends on the shape. Shapes 0 and 1 carry two radii and two direction
 * points, shape 2 carries eight named corners, and shape 3 carries an edge list. The getters
 * return what that shape filled in: the corner points stay null and the radii stay 0 for shapes
 * that do not carry them.
 */
package app.playback;

import com.briritor.x8sdk.entity.FLatLng;

import java.util.ArrayList;
import java.util.List;

import protocol.frame.ByteReader;
import protocol.frame.ExtraData;
import app.ack.BaseMessage;

public class NoFlyZonePlayback extends BaseMessage {

    int forbiddenType;//禁飞状态
    int userType;//用户身份
    int polygonShape;//多边形形状
    int numEdges;//多边形边数
    /**
     * The packed attribute word, kept as read so toString can show it.
     */
    short attributeByte;//原始数值
    int heightLimit;//飞行限高
    double nfzPointLat;//禁飞点纬度
    double nfzPointLon;//禁飞点经度
    int heightLimitRadius;//限高半径
    int noflyRadius;//禁飞半径
    double startDirAngleLat;//起始方向纬度
    double startDirAngleLon;//起始方向经度
    double endDirAngleLat;//终点方向纬度
    double endDirAngleLon;//终点方向经度
    FLatLng nfzPoint;
    FLatLng startDirPoint;
    FLatLng endDirPoint;


    //矩形顶点
    double nfzPointB1Lat;
    double nfzPointB1Lon;
    double nfzPointC1Lat;
    double nfzPointC1Lon;
    double nfzPointA1Lat;
    double nfzPointA1Lon;
    double nfzPointA2Lat;
    double nfzPointA2Lon;
    double nfzPointC2Lat;
    double nfzPointC2Lon;
    double nfzPointB2Lat;
    double nfzPointB2Lon;
    double nfzPointD1Lat;
    double nfzPointD1Lon;
    double nfzPointD2Lat;
    double nfzPointD2Lon;

    FLatLng a1Point;
    FLatLng a2Point;
    FLatLng c1Point;
    FLatLng c2Point;
    FLatLng b1Point;
    FLatLng b2Point;
    FLatLng d1Point;
    FLatLng d2Point;

    List<FLatLng> points=new ArrayList<FLatLng>();

    public void readFrom(ExtraData ed) {
        super.parseHeader(ed);
        ByteReader bd = ed.getReader();
        // Bit layout: 0–1 forbiddenType, 2–3 userType, 4–6 polygonShape, 7–11 numEdges. Shift
        // binds before &, so each line is (word >> n) & mask. For example, 0x0191 (401) gives
        // forbidden 1, user 0, shape 1 and 3 edges.
        attributeByte = bd.readShort();
        forbiddenType = attributeByte & 0b11;
        userType = attributeByte >> 2 & 0b11;
        polygonShape = attributeByte >> 4 & 0b111;
        numEdges = attributeByte >> 7 & 0b11111;
        this.heightLimit = bd.readShort();
        // Floats are widened to double, so the centre carries only float precision.
        this.nfzPointLat = bd.readFloat();
        this.nfzPointLon = bd.readFloat();
        this.nfzPoint=new FLatLng(nfzPointLat, nfzPointLon);

        // | with booleans evaluates both sides and gives the same result as ||.
        if (polygonShape == 0 | polygonShape == 1) {
            // Both radii are scaled by 10. Both are masked to unsigned, so raw 0xFFFF gives
            // 655350.
            this.heightLimitRadius = (bd.readShort() & 0xFFFF) * 10;
            this.noflyRadius = (bd.readShort() & 0xFFFF) * 10;
            // The direction points are read longitude-first, the reverse of the centre, and they
            // are swapped into latitude, longitude order for FLatLng.
            this.startDirAngleLon = bd.readFloat();
            this.startDirAngleLat = bd.readFloat();
            this.startDirPoint=new FLatLng(startDirAngleLat, startDirAngleLon);

            this.endDirAngleLon = bd.readFloat();
            this.endDirAngleLat = bd.readFloat();
            this.endDirPoint=new FLatLng(endDirAngleLat, endDirAngleLon);
        }
        // The order on the wire is B1, C1, A1, A2, C2, B2, D1, D2, each as latitude then
        // longitude.
        if (polygonShape == 2) {
            this.nfzPointB1Lat = bd.readFloat();
            this.nfzPointB1Lon = bd.readFloat();
            this.b1Point=new FLatLng(nfzPointB1Lat, nfzPointB1Lon);

            this.nfzPointC1Lat = bd.readFloat();
            this.nfzPointC1Lon = bd.readFloat();
            this.c1Point=new FLatLng(nfzPointC1Lat, nfzPointC1Lon);

            this.nfzPointA1Lat = bd.readFloat();
            this.nfzPointA1Lon = bd.readFloat();
            this.a1Point=new FLatLng(nfzPointA1Lat, nfzPointA1Lon);

            this.nfzPointA2Lat = bd.readFloat();
            this.nfzPointA2Lon = bd.readFloat();
            this.a2Point=new FLatLng(nfzPointA2Lat, nfzPointA2Lon);

            this.nfzPointC2Lat = bd.readFloat();
            this.nfzPointC2Lon = bd.readFloat();
            this.c2Point=new FLatLng(nfzPointC2Lat, nfzPointC2Lon);

            this.nfzPointB2Lat = bd.readFloat();
            this.nfzPointB2Lon = bd.readFloat();
            this.b2Point=new FLatLng(nfzPointB2Lat, nfzPointB2Lon);

            this.nfzPointD1Lat = bd.readFloat();
            this.nfzPointD1Lon = bd.readFloat();
            this.d1Point=new FLatLng(nfzPointD1Lat, nfzPointD1Lon);

            this.nfzPointD2Lat = bd.readFloat();
            this.nfzPointD2Lon = bd.readFloat();
            this.d2Point=new FLatLng(nfzPointD2Lat, nfzPointD2Lon);
        }
        // Reads numEdges points, at most 31 from the 5-bit field, each as latitude then longitude.
        // Shapes 4 to 7 read nothing after the centre.
        if (polygonShape == 3&&numEdges>0) {
            for (int i = 0; i < numEdges; i++) {
                FLatLng point = new FLatLng();
                point.latitude = bd.readFloat();
                point.longitude = bd.readFloat();
                // Points are added to the list made with the instance, so a second readFrom on the
                // same object keeps the earlier points.
                this.points.add(point);
            }
        }
    }

    /**
     * Null unless polygonShape was 2. The same holds for every corner getter.
     */
    public FLatLng getA1Point() {
        return a1Point;
    }

    public FLatLng getA2Point() {
        return a2Point;
    }

    public FLatLng getB1Point() {
        return b1Point;
    }

    public FLatLng getB2Point() {
        return b2Point;
    }

    public FLatLng getC1Point() {
        return c1Point;
    }

    public FLatLng getC2Point() {
        return c2Point;
    }

    public FLatLng getNfzPoint() {
        return nfzPoint;
    }

    public FLatLng getD1Point() {
        return d1Point;
    }

    public FLatLng getD2Point() {
        return d2Point;
    }

    public int getHeightLimit() {
        return heightLimit;
    }

    /**
     * 0 unless polygonShape was 0 or 1, like getNoflyRadius.
     */
    public int getHeightLimitRadius() {
        return heightLimitRadius;
    }

    public int getNoflyRadius() {
        return noflyRadius;
    }

    public int getNumEdges() {
        return numEdges;
    }

    public List<FLatLng> getPoints() {
        return points;
    }

    public int getPolygonShape() {
        return polygonShape;
    }

    /**
     * Only forbiddenType 1 counts. The codes 0, 2 and 3 all give false.
     */
    public boolean isForbidden() {
        return this.forbiddenType==1;
    }

    @Override
    public String toString() {
        // The shape-3 point list is not printed.
        return "AckNoFlyNormal{" + ", forbiddenType=" + forbiddenType + ", userType=" + userType + ", polygonShape=" + polygonShape + ", numEudges=" + numEdges + ", attributeByte=" + attributeByte + ", heightLimit=" + heightLimit
                + ", nfzPointLat=" + nfzPointLat + ", nfzPointLon=" + nfzPointLon
                + ", heightLimitRadius=" + heightLimitRadius + ", noflyRadius=" + noflyRadius + ", startDirAngleLat=" + startDirAngleLat + ", startDirAngleLon=" + startDirAngleLon + ", endDirAngleLat=" + endDirAngleLat + ", endDirAngleLon=" + endDirAngleLon
                + ", nfzPointB1Lat=" + nfzPointB1Lat + ", nfzPointB1Lon=" + nfzPointB1Lon + ", nfzPointC1Lat=" + nfzPointC1Lat + ", nfzPointC1Lon=" + nfzPointC1Lon + ", nfzPointA1Lat=" + nfzPointA1Lat + ", nfzPointA1Lon=" + nfzPointA1Lon + ", nfzPointA2Lat=" + nfzPointA2Lat + ", nfzPointA2lon=" + nfzPointA2Lon + ", nfzPointC2Lat=" + nfzPointC2Lat + ", nfzPointC2Lon=" + nfzPointC2Lon + ", nfzPointB2Lat=" + nfzPointB2Lat + ", nfzPointB2Lon=" + nfzPointB2Lon + ", nfzPointD1Lat=" + nfzPointD1Lat + ", nfzPointD1Lon=" + nfzPointD1Lon + ", nfzPointD2Lat=" + nfzPointD2Lat + ", nfzPointD2Lon=" + nfzPointD2Lon
                + '}';
    }

}
