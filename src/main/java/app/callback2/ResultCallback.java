package app.callback2;

import app.ack.MediaFileDownloadPacket;
import app.x8media.album.AlbumEntry;

/**
 * Download packets arrive through onResult; setCallback receives an AlbumEntry separately.
 */
public interface ResultCallback {
    void onResult(MediaFileDownloadPacket mediaFileDownloadPacket);

    void onReset();

    void setCallback(AlbumEntry albumEntry);
}
