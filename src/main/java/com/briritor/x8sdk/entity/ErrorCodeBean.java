package com.briritor.x8sdk.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm rules read from the Alarms.json asset: for each error (group and bit or value) the
 * action to take (severity, text and speech string codes, vibration, repeat inhibition) and the
 * conditions under which it applies (in flight or not, control modes, flight phases, other
 * error bits and values).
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
        /** 2 is serious; any other value is medium. */
        private int severity;
        private int text;
        private int speak;
        private boolean vibrate;
        /** Seconds a lone repeated alarm stays hidden. */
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

    /** A control mode the action applies in (equal) or outside of (not equal). */
    public static class CtrlModeBean {
        private int value;
        private boolean equal;

        public int getValue() { return value; }
        public void setValue(int value) { this.value = value; }
        public boolean isEqual() { return equal; }
        public void setEqual(boolean equal) { this.equal = equal; }
    }

    /** A flight phase the action applies in (equal) or outside of (not equal). */
    public static class FlightPhase {
        private int value;
        private boolean equal;

        public int getValue() { return value; }
        public void setValue(int value) { this.value = value; }
        public boolean isEqual() { return equal; }
        public void setEqual(boolean equal) { this.equal = equal; }
    }

    /** Another error bit that must be present (value true) or absent (value false). */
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

    /** Another error value of a group that must (equal) or must not occur. */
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
