/*
 * Mutable settings holder for one motion: speed, orientation, disconnect and end actions,
 * auto-record, flight mode and shoot mode. Setters store values as given, with no range checks,
 * and toString renders a subset for logging.
 */
package x8.display;

public class GalbevanParameter {

    /**
     * Speed starts at 2.0 and equals defaultSpeed until setSpeed changes it. defaultSpeed has no
     * setter, so it stays 2.0 in every instance.
     */
    private  float  speed=2.0f;
    private float defaultSpeed=2.0f;
    /**
     * The int settings start at 0 and are stored exactly as passed in. No code here gives meaning
     * to any particular value.
     */
    private int orientation;
    private  int disconnectAction;
    private  int endAction;
    private int autoRecord;
    private  int flightMode;

    public int getAutoRecord() {
        return autoRecord;
    }

    public int getFlightMode() {
        return flightMode;
    }

    public int getShootMode() {
        return shootMode;
    }

    private int shootMode;

    public int getDisconnectAction() {
        return disconnectAction;
    }

    public int getEndAction() {
        return endAction;
    }

    public int getOrientation() {
        return orientation;
    }

    public float getSpeed() {
        return speed;
    }

    public void setAutoRecord(int autoRecord) {
        this.autoRecord = autoRecord;
    }

    public void setFlightMode(int flightMode) {
        this.flightMode = flightMode;
    }

    public void setShootMode(int shootMode) {
        this.shootMode = shootMode;
    }

    public void setDisconnectAction(int disconnectAction) {
        this.disconnectAction = disconnectAction;
    }

    public void setEndAction(int endAction) {
        this.endAction = endAction;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * The output includes defaultSpeed but leaves out flightMode and shootMode.
     */
    @Override
    public String toString() {
        return "X8GalbevanPrameter{" +
                "DEFAULE_SPEED=" + defaultSpeed +
                ", speed=" + speed +
                ", orientation=" + orientation +
                ", disconnectActioin=" + disconnectAction +
                ", endAction=" + endAction +
                ", autoRecorde=" + autoRecord +
                '}';
    }
}
