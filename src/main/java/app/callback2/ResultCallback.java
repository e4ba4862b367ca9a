package app.callback2;

import app.ack.MediaFileDownloadPacket;
import media.fragment.TaskStatus;

/**
 * Download packets arrive through onResult; setCallback receives the outcome.
 */
public interface ResultCallback {
    void onResult(MediaFileDownloadPacket mediaFileDownloadPacket);

    void onReset();

    void setCallback(TaskStatus status);
}
