/*
 * Parses four 32-bit status words and stores them as non-negative longs, so each keeps its full
 * unsigned value.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * AUTO_FC_ERRCOD Type
 */
public class AutoFcErrCode extends BaseMessage {
    /**
     * Equals 2^32 - 1 = 4294967295, with only the low 32 bits set; the double from Math.pow holds
     * this value exactly.
     */
    public static long UNSIGNED_INT_MASK = (long)Math.pow(2, 32) - 1 ;
    private long systemStatusCodA;
    private long systemStatusCodB;
    private long systemStatusCodC;
    private long systemStatusCodD;

    public long getSystemStatusCodA() {
        return systemStatusCodA;
    }

    public long getSystemStatusCodB() {
        return systemStatusCodB;
    }

    public long getSystemStatusCodC() {
        return systemStatusCodC;
    }

    public long getSystemStatusCodD() {
        return systemStatusCodD;
    }


    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        // Each int widens to a sign-extended long, and when it is negative the mask drops the
        // extended high bits: -1 becomes 4294967295 and 0x80000000 becomes 2147483648.
        // Non-negative values already equal their unsigned form.
        systemStatusCodA = extraData.reader().readInt();
        if (systemStatusCodA < 0) {
            systemStatusCodA = systemStatusCodA & UNSIGNED_INT_MASK;
        }
        systemStatusCodB = extraData.reader().readInt();
        if (systemStatusCodB < 0) {
            systemStatusCodB = systemStatusCodB & UNSIGNED_INT_MASK;
        }
        systemStatusCodC = extraData.reader().readInt();
        if (systemStatusCodC < 0) {
            systemStatusCodC = systemStatusCodC & UNSIGNED_INT_MASK;
        }
        systemStatusCodD = extraData.reader().readInt();
        if (systemStatusCodD < 0) {
            systemStatusCodD = systemStatusCodD & UNSIGNED_INT_MASK;
        }
    }

    @Override
    public String toString() {
        return "AutoFcErrCode{" +
                "systemStatusCodA=" + systemStatusCodA +
                ", systemStatusCodB=" + systemStatusCodB +
                ", systemStatusCodC=" + systemStatusCodC +
                ", systemStatusCodD=" + systemStatusCodD +
                '}';
    }
}
