package download;

import app.ack.MediaFileDownloadPacket;

import media.fragment.TaskStatus;

/**
 * One file fetched from the drone in packets: start asks for it, each data packet comes to
 * onPacket, the outcome to onStatus.
 */
public interface ThumbListener {
    void start();

    void onPacket(MediaFileDownloadPacket packet);

    void onStatus(TaskStatus status);
}
