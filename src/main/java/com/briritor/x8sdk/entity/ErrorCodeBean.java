package com.briritor.x8sdk.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm table read from assets/Alarms.json (fastjson): one ActionBean per error of a group,
 * with the conditions under which it applies (in the air or on the ground, control modes, flight
 * phases, other error bits or values) and what it raises (text and speech ids, severity,
 * vibration, inhibition time in seconds).
 */
public class ErrorCodeBean {
    private List<ActionBean> configs = new ArrayList<>();

    public List<ActionBean> getConfigs() {
        return configs;
    }

    public void setConfigs(List<ActionBean> configs) {
        this.configs = configs;
    }

    public static class ActionBean {
        private String groupID;
        private int offsetBit;
        private int value;
        private boolean inFlight;
        private int severity;
        private int text;
        private int speak;
        private boolean vibrate;
        private int inhibition;
        private List<CtrlModeBean> ctrlMode = new ArrayList<>();
        private List<FlightPhase> flightPhase = new ArrayList<>();
        private List<ConstraintBitBean> conditionBits = new ArrayList<>();
        private List<ConditionValuesBean> conditionValues = new ArrayList<>();
        private transient boolean speaking;
        private transient boolean vibrating;

        public String getGroupID() { return groupID; }
        public void setGroupID(String groupID) { this.groupID = groupID; }
        public int getOffsetBit() { return offsetBit; }
        public void setOffsetBit(int offsetBit) { this.offsetBit = offsetBit; }
        public int getValue() { return value; }
        public void setValue(int value) { this.value = value; }
        public boolean isInFlight() { return inFlight; }
        public void setInFlight(boolean inFlight) { this.inFlight = inFlight; }
        public int getSeverity() { return severity; }
        public void setSeverity(int severity) { this.severity = severity; }
        public int getText() { return text; }
        public void setText(int text) { this.text = text; }
        public int getSpeak() { return speak; }
        public void setSpeak(int speak) { this.speak = speak; }
        public boolean isVibrate() { return vibrate; }
        public void setVibrate(boolean vibrate) { this.vibrate = vibrate; }
        public int getInhibition() { return inhibition; }
        public void setInhibition(int inhibition) { this.inhibition = inhibition; }
        public List<CtrlModeBean> getCtrlMode() { return ctrlMode; }
        public void setCtrlMode(List<CtrlModeBean> ctrlMode) { this.ctrlMode = ctrlMode; }
        public List<FlightPhase> getFlightPhase() { return flightPhase; }
        public void setFlightPhase(List<FlightPhase> flightPhase) { this.flightPhase = flightPhase; }
        public List<ConstraintBitBean> getConditionBits() { return conditionBits; }
        public void setConditionBits(List<ConstraintBitBean> conditionBits) { this.conditionBits = conditionBits; }
        public List<ConditionValuesBean> getConditionValues() { return conditionValues; }
        public void setConditionValues(List<ConditionValuesBean> conditionValues) { this.conditionValues = conditionValues; }
        public boolean isSpeaking() { return speaking; }
        public void setSpeaking(boolean speaking) { this.speaking = speaking; }
        public boolean isVibrating() { return vibrating; }
        public void setVibrating(boolean vibrating) { this.vibrating = vibrating; }
    }

    /** A control mode the action applies in (equal) or, for a list with equal false, not in. */
    public static class CtrlModeBean {
        private boolean equal;
        private int value;

        public boolean isEqual() { return equal; }
        public void setEqual(boolean equal) { this.equal = equal; }
        public int getValue() { return value; }
        public void setValue(int value) { this.value = value; }
    }

    /** A flight phase the action applies in (equal) or, for a list with equal false, not in. */
    public static class FlightPhase {
        private boolean equal;
        private int value;

        public boolean isEqual() { return equal; }
        public void setEqual(boolean equal) { this.equal = equal; }
        public int getValue() { return value; }
        public void setValue(int value) { this.value = value; }
    }

    /** Another error bit of a group that must be set (value true) or clear (value false). */
    public static class ConstraintBitBean {
        private String groupID;
        private int offsetBit;
        private boolean value;

        public String getGroupID() { return groupID; }
        public void setGroupID(String groupID) { this.groupID = groupID; }
        public int getOffsetBit() { return offsetBit; }
        public void setOffsetBit(int offsetBit) { this.offsetBit = offsetBit; }
        public boolean isValue() { return value; }
        public void setValue(boolean value) { this.value = value; }
    }

    /** Another error value of a group that must be present (equal) or the group absent. */
    public static class ConditionValuesBean {
        private String groupID;
        private int value;
        private boolean equal;

        public String getGroupID() { return groupID; }
        public void setGroupID(String groupID) { this.groupID = groupID; }
        public int getValue() { return value; }
        public void setValue(int value) { this.value = value; }
        public boolean isEqual() { return equal; }
        public void setEqual(boolean equal) { this.equal = equal; }
    }
}
