/*
 * Callback contract that reports connection events, errors and established connections as integer
 * codes.
 */
package app.usb.host;

public interface ConnectionListener {
    void onConnectionEvent(int eventType);
    void onConnectionError(int errorType);
    void onConnected(int type);
}
