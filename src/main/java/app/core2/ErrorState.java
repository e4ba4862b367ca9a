/*
 * Holds the aircraft's error state as four raw status words plus several single codes and bit
 * fields, and expands them into a list of X8ErrorCodeInfo entries. updateFrom and the setters
 * write pending values. getErrorCodes copies the first two pending words into errorsA and errorsB
 * before decoding, so hasExtError and isCompassError see those words only as of the last
 * getErrorCodes call. hasSensorFault, hasRcError and hasVisionError read errorsC and errorsD,
 * which updateFrom writes directly. clear zeroes the pending words but leaves errorsA and errorsB
 * as they are.
 */
package app.core2;

import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import java.util.ArrayList;
import java.util.List;

import app.ack.AutoFcErrCode;

public class ErrorState {
    /**
     * errorsA and errorsB are the decoded copies of stampA and stampB, refreshed only inside
     * getErrorCodes.
     */
    private long errorsA;
    private long errorsB;
    private long errorsC;
    private long errorsD;
    private int codeG;
    private int codeH;
    private int fieldI;
    private int codeJ;
    private int codeK;
    private int extBits;
    private int flagBits;
    /**
     * stampA and stampB are the pending first and second words, written by setRawErrors and zeroed
     * by clear.
     */
    private long stampA;
    private long stampB;
    /**
     * Both statics are shared by every instance; setRawErrors reads useSystemTime on each call,
     * and setSystemTime writes systemTime.
     */
    public static boolean useSystemTime;
    public static long systemTime;

    public static void setSystemTime(long time) {
        systemTime = time;
    }

    // When useSystemTime is set, the second error word is replaced by systemTime.
    private void setRawErrors(long first, long second, long third, long fourth) {
        long secondValue = useSystemTime?systemTime:second;
        this.stampA = first;
        this.stampB = secondValue;
        this.errorsC = third;
        this.errorsD = fourth;
    }

    public List<X8ErrorCodeInfo> getErrorCodes() {
        List<X8ErrorCodeInfo> errorCodes = new ArrayList<>();
        this.errorsA = this.stampA;
        this.errorsB = this.stampB;
        long errorsA = this.errorsA;
        long errorsB = this.errorsB;
        long errorsC = this.errorsC;
        long errorsD = this.errorsD;
        int codeG = this.codeG;
        int codeH = this.codeH;
        int fieldI = this.fieldI;
        int codeJ = this.codeJ;
        int codeK = this.codeK;
        int extBits = this.extBits;
        int flagBits = this.flagBits;
        int bit;
        // Each set bit among the low 32 bits of a word becomes one entry, with the word's group as
        // its first argument; for example errorsA = 5 (bits 0 and 2) yields (0,0) and (0,2). Bits
        // above 31 of the long are not scanned.
        if(0L != errorsA) {
            for(bit = 0; bit < 32; ++bit) {
                if(1L == (errorsA >> bit & 1L)) {
                    errorCodes.add(new X8ErrorCodeInfo(0, bit));
                }
            }
        }

        if(0L != errorsB) {
            for(bit = 0; bit < 32; ++bit) {
                if(1L == (errorsB >> bit & 1L)) {
                    errorCodes.add(new X8ErrorCodeInfo(1, bit));
                }
            }
        }

        if(0L != errorsC) {
            for(bit = 0; bit < 32; ++bit) {
                if(1L == (errorsC >> bit & 1L)) {
                    errorCodes.add(new X8ErrorCodeInfo(2, bit));
                }
            }
        }

        // The fourth word is reported under group 8, because groups 3 to 7 are taken by the single
        // codes and by fieldI below.
        if(0L != errorsD) {
            for(bit = 0; bit < 32; ++bit) {
                if(1L == (errorsD >> bit & 1L)) {
                    errorCodes.add(new X8ErrorCodeInfo(8, bit));
                }
            }
        }

        // Whole codes become one entry that carries the value itself and a false third argument,
        // instead of one entry per bit.
        if(codeG != 0) {
            errorCodes.add(new X8ErrorCodeInfo(3, codeG, false));
        }

        if(codeH != 0) {
            errorCodes.add(new X8ErrorCodeInfo(4, codeH, false));
        }

        // Only the low 8 bits of fieldI are scanned, under group 5.
        if(fieldI != 0) {
            for(bit = 0; bit < 8; ++bit) {
                if(1L == (long)(fieldI >> bit & 1L)) {
                    errorCodes.add(new X8ErrorCodeInfo(5, bit));
                }
            }
        }

        if(codeJ != 0) {
            errorCodes.add(new X8ErrorCodeInfo(6, codeJ, false));
        }

        if(codeK != 0) {
            errorCodes.add(new X8ErrorCodeInfo(7, codeK, false));
        }

        // Only bits 8 to 19 are scanned, so bits 0 to 7 and those above 19 are ignored; extBits =
        // 0x10100 (bits 8 and 16) yields only (9,8).
        if(extBits != 0) {
            // Bits 16 to 18 are not reported.
            for(bit = 8; bit < 20; ++bit) {
                if(bit != 16 && bit != 17 && bit != 18 && 1L == (long)(extBits >> bit & 1L)) {
                    errorCodes.add(new X8ErrorCodeInfo(9, bit));
                }
            }
        }

        // Bit 0 comes from setFlagBit1 and bit 1 from setFlagBit2, and both are reported under
        // group 10.
        if(this.flagBits != 0) {
            for(bit = 0; bit < 2; ++bit) {
                if(1L == (long)(flagBits >> bit & 1L)) {
                    errorCodes.add(new X8ErrorCodeInfo(10, bit));
                }
            }
        }

        return errorCodes;
    }

