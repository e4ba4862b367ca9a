/*
 * Mutable holder for one set of cruise settings: speed as a float, and orientation, disconnect
 * handling, end handling, auto-record, mode and level as plain int codes with no validation.
 */
package x8.model;

public class GalbevanParams {
    // 推荐默认巡航速度
    private final float DEFAULE_SPEED = 2;
    // 飞行速度
    private float speed = DEFAULE_SPEED;
    // 巡航方向
    private int orientation;
     // 失联处理
    private int disconnectAction;
    //结点处理
    private int endAction;
    //自动录像
    private int autoRecord;

    /**
     * mode and level start at 0 like the other int settings; only speed has a non-zero start
     * value.
     */
    private int mode;

    private int level;
    public int getAutoRecord() {
        return autoRecord;
    }


    public int getMode() {
        return mode;
    }

    public int getLevel() {
        return level;
    }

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

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLevel(int level) {
        this.level = level;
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

    /**
     * Accepts any value, including negatives or NaN, since no range is enforced here.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Prints the default speed next to the current one, then orientation, disconnect and end
     * handling, and auto-record; mode and level are not part of the output.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("X8GalbevanPrameter{");
        sb.append("DEFAULE_SPEED=").append(DEFAULE_SPEED);
        sb.append(", speed=").append(speed);
        sb.append(", orientation=").append(orientation);
        sb.append(", disconnectActioin=").append(disconnectAction);
        sb.append(", endAction=").append(endAction);
        sb.append(", autoRecorde=").append(autoRecord);
        sb.append('}');
        return sb.toString();
    }
}
