package logfiles;

import com.briritor.x8sdk.entity.X8FlightLogFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.AppConfig;

/**
 * The recorded flight logs on the phone: one folder per flight under the recorder's log folder.
 */
public class LogFileManager {

    /**
     * An empty path lists the flight folders of the log folder; any other path lists the files in
     * that folder. Sorted by name; null when the folder does not exist.
     */
    public static List<File> listFiles(String path) {
        File dir = path == null || path.isEmpty() ? AppConfig.getInstance().getLogDir() : new File(path);
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        return new ArrayList<>(Arrays.asList(files));
    }

    /**
     * Deletes the flights of the list, each with its folder. Collected logs are kept unless
     * withCollected is set.
     */
    public static void deleteFiles(List<X8FlightLogFile> logs, boolean withCollected) {
        for (X8FlightLogFile log : new ArrayList<>(logs)) {
            if (log.isFileLogCollect() && !withCollected) {
                continue;
            }
            File folder = log.getFile();
            File[] files = folder == null ? null : folder.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            if (folder != null) {
                folder.delete();
            }
        }
    }
}
