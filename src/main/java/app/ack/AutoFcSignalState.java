/*
 * Parses eight signal bytes covering satellites, GPS accuracy and speed, radio signal and a
 * magnetic reading, and grades them. GPS quality comes from the accuracy fields and the satellite
 * count, and link quality comes from rptsRec alone.
 */
package app.ack;

import protocol.frame.ExtraData;
import app.signal.FcConnectionState;
import app.signal.GpsSignalLevel;

public class AutoFcSignalState extends BaseMessage {

    int satelliteNumber;

    int gpsVertical;

    int gpsHorizontal;

    int gpsPosition;


    int gpsSpeed;

    int rfsignal;

    int rptsRec;

    int magnetic;

    /**
     * Distance of magnetic/10 from 1, in percent, truncated by the cast: magnetic 15 gives |1.5 -
     * 1| * 100 = 50, and 5 also gives 50.
     */
    public int getMagneticDeviation() {
        return (int) (Math.abs(magnetic / 10f - 1) * 100);
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public GpsSignalLevel getGpsSignalLevel() {
        // The checks run in order and the first match wins; horizontal 5, vertical 10, speed 30
        // and 12 satellites give STRONG. Because the fields are ints, a float bound such as 0.6f
        // lets only 0 or below pass, and 2.2f lets up to 2 pass. Anything that matches no check is
        // LOW.
        if (gpsHorizontal < 10 && gpsVertical < 20 && gpsSpeed < 60 && satelliteNumber > 10) {
            return GpsSignalLevel.STRONG;
        }

        if (gpsHorizontal < 18 && gpsVertical < 3 && gpsSpeed < 0.6f && satelliteNumber > 8) {
            return GpsSignalLevel.STRONG;
        }
        if (gpsHorizontal < 2.2f && gpsVertical < 3.5f
                && gpsSpeed < 0.8f && satelliteNumber > 8) {
            return GpsSignalLevel.MIDDLE;
        }

        if (gpsHorizontal < 3.0f && gpsVertical < 5.5f
                && gpsSpeed < 1.2f && satelliteNumber > 8) {
            return GpsSignalLevel.LOW;
        }

        return GpsSignalLevel.LOW;
    }

    public FcConnectionState getRfSignalLevel() {
        // rptsRec above 80 gives STRONG, 30 to 80 gives MIDDLE and below 30 gives LOW: 81 is
        // STRONG, 80 is MIDDLE and 29 is LOW.
        if (isRptsHigh()) {
            return FcConnectionState.STRONG;
        }
        if (isRptsMid()) {
            return FcConnectionState.MIDDLE;
        } else if (isRptsLow()) {
            return FcConnectionState.LOW;
        }
        return FcConnectionState.NOSIGNAL;
    }

    public boolean isRptsLow() {
        return rptsRec < 30;
    }

    public boolean isRptsMid() {
        return rptsRec >= 30 && rptsRec <= 80;
    }

    /** The radio signal byte as reported. */
    public int getRssi() {
        return rfsignal;
    }

    public boolean isRptsHigh() {
        return rptsRec > 80;
    }

    /**
     * Eight signed bytes are read in fixed order, so a raw byte above 127 reads as negative and
     * passes the less-than checks above.
     */
    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        satelliteNumber = extraData.reader().readByte();
        gpsVertical = extraData.reader().readByte();
        gpsHorizontal = extraData.reader().readByte();
        gpsPosition = extraData.reader().readByte();
        gpsSpeed = extraData.reader().readByte();
        rfsignal = extraData.reader().readByte();
        rptsRec = extraData.reader().readByte();
        magnetic = extraData.reader().readByte();
    }

    @Override
    public String toString() {
        return "AutoFcSignalState{" +
                "satelliteNumber=" + satelliteNumber +
                ", gpsVertical=" + gpsVertical +
                ", gpsHorizontal=" + gpsHorizontal +
                ", gpsPosition=" + gpsPosition +
                ", gpsSpeed=" + gpsSpeed +
                ", rfsignal=" + rfsignal +
                ", rptsRec=" + rptsRec +
                ", magnetic=" + magnetic +
                '}';
    }
}
