/*
 * Base for the state holders: the fixed state constants 0, 1 and 2, plus a level that subclasses
 * set through setLevel.
 */
package app.core2;

public abstract class StateBase {
    public final int stateNone;
    public final int stateRun;
    public final int stateStop;
    private int level;
    private int index;

    public StateBase() {
        this.index = -1;
        this.stateNone = 0;
        this.stateRun = 1;
        this.stateStop = 2;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
