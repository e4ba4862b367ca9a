/*
 * Holds one flight-state record: readFrom parses the header and then nine fields in wire order,
 * and pushes the start-up time to X8AppSettingLog. The phase helpers map flightPhase codes onto
 * air and ground checks, and phase 4 counts as both airborne and returning home.
 */
package app.playback;

import com.briritor.x8sdk.entity.X8AppSettingLog;

import protocol.frame.ExtraData;
import app.ack.BaseMessage;

public class FlightStatePlayback extends BaseMessage {
    int flightTime;             //飞行时间
    int startUpTime;            //开机时间
    int ctrlType, candidateCtrlType;
    int flightPhase;
    int ctrlModel;
    int systemPhase;
    int disarmCount;
    int powerConRate;

    int takeOffCap, autoTakeOffCap;

    /**
     * Reads takeOffCap through its getter and autoTakeOffCap directly, which gives the same value
     * here.
     */
    public boolean isPowerOrCtrlInvalid() {
        // True when either takeOffCap or autoTakeOffCap is 0, as the live heartbeat's
        // isTakeOffCapable.
        return getTakeOffCap()==0||autoTakeOffCap==0;
    }

    public int getCandidateCtrlType() {
        // Returns the candidateCtrlType field.
        return candidateCtrlType;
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

    public int getTakeOffCap() {
        return takeOffCap;
    }
    /**
     * Phases 2, 3 and 4 count as airborne, and 0, 1 and 5 as on the ground. Any other code gives
     * false from both.
     */
    public boolean isAirborne(){
        return flightPhase == 3 || flightPhase == 2 || flightPhase == 4;
    }

    public boolean isReturningHome(){
        return flightPhase == 4;
    }

    public boolean isOnGround(){
        return flightPhase == 0 || flightPhase == 1 || flightPhase == 5;
    }

    @Override
    public String toString() {
        // Prints every parsed field.
        return "AutoFcHeartPlayback{" +
                "flightTime=" + flightTime +
                ", startUpTime=" + startUpTime +
                ", ctrlType=" + ctrlType +
                ", candidateCtrlType=" + candidateCtrlType +
                ", flightPhase=" + flightPhase +
                ", ctrlModel=" + ctrlModel +
                ", systenPhase=" + systemPhase +
                ", disarmCount=" + disarmCount +
                ", powerConRate=" + powerConRate +
                ", takeOffCap=" + takeOffCap +
                ", autoTakeOffCap=" + autoTakeOffCap +
                '}';
    }

    public boolean isTakingOff() {
        return flightPhase == 2;
    }

    public void readFrom(ExtraData b_) {
        super.parseHeader(b_);
        // flightTime and startUpTime come first as shorts, then seven single bytes.
        flightTime=b_.getReader().readShort();
        startUpTime=b_.getReader().readShort();
        ctrlType=b_.getReader().readByte();
        candidateCtrlType=b_.getReader().readByte();
        flightPhase=b_.getReader().readByte();
        ctrlModel=b_.getReader().readByte();
        systemPhase=b_.getReader().readByte();
        disarmCount=b_.getReader().readByte();
        powerConRate=b_.getReader().readByte();
        takeOffCap=b_.getReader().readByte();
        autoTakeOffCap=b_.getReader().readByte();
        // A side effect of every parse: the latest start-up time is written to X8AppSettingLog.
        X8AppSettingLog.setStartUpTime(startUpTime);

    }
}
