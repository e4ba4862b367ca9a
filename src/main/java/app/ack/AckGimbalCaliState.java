/*
 * Reads a gimbal calibration report: the header, then six point bytes, then a four-byte error
 * code, then a step byte and a status byte, twelve bytes in all. Each value is read in frame
 * order, so moving any read shifts every field after it. The points, step and status have getters;
 * caliErrorCode appears only in toString.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckGimbalCaliState extends BaseMessage {
    private int firstPoint;
    private int secondPoint;
    private int thirdPoint;
    private int fourthPoint;
    private int fifthPoint;
    private int sixthPoint;
    private int caliErrorCode;
    private int caliStep;
    private int status;

    public int getCaliStep() {
        return caliStep;
    }

    public int getFifthPoint() {
        return fifthPoint;
    }

    public int getFirstPoint() {
        return firstPoint;
    }

    public int getFourthPoint() {
        return fourthPoint;
    }

    public int getSecondPoint() {
        return secondPoint;
    }

    public int getSixthPoint() {
        return sixthPoint;
    }

    public int getStatus() {
        return status;
    }

    public int getThirdPoint() {
        return thirdPoint;
    }

    public void unpack(ExtraData data) {
        super.parseHeader(data);
        firstPoint = data.reader().readByte();
        secondPoint = data.reader().readByte();
        thirdPoint = data.reader().readByte();
        fourthPoint = data.reader().readByte();
        fifthPoint = data.reader().readByte();
        sixthPoint = data.reader().readByte();
        // The four-byte error code sits between the point bytes and the step byte. Reading it as a
        // byte or moving it would misalign caliStep and status.
        caliErrorCode = data.reader().readInt();
        caliStep = data.reader().readByte();
        status = data.reader().readByte();
    }

    @Override
    public String toString() {
        return "AckGetGimbalCaliState{" +
                "firstPointPercent=" + firstPoint +
                ", secondPointPercent=" + secondPoint +
                ", thridPointPercent=" + thirdPoint +
                ", fourthPointPercent=" + fourthPoint +
                ", fifthPointPercent=" + fifthPoint +
                ", sixthPointPercent=" + sixthPoint +
                ", caliErrorCode=" + caliErrorCode +
                ", caliStep=" + caliStep +
                ", status=" + status +
                '}';
    }
}
