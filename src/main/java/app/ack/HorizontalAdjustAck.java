/*
 * Decodes a horizontal-adjust reply holding one angle.
 */
package app.ack;

import protocol.frame.ExtraData;
import app.util2.ByteConverter;

public class HorizontalAdjustAck extends BaseMessage {
    
	float angle;

	public float getAngle()
	{
		return angle;
	}

    public void parse(ExtraData extraData) {
		super.parseHeader(extraData);
		// The four body bytes are copied in arrival order and ByteConverter builds the float from
		// them, so its byte order decides the value.
		byte[] bytes = new byte[4];
		bytes[0] = extraData.getPayload().readByte();
		bytes[1] = extraData.getPayload().readByte();
		bytes[2] = extraData.getPayload().readByte();
		bytes[3] = extraData.getPayload().readByte();
		angle = ByteConverter.toFloat(bytes, 0);
	}

	@Override
    public String toString() {
        return "AckGetHorizontalAdjust{" +
                "angle=" + angle +
                '}';
    }
}
