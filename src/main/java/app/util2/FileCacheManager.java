package app.util2;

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
}
