package app.util2;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers which media files (originals and thumbnails) are already on the phone, so lists and
 * viewers don't fetch them again; a deleted file's record is removed.
 */
public class FileCacheManager {
    private static volatile FileCacheManager instance;
    private final Set<String> cachedPaths = ConcurrentHashMap.newKeySet();

    public static FileCacheManager getInstance() {
        if (instance == null) {
            synchronized (FileCacheManager.class) {
                if (instance == null) {
                    instance = new FileCacheManager();
                }
            }
        }
        return instance;
    }

    private FileCacheManager() {
    }

    public void remove(String path) {
        if (path != null) {
            cachedPaths.remove(path);
        }
    }

    /** Whether the thumbnail dir/name of a card file of the given size is already on the phone. */
    public boolean isThumbDownloaded(String dir, String name, long size) {
        File file = new File(dir, name);
        boolean present = size > 0 && file.isFile() && file.length() > 0;
        if (present) {
            cachedPaths.add(file.getPath());
        }
        return present;
    }

    /** Deletes a media file from the phone and forgets it. */
    public void removeFile(String path) {
        if (path != null) {
            new File(path).delete();
            remove(path);
        }
    }
}
