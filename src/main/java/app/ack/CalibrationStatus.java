package app.ack;

import ack.BodyAck;

/**
 * Reply that MessageDispatcher reads as CalibrationStatus; see BodyAck.
 */
public class CalibrationStatus extends BodyAck {

    /** Body: module, calibration type, step (signed; -126 is the last stage), status code. */
    public int getStep() {
        byte[] body = getBody();
        return body.length > 2 ? body[2] : 0;
    }

    /** The status code of the step, a CalibrationStatusCode ordinal. */
    public int getStatusCode() {
        byte[] body = getBody();
        return body.length > 3 ? body[3] & 0xFF : 0;
    }

    public int getStatus() {
        return getStatusCode();
    }
}
