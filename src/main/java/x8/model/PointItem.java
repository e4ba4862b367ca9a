package x8.model;

/**
 * One row of a waypoint pick list: the waypoint's index and its state there (0 free, 1 picked,
 * 2 taken elsewhere).
 */
public class PointItem {
    private int index;
    private int state;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
