/*
 * Point-setting states with two separate running values.
 */
package app.state;

public enum PointSetState {
    IDLE,
    GETPOINT,
    RUNNING,
    RUNNING2,


}
