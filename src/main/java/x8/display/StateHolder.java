/*
 * Tracks a three-value state that starts at IDLE. setState accepts any transition, and RUNNING has
 * no query method.
 */
package x8.display;

public class StateHolder {

    private State state = State.IDLE;


    public enum State {
        IDLE, READY, RUNNING
    }

    public boolean isIdle() {
        return state == State.IDLE;
    }

    public boolean isReady() {
        return state == State.READY;
    }

    public void setState(State state) {
        this.state = state;
    }
}
