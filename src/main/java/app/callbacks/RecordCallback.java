/*
 * Listener for photo, recording start and stop, saved file path, capture error and storage events.
 */
package app.callbacks;

public interface RecordCallback {
    void onPhotoTaken();
    void onRecordStart();
    void onRecordStop();
    void onFileSaved(String path);
    void onCaptureError();
    void onStorageChanged();
}
