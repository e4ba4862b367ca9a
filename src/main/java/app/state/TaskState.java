/*
 * Task states with two distinct running values before stop.
 */
package app.state;

public enum TaskState {
    IDLE,
    RUNNING,
    RUNNING2,
    STOP,

}
