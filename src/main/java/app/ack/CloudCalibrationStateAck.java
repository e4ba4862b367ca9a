/*
 * Decodes one progress byte after the shared header.
 */
package app.ack;

import protocol.frame.ExtraData;

public class CloudCalibrationStateAck extends BaseMessage {

    /** The remote controller's pairing progress (0x0b/0x10), 0-100, the body's first byte. */
    private int progress;

    public void parse(ExtraData extraData) {
        parseHeader(extraData);
        // Masked with 0xFF, so the value stays 0-255 even when the byte's top bit is set.
        progress = extraData.reader().readByte() & 0xFF;
    }

	public int getProgress()
	{
		return progress;
	}

	@Override
    public String toString() {
        return "AckCloudCaliState{" +
                "progress=" + progress +
                '}';
    }
}
