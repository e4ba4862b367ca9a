/*
 * Execution state: idle, running or stopped.
 */
package app.state;

/**
 * 执行状态
 */
public enum RunState {
    IDLE,
    RUNNING,
    STOP,
}