    /**
     * Reads bit 8 of the fourth word, which updateFrom writes directly, so the result is current
     * without a getErrorCodes call.
     */
    public boolean hasSensorFault() {
        return 1L == (this.errorsD >> 8 & 1L);
    }

    /**
     * True only when bits 7 and 11 of the decoded second word are both clear (masks 2^7 = 128 and
     * 2^11 = 2048). Because errorsB is refreshed in getErrorCodes, the answer reflects that
     * method's last call.
     */
    public boolean isCompassError() {
        long mask = (long)((int)Math.pow(2.0D, 7.0D));
        if(1L == (mask & this.errorsB) >> 7) {
            return false;
        } else {
            mask = (long)((int)Math.pow(2.0D, 11.0D));
            return 1L != (mask & this.errorsB) >> 11;
        }
    }

    public boolean hasRcError() {
        return 1L == (this.errorsD >> 9 & 1L);
    }

    public boolean hasVisionError() {
        return 1L == (this.errorsC >> 7 & 1L);
    }

    public void clear() {
        this.stampA = 0L;
        this.stampB = 0L;
        this.errorsC = 0L;
        this.errorsD = 0L;
        this.codeG = 0;
        this.codeH = 0;
        this.fieldI = 0;
        this.codeJ = 0;
        this.codeK = 0;
        this.extBits = 0;
        this.flagBits = 0;
    }

    /**
     * Keeps only the low byte of each code, so 0x1FF is stored as 0xFF.
     */
    public void setCodes(int codeG, int codeH) {
        this.codeG = codeG & 255;
        this.codeH = codeH & 255;
    }

    public void updateFrom(AutoFcErrCode errCode) {
        this.setRawErrors(errCode.getSystemStatusCodA(), errCode.getSystemStatusCodB(), errCode.getSystemStatusCodC(), errCode.getSystemStatusCodD());
    }

    public void setExtBits(int extBits) {
        this.extBits = extBits;
    }

    public void setBitsI(int fieldI) {
        this.fieldI = fieldI;
    }

    public void setCodeJ(int codeJ) {
        this.codeJ = codeJ;
    }

    /**
     * -3 is the mask with only bit 1 clear, so clearing leaves bit 0 as it is.
     */
    public void setFlagBit2(boolean set) {
        if(set) {
            this.flagBits |= 2;
        } else {
            this.flagBits &= -3;
        }

    }

    /**
     * -2 is the mask with only bit 0 clear, so clearing leaves bit 1 as it is.
     */
    public void setFlagBit1(boolean set) {
        if(set) {
            this.flagBits |= 1;
        } else {
            this.flagBits &= -2;
        }

    }

    public void setCodeK(int codeK) {
        this.codeK = codeK;
    }

    /**
     * Reads bit 15 of the decoded second word (mask 2^15 = 32768), which is current only as of the
     * last getErrorCodes call.
     */
    public boolean hasExtError() {
        long mask = (long)((int)Math.pow(2.0D, 15.0D));
        return 1L == (mask & this.errorsB) >> 15;
    }
}
