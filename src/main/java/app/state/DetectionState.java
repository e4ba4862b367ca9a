/*
 * Detection states, from IDLE through DETECTION to RUNNING.
 */
package app.state;

/**
 * 当前检测状态
 */
public enum DetectionState {
    IDLE,
    OEPNVIEW,
    DETECTION,
    RUNNING,

}
