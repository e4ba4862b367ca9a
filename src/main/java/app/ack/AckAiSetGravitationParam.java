/*
 * Holds seven integer settings, each with a plain getter and setter, on top of the BaseMessage
 * fields. Unlike the other ack classes in this package it has no readPayload, so in the code shown
 * its values come only from the setters and stay 0 until set. toString reports all seven for
 * logging.
 */
package app.ack;

public class AckAiSetGravitationParam extends BaseMessage {

    /**
     * All seven fields are plain ints with no range checks, and the setters store whatever they
     * are given, negatives included.
     */
    private int rotateDirection;
    private int rotateSpeed;
    private int horizontalDistance;
    private int riseHeight;
    private int ellipseInclinal;
    private int eccentricWheel;
    private int autoVideo;

    public int getAutoVideo() {
        return autoVideo;
    }

    public int getEccentricWheel() {
        return eccentricWheel;
    }

    public int getEllipseInclinal() {
        return ellipseInclinal;
    }

    public int getHorizontalDistance() {
        return horizontalDistance;
    }

    public int getRiseHeight() {
        return riseHeight;
    }

    public int getRotateDirection() {
        return rotateDirection;
    }

    public int getRotateSpeed() {
        return rotateSpeed;
    }

    public void setAutoVideo(int autoVideo) {
        this.autoVideo = autoVideo;
    }

    public void setEccentricWheel(int eccentricWheel) {
        this.eccentricWheel = eccentricWheel;
    }

    public void setEllipseInclinal(int ellipseInclinal) {
        this.ellipseInclinal = ellipseInclinal;
    }

    public void setHorizontalDistance(int horizontalDistance) {
        this.horizontalDistance = horizontalDistance;
    }

    public void setRiseHeight(int riseHeight) {
        this.riseHeight = riseHeight;
    }

    public void setRotateDirection(int rotateDirection) {
        this.rotateDirection = rotateDirection;
    }

    public void setRotateSpeed(int rotateSpeed) {
        this.rotateSpeed = rotateSpeed;
    }


    /**
     * Builds a one-line dump of all seven fields; the label text is a fixed string and is not
     * taken from the class name.
     */
    @Override
    public String toString() {
        return "AckAiSetGravitationPrameter{" +
                "rotateDirecetion=" + rotateDirection +
                ", rotateSpeed=" + rotateSpeed +
                ", horizontalDistance=" + horizontalDistance +
                ", riseHeight=" + riseHeight +
                ", ellipseInclinal=" + ellipseInclinal +
                ", eccentricWheel=" + eccentricWheel +
                ", autoVideo=" + autoVideo +
                '}';
    }
}
