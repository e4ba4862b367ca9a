/*
 * Tracks one of three states, starting at IDLE; setState accepts any transition, and RUNNING has
 * no dedicated query.
 */
package x8.model;

public class StateTracker {
    private State state;
    public StateTracker() {
        state = State.IDLE;
    }
    public boolean isIdle() {
        return state == State.IDLE;
    }
    public boolean isReady() {
        return state == State.READY;
    }
    public void setState(State s) {
        state = s;
    }
    public static enum State {
        IDLE, READY, RUNNING
    }
}
