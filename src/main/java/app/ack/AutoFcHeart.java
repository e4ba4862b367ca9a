/*
 * Parses the flight-controller heartbeat into eleven fields and derives flight-phase, take-off and
 * flag answers from them. The phase helpers compare flightPhase with fixed codes, while
 * getHomeState, isLandingReady and isFlightLimited mask bits of the systenPhase byte. Each parse
 * also copies startUpTime into the static X8AppSettingLog.
 */
package app.ack;

import protocol.frame.ExtraData;
import com.briritor.x8sdk.entity.X8AppSettingLog;

/**
 * Ty_AUTO_FC_HEART
 */
public class AutoFcHeart extends BaseMessage {

    int flightTime;
    int startUpTime;
    int ctrlType;
    int candidateCtrlType;
    int flightPhase;
    int ctrlModel;
    int systenPhase;
    int disarmCount;
    int powerConRate;
    int takeOffCap;
    int autoTakeOffCap;

    /**
     * Returns true when either capability byte is 0; takeOffCap 3 with autoTakeOffCap 0 gives
     * true, and only two non-zero bytes give false.
     */
    public boolean isTakeOffCapable() {
        return getTakeOffCap() == 0 || getAutoTakeOffCap() == 0;
    }

    /**
     * The system-phase byte carries the home and sensor flags: bits 0-1 the home state (2 = home
     * recorded), bit 4 set when the aircraft may land.
     */
    public int getHomeState() {
        // Masks the low two bits: 0x12 gives 2 and 0x13 gives 3. Sign extension of a negative byte
        // touches only bits 8 and up, so this mask and the ones below are unaffected.
        return systenPhase & 0x3;
    }

    /** In the air: every screen offers landing and return home then (the flight phase). */
    public boolean isGyroNormal() {
        return isFlightPhaseFlying();
    }

    /** On the ground: the screens show the take-off layout then (the flight phase). */
    public boolean isCompassOk() {
        return isFlightPhaseGrounded();
    }

    /**
     * Tests mask 0x10, so 0x12 gives true and 0x02 gives false.
     */
    public boolean isLandingReady() {
        return (systenPhase & 0x10) != 0;
    }

    public int getAutoTakeOffCap() {
        return autoTakeOffCap;
    }

    public int getCtrlModel() {
        return ctrlModel;
    }

    public int getCtrlType() {
        return ctrlType;
    }

    public int getFlightPhase() {
        return flightPhase;
    }

    public int getPowerConRate() {
        return powerConRate;
    }

    public int getStartUpTime() {
        return startUpTime;
    }

    public int getTakeOffCap() {
        return takeOffCap;
    }

    //飞行中3，2，4
    public boolean isFlightPhaseFlying() {
        // Codes 2, 3 and 4 count as flying and 0, 1 and 5 as grounded. Any other code, such as 6
        // or -1, is neither, so both checks return false.
        return flightPhase == 3 || flightPhase == 2 || flightPhase == 4;
    }

    //4
    public boolean isFlightPhaseFour() {
        return flightPhase == 4;
    }

    //未起飞
    public boolean isFlightPhaseGrounded() {
        return flightPhase == 0 || flightPhase == 1 || flightPhase == 5;
    }

    //2
    public boolean isFlightPhaseTwo() {
        return flightPhase == 2;
    }

    /**
     * Reads two shorts and then nine bytes in this fixed order; all are signed, and the getters
     * return them unchanged.
     */
    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        flightTime = extraData.reader().readShort();
        startUpTime = extraData.reader().readShort();
        ctrlType = extraData.reader().readByte();
        candidateCtrlType = extraData.reader().readByte();
        flightPhase = extraData.reader().readByte();
        ctrlModel = extraData.reader().readByte();
        systenPhase = extraData.reader().readByte();
        disarmCount = extraData.reader().readByte();
        powerConRate = extraData.reader().readByte();
        takeOffCap = extraData.reader().readByte();
        autoTakeOffCap = extraData.reader().readByte();
        // Only startUpTime is copied to the shared log.
        X8AppSettingLog.setStartUpTime(startUpTime);

    }

    @Override
    public String toString() {
        return "AutoFcHeart{" +
                "flightTime=" + flightTime +
                ", startUpTime=" + startUpTime +
                ", ctrlType=" + ctrlType +
                ", candidateCtrlType=" + candidateCtrlType +
                ", flightPhase=" + flightPhase +
                ", ctrlModel=" + ctrlModel +
                ", systenPhase=" + systenPhase +
                ", disarmCount=" + disarmCount +
                ", powerConRate=" + powerConRate +
                ", takeOffCap=" + takeOffCap +
                ", autoTakeOffCap=" + autoTakeOffCap +
                '}';
    }

    /** The flight-controller restricts the flight (height/distance limit in force), phase bit 5. */
    public boolean isFlightLimited() {
        // Tests mask 0x20; a byte of 0x30 gives true here and is also true for isLandingReady.
        return (systenPhase & 0x20) != 0;
    }
}
