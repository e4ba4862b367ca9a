/*
 * Exit states: idle, running, stopped and waiting to exit.
 */
package app.state;

public enum ExitState {
    IDLE,
    RUNING,
    STOP,
    WAIT_EXIT

}
