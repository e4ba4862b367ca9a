package app.upload;

import java.io.File;
import java.util.concurrent.Future;

/**
 * A log file that can be uploaded: its files (log, playback, zip), its upload task and state,
 * and the flight figures shown with it.
 */
public interface FdsFile {

    String getFileSuffix();

    String[] getNeedZipFileBySuffix();

    File getFile();

    TaskRunnable getRunable();

    void setRunable(TaskRunnable r);

    Future getTaskFutrue();

    void setZipFile(File zipfile);

    void setTaskFutrue(Future f);

    File getZipFile();

    void resetFile(File file);

    void resetPlaybackFile(File file);

    File getPlaybackFile();

    String getFileFdsUrl();

    void setFileFdsUrl(String url);

    UploadState getState();

    void setState(UploadState state);

    int getFlightDuration();

    String getFlightMileage();
}
