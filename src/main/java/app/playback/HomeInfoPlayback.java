/*
 * Holds a home-point record: readFrom parses the header, then the longitude and latitude as
 * doubles, the height as a float and three one-byte fields. Only the position and the height have
 * getters.
 */
package app.playback;

import protocol.frame.ExtraData;
import app.ack.BaseMessage;

public class HomeInfoPlayback extends BaseMessage {
    double  homeLongitude;              //home点经度
    double homeLatitude;                //home点纬度
    float height;                        //home点高度
    /**
     * The three byte fields appear only in toString.
     */
    int homePointAccuracy;              //Home点精度
    int homePointType;                   //Home点类型
    int homePointStatus;                 //Home点状态

    public float getHeight() {
        return height;
    }

    public double getHomeLatitude() {
        return homeLatitude;
    }

    public double getHomeLongitude() {
        return homeLongitude;
    }



    public void readFrom(ExtraData b_) {
        super.parseHeader(b_);
        // Longitude is read before latitude, so the order of these two lines matters.
        homeLongitude = b_.getReader().readDouble();
        homeLatitude = b_.getReader().readDouble();
        this.height = b_.getReader().readFloat();
        this.homePointAccuracy=b_.getReader().readByte();
        this.homePointType=b_.getReader().readByte();
        // Bytes are stored without masking, so their sign follows readByte.
        this.homePointStatus=b_.getReader().readByte();
    }

    @Override
    public String toString() {
        return "AutoHomeInfoPlayback{" +
                "homeLongitude=" + homeLongitude +
                ", homeLatitude=" + homeLatitude +
                ", height=" + height +
                ", homePointAccuracy=" + homePointAccuracy +
                ", homePointType=" + homePointType +
                ", homePointStatus=" + homePointStatus +
                '}';
    }
}
