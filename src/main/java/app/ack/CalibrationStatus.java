package app.ack;

import ack.BodyAck;

/**
 * The calibration progress (FC group 0x0D id 6): the step byte (signed: 1 horizontal, 2 vertical,
 * -126 and -125 the further sample stages) and the status code byte (CalibrationStatusCode
 * ordinals: sample done, done, error ...).
 */
public class CalibrationStatus extends BodyAck {

    public int getStep() {
        byte[] b = getBody();
        return b.length > 0 ? b[0] : 0;
    }

    public int getStatusCode() {
        byte[] b = getBody();
        return b.length > 1 ? b[1] & 0xFF : 0;
    }

    public int getStatus() {
        return getStatusCode();
    }
}
