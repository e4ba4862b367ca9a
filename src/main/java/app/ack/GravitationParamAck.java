/*
 * Decodes gravitation-mode parameters after the shared header, 26 body bytes in all. The body
 * holds six signed byte settings, a start longitude and latitude as doubles, and a start height
 * and nose point as shorts.
 */
package app.ack;

import protocol.frame.ExtraData;

public class GravitationParamAck extends BaseMessage {
    private int rotateDirection;
    private int rotateSpeed;
    private int horizontalDistance;
    private int riseHeight;
    private int ellipseInclinal;
    private int eccentricWheel;
    private double startLng;
    private double startLat;
    private float startHeight;
    private float startNosePoint;

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        // Each byte setting keeps its sign, so its range is -128 to 127; 0xC8 comes back as -56.
        rotateDirection = extraData.getPayload().readByte();
        rotateSpeed = extraData.getPayload().readByte();
        horizontalDistance = extraData.getPayload().readByte();
        riseHeight = extraData.getPayload().readByte();
        ellipseInclinal = extraData.getPayload().readByte();
        eccentricWheel = extraData.getPayload().readByte();
        // Longitude comes before latitude in the body; swapping these two reads would exchange the
        // coordinates.
        startLng = extraData.getPayload().readDouble();
        startLat = extraData.getPayload().readDouble();
        // Start height and nose point are signed 16-bit integers widened to float, so they carry
        // no fraction: raw 1500 gives 1500.0.
        startHeight = extraData.getPayload().readShort();
        startNosePoint = extraData.getPayload().readShort();
    }

	public int getHorizontalDistance()
	{
		return horizontalDistance;
	}

	public double getStartLat()
	{
		return startLat;
	}

	public double getStartLng()
	{
		return startLng;
	}

	public float getStartNosePoint()
	{
		return startNosePoint;
	}

	@Override
    public String toString() {
        return "AckAiGetGravitationPrameter{" +
                "rotateDirecetion=" + rotateDirection +
                ", rotateSpeed=" + rotateSpeed +
                ", horizontalDistance=" + horizontalDistance +
                ", riseHeight=" + riseHeight +
                ", ellipseInclinal=" + ellipseInclinal +
                ", eccentricWheel=" + eccentricWheel +
                ", startLng=" + startLng +
                ", startLat=" + startLat +
                ", startHeight=" + startHeight +
                ", startNosePoint=" + startNosePoint +
                '}';
    }

    /** The start height. */
    public float getAltitude() {
        return startHeight;
    }
}
