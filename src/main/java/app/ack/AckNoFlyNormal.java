/*
 * Decodes one no-fly-zone record. parse reads the header and unpacks a 16-bit attribute word into
 * zone type, user type, shape and vertex count. It then reads a height limit and a centre point,
 * followed by a tail that depends on the shape: radii and two direction points for shapes 0 and 1,
 * eight named corner points for shape 2, or a list of vertices for shape 3. The getters expose the
 * results, and fields for shapes that are not present stay null or zero.
 */
package app.ack;

import protocol.frame.ExtraData;
import com.briritor.x8sdk.entity.FLatLng;
import geo.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class AckNoFlyNormal extends BaseMessage {

    private short attributeByte;//2  ----bit0~1禁飞/解禁 bit2~3  bit4~6   bit7~11

    /**
     * Filled only for shape 3 and only ever appended to, so a second parse on the same instance
     * adds to the vertices from the first.
     */
    List<FLatLng> points = new ArrayList<>();
    int forbiddenType;//不允许飞行区域类型
    int userType;//用户类型

    int polygonShape;//多边形是否可飞状态  圆形0  矩形1   四边形2   多边形3
    int numEdges;//多边形拐点数量
    int heightLimit;//有效高度
    double nfzPointLat;//4//真实经纬度
    double nfzPointLon;//4//真实经纬度
    int heightLimitRadius;//(int)*10//=>(double)*0.1
    int noflyRadius; // (int)*10  //=>(double)*0.1


    double startDirAngleLat;//4
    double startDirAngleLon;//4
    double endDirAngleLat;// 4
    double endDirAngleLon;// 4


    double nfzPointB1Lat;//4
    double nfzPointB1Lon;//4
    double nfzPointC1Lat;//4
    double nfzPointC1Lon;//4
    double nfzPointA1Lat;//4
    double nfzPointA1Lon;//4
    double nfzPointA2Lat;//4
    double nfzPointA2lon;//4
    double nfzPointC2Lat;//4
    double nfzPointC2Lon;//4
    double nfzPointB2Lat;//4
    double nfzPointB2Lon;//4
    double nfzPointD1Lat;//4
    double nfzPointD1Lon;//4
    double nfzPointD2Lat;//4
    double nfzPointD2Lon;//4


    //禁飞点

    FLatLng startDirAngle;
    FLatLng endDirAngle;

    /**
     * Set on every parse, whatever the shape; it and the shape-2 corners pass through
     * CoordinateConverter, while the direction points and polygon vertices do not.
     */
    FLatLng center;

    FLatLng d1;


    FLatLng b1;

    FLatLng c1;

    FLatLng a1;

    FLatLng a2;

    FLatLng c2;

    FLatLng b2;

    FLatLng d2;

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        // Bit layout of the attribute word, e.g. 0x01B1 (433): bits 0-1 give forbiddenType 1, bits
        // 2-3 give userType 0, bits 4-6 give polygonShape 3 (433>>4=27, 27&7=3), and bits 7-11
        // give numEdges 3 (433>>7=3), so at most 31 vertices can be signalled.
        attributeByte = extraData.getReader().readShort();
        forbiddenType = attributeByte & 0x0003;
        userType = (attributeByte >> 2) & 0x0003;
        polygonShape = (attributeByte >> 4) & 0x0007;
        numEdges = (attributeByte >> 7) & 0x001F;
        // Read as a signed 16-bit value, so heightLimit ranges from -32768 to 32767.
        heightLimit = extraData.getReader().readShort();
        // Each float is widened to double; here the pair is read latitude first, unlike the
        // direction points below.
        nfzPointLat = extraData.getReader().readFloat();
        nfzPointLon = extraData.getReader().readFloat();
        center = CoordinateConverter.convert(nfzPointLat, nfzPointLon);
        // Shapes 0 and 1 share the same tail of two radii and two direction points; the shape
        // tests exclude one another, so exactly one block below runs for shapes 0 to 3 and none
        // runs for 4 to 7.
        if (polygonShape == 0 | polygonShape == 1) {
            // Each radius is a signed short scaled by 10, e.g. a wire value of 150 becomes 1500.
            heightLimitRadius = extraData.getReader().readShort() * 10;
            noflyRadius = extraData.getReader().readShort() * 10;

            // Direction points arrive longitude first and are built directly into FLatLng without
            // coordinate conversion.
            startDirAngleLon = extraData.getReader().readFloat();
            startDirAngleLat = extraData.getReader().readFloat();
            startDirAngle = new FLatLng(startDirAngleLat, startDirAngleLon);
            endDirAngleLon = extraData.getReader().readFloat();
            endDirAngleLat = extraData.getReader().readFloat();
            endDirAngle = new FLatLng(endDirAngleLat, endDirAngleLon);
        }
        if (polygonShape == 2) {
            // The eight corners are read in the fixed wire order B1, C1, A1, A2, C2, B2, D1, D2,
            // each latitude then longitude; reordering these reads would shift every later point.
            nfzPointB1Lat = extraData.getReader().readFloat();
            nfzPointB1Lon = extraData.getReader().readFloat();
            b1 = CoordinateConverter.convert(nfzPointB1Lat, nfzPointB1Lon);

            nfzPointC1Lat = extraData.getReader().readFloat();
            nfzPointC1Lon = extraData.getReader().readFloat();
            c1 = CoordinateConverter.convert(nfzPointC1Lat, nfzPointC1Lon);


            nfzPointA1Lat = extraData.getReader().readFloat();
            nfzPointA1Lon = extraData.getReader().readFloat();
            a1 = CoordinateConverter.convert(nfzPointA1Lat, nfzPointA1Lon);

            nfzPointA2Lat = extraData.getReader().readFloat();
            nfzPointA2lon = extraData.getReader().readFloat();
            a2 = CoordinateConverter.convert(nfzPointA2Lat, nfzPointA2lon);


            nfzPointC2Lat = extraData.getReader().readFloat();
            nfzPointC2Lon = extraData.getReader().readFloat();
            c2 = CoordinateConverter.convert(nfzPointC2Lat, nfzPointC2Lon);

            nfzPointB2Lat = extraData.getReader().readFloat();
            nfzPointB2Lon = extraData.getReader().readFloat();
            b2 = CoordinateConverter.convert(nfzPointB2Lat, nfzPointB2Lon);


            nfzPointD1Lat = extraData.getReader().readFloat();
            nfzPointD1Lon = extraData.getReader().readFloat();
            d1 = CoordinateConverter.convert(nfzPointD1Lat, nfzPointD1Lon);


            nfzPointD2Lat = extraData.getReader().readFloat();
            nfzPointD2Lon = extraData.getReader().readFloat();
            d2 = CoordinateConverter.convert(nfzPointD2Lat, nfzPointD2Lon);


        }
        // Reads numEdges vertex pairs, latitude then longitude, straight into FLatLng fields
        // without conversion; when numEdges is 0, nothing is read.
        if (polygonShape == 3) {//多边型禁飞区
            if (numEdges > 0) {
                for (int i = 0; i < numEdges; i++) {
                    FLatLng latLng = new FLatLng();
                    latLng.latitude = extraData.getReader().readFloat();
                    latLng.longitude = extraData.getReader().readFloat();
                    points.add(latLng);
                }
            }
        }


    }


    public FLatLng getA1() {
        return a1;
    }

    public FLatLng getA2() {
        return a2;
    }

    public FLatLng getB1() {
        return b1;
    }

    public FLatLng getB2() {
        return b2;
    }

    public FLatLng getC1() {
        return c1;
    }

    public FLatLng getC2() {
        return c2;
    }

    public FLatLng getCenter() {
        return center;
    }

    public FLatLng getD1() {
        return d1;
    }

    public FLatLng getD2() {
        return d2;
    }

    public int getHeightLimit() {
        return heightLimit;
    }

    /**
     * Already multiplied by 10 in parse; it is zero unless the shape is 0 or 1.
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

    /**
     * Returns the instance's own list, so changes a caller makes show up in later reads.
     */
    public List<FLatLng> getPoints() {
        return points;
    }

    public int getPolygonShape() {
        return polygonShape;
    }

    /**
     * True only for forbiddenType 1; values 0, 2 and 3 all report false.
     */
    public boolean isForbidden() {
        return forbiddenType == 1;
    }

    @Override
    public String toString() {
        return "AckNoFlyNormal{" +
                "points=" + points +
                ", forbiddenType=" + forbiddenType +
                ", userType=" + userType +
                ", polygonShape=" + polygonShape +
                ", numEudges=" + numEdges +
                ", attributeByte=" + attributeByte +
                ", heightLimit=" + (heightLimit) +
                ", nfzPointLat=" + nfzPointLat +
                ", nfzPointLon=" + nfzPointLon +
                ", heightLimitRadius=" + heightLimitRadius +
                ", noflyRadius=" + noflyRadius +
                ", startDirAngleLat=" + startDirAngleLat +
                ", startDirAngleLon=" + startDirAngleLon +
                ", endDirAngleLat=" + endDirAngleLat +
                ", endDirAngleLon=" + endDirAngleLon +
                ", nfzPointB1Lat=" + nfzPointB1Lat +
                ", nfzPointB1Lon=" + nfzPointB1Lon +
                ", nfzPointC1Lat=" + nfzPointC1Lat +
                ", nfzPointC1Lon=" + nfzPointC1Lon +
                ", nfzPointA1Lat=" + nfzPointA1Lat +
                ", nfzPointA1Lon=" + nfzPointA1Lon +
                ", nfzPointA2Lat=" + nfzPointA2Lat +
                ", nfzPointA2lon=" + nfzPointA2lon +
                ", nfzPointC2Lat=" + nfzPointC2Lat +
                ", nfzPointC2Lon=" + nfzPointC2Lon +
                ", nfzPointB2Lat=" + nfzPointB2Lat +
                ", nfzPointB2Lon=" + nfzPointB2Lon +
                ", nfzPointD1Lat=" + nfzPointD1Lat +
                ", nfzPointD1Lon=" + nfzPointD1Lon +
                ", nfzPointD2Lat=" + nfzPointD2Lat +
                ", nfzPointD2Lon=" + nfzPointD2Lon +
                ", startDirAngle=" + startDirAngle +
                ", endDirAngle=" + endDirAngle +
                ", center=" + center +
                ", d1=" + d1 +
                ", b1=" + b1 +
                ", c1=" + c1 +
                ", a1=" + a1 +
                ", a2=" + a2 +
                ", c2=" + c2 +
                ", b2=" + b2 +
                ", d2=" + d2 +
                '}';
    }
}
