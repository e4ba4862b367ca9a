/*
 * Listener for camera events: connect, disconnect, capture, recording start and stop, exposure,
 * battery, mode, flag and progress changes, and format.
 */
package app.callbacks;

public interface CameraEventCallback {
    void onConnect();

    void onDisconnect();

    void onCapture();

    void onRecordStart();

    void onRecordStop();

    void onExposureChanged(int exposure);

    void onBatteryChanged(int battery);

    void onModeChanged(int mode);

    void onFlagsChanged(boolean flagA, boolean flagB);

    void onProgress(int index, long time, int zoom, int focus);

    void onFormat();
}
