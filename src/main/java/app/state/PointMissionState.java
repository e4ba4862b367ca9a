/*
 * Point flight states, from getting points and parameters to running.
 */
package app.state;

/**
 * 兴趣点飞行状态
 */
public enum PointMissionState {
    IDLE,
    GET_POINT,
    SET_CIRCLE_POINT,
    SET_TAKE_OFF_POINT,
    SET_PARAMETER,
    RUNNING,
    STOP
}
