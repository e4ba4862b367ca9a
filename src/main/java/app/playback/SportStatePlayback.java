/*
 * Holds an aircraft motion record: readFrom parses the header and the position doubles, builds
 * targetPoint from them through CoordinateConverter, and then reads the height, speeds, attitude,
 * heading and home distance in wire order. getLatitude and getLongitude return the raw position,
 * while the target getters return the converted one.
 */
package app.playback;

import com.briritor.x8sdk.entity.FLatLng;

import protocol.frame.ExtraData;
import app.ack.BaseMessage;
import geo.CoordinateConverter;

public class SportStatePlayback extends BaseMessage {
    double longitude;       //飞机当前经度
    double latitude;        //飞机当前纬度
    float height;           //飞机高度
    int groupSpeed;         //当前地速
    int downVelocity;       //垂直速度
    int rollAngle;          //当前滚转角
    int pitchAngle;         //当前俯仰角
    /**
     * getHeadingDegrees divides by 10, so raw 1234 gives 123.4°.
     */
    int headingAngle;       //飞机机头指向 单位：0.1°
    int reserve1, reserve2;
    float homeDistance;     //飞机距返航点距离
    /**
     * A placeholder point until readFrom replaces it with the converted point.
     */
    FLatLng targetPoint=new FLatLng();
    public float  getHeadingDegrees(){
        return  headingAngle/10f;
    }
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getDownVelocity() {
        return downVelocity;
    }

    public int getGroupSpeed() {
        return groupSpeed;
    }

    public float getHeight() {
        return height;
    }

    public float getHomeDistance() {
        return homeDistance;
    }

    /**
     * Comes from the converted point, which can differ from getLatitude.
     */
    public double getTargetLatitude() {
        return targetPoint.latitude;
    }
    public double getTargetLongitude() {
        return targetPoint.longitude;
    }

    public void readFrom(ExtraData b_) {
        super.parseHeader(b_);
        longitude=b_.getReader().readDouble();
        latitude=b_.getReader().readDouble();
        // Runs right after both coordinates are read and before the rest of the frame. It is
        // called as latitude, longitude even though longitude comes first on the wire.
        targetPoint= CoordinateConverter.convert(latitude,longitude);
        height=b_.getReader().readFloat();
        // These shorts are stored unscaled. Only the heading has a unit conversion, in
        // getHeadingDegrees.
        groupSpeed=b_.getReader().readShort();
        downVelocity=b_.getReader().readShort();
        rollAngle=b_.getReader().readShort();
        pitchAngle=b_.getReader().readShort();
        headingAngle=b_.getReader().readShort();
        // The reserve bytes are read so homeDistance lines up.
        reserve1=b_.getReader().readByte();
        reserve2=b_.getReader().readByte();
        homeDistance=b_.getReader().readFloat();
    }

    @Override
    public String toString() {
        // Prints the converted point under the name fLatLng.
        return "AutoFcSportStatePlayback{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", height=" + height +
                ", groupSpeed=" + groupSpeed +
                ", downVelocity=" + downVelocity +
                ", rollAngle=" + rollAngle +
                ", pitchAngle=" + pitchAngle +
                ", headingAngle=" + headingAngle +
                ", reserve1=" + reserve1 +
                ", reserve2=" + reserve2 +
                ", homeDistance=" + homeDistance +
                ", fLatLng=" + targetPoint +
                '}';
    }
}
