/*
 * Scans one folder on a background thread into three views of the same items: a photo list, a
 * video list and lists grouped by day. load filters and sorts into local collections first and
 * only then swaps them into the shared fields under the object's lock, so getGroupedByDate and
 * clearCache see either the old set or the new one, never a mix. The filter fields are read during
 * a scan, so their setters apply from the next refresh.
 */
package app.album;

import com.briritor.album.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.album.listener.CollectionListener;
import app.util2.AppLog;
import app.util2.DateFormatter;
import app.util2.FilePathResolver;

/**
 * The local media repository behind MediaDataManager: the photos and videos of one folder (the
 * app's media folder), newest first, split into photos and videos and grouped by day. A folder
 * is read on a worker thread; listeners hear onLoadState(false, ...) when it is done.
 */
public class Constants<T extends MediaModel> {
    /** Where thumbnails fetched from the drone are kept. */
    public static final String THUMB_DIR = new File(FilePathResolver.getMediaRootDir(), "thumb").getPath();

    /**
     * These lists are handed out live by the getters and are cleared and refilled on every load,
     * so a caller holding one sees its contents change.
     */
    private final CopyOnWriteArrayList<T> photoList = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<T> videoList = new CopyOnWriteArrayList<>();
    private final LinkedHashMap<String, CopyOnWriteArrayList<T>> groupedByDate = new LinkedHashMap<>();
    private final List<CollectionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * True from refresh until its scan ends; it is volatile because the scan's own thread clears
     * it.
     */
    private volatile boolean loading;
    private String folder;
    private boolean videoFilter;
    private long maxAge;
    private long minAge;

    /**
     * Reads the given folder in place of the one read before.
     */
    public void removeFolder(String path) {
        folder = path;
        refresh();
    }

    public void refresh() {
        // The folder is copied before the thread starts, so a later removeFolder does not change a
        // scan already under way; with no folder set nothing runs and no listener is told.
        final String path = folder;
        if (path == null) {
            return;
        }
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    load(path);
                } finally {
                    loading = false;
                }
                // Listeners are called on the worker thread, not the UI thread.
                for (CollectionListener listener : listeners) {
                    listener.onLoadState(false, false);
                }
            }
        }, "LocalMediaLoad").start();
    }

    @SuppressWarnings("unchecked")
    private void load(String path) {
        // listFiles gives null when the path is not a readable directory; every list then comes
        // out empty.
        File[] files = new File(path).listFiles();
        List<T> items = new ArrayList<>();
        long now = System.currentTimeMillis();
        if (files != null) {
            MediaFileFilter filter = MediaFileFilter.getInstance();
            for (File file : files) {
                String name = file.getName();
                boolean video = filter.isVideoFile(name);
                if (!file.isFile() || (!video && !filter.isImageFile(name))) {
                    continue;
                }
                // With videoFilter on, only videos are kept and the photo list ends up empty.
                if (videoFilter && !video) {
                    continue;
                }
                // Age window in milliseconds, where 0 turns a bound off. Example: with maxAge
                // 86400000, a file modified 90000000 ms ago has age > maxAge and is skipped.
                long age = now - file.lastModified();
                if ((maxAge > 0 && age > maxAge) || (minAge > 0 && age < minAge)) {
                    continue;
                }
                T model = (T) new MediaModel();
                model.setName(name);
                model.setFileLocalPath(file.getAbsolutePath());
                model.setFileSize(file.length());
                model.setCreateDate(file.lastModified());
                model.setFormatDate(DateFormatter.format(file.lastModified(), "yyyy.MM.dd"));
                model.setVideo(video);
                items.add(model);
            }
        }
        // Sorting comes before grouping, so each day's list keeps this order and the days enter
        // the LinkedHashMap in the order their first item appears.
        Collections.sort(items, MediaComparators.dateDescendingComparator());
        LinkedHashMap<String, CopyOnWriteArrayList<T>> groups = new LinkedHashMap<>();
        List<T> photos = new ArrayList<>();
        List<T> videos = new ArrayList<>();
        for (T item : items) {
            (item.isVideo() ? videos : photos).add(item);
            CopyOnWriteArrayList<T> group = groups.get(item.getFormatDate());
            if (group == null) {
                group = new CopyOnWriteArrayList<>();
                groups.put(item.getFormatDate(), group);
            }
            group.add(item);
        }
        synchronized (this) {
            photoList.clear();
            photoList.addAll(photos);
            videoList.clear();
            videoList.addAll(videos);
            groupedByDate.clear();
            groupedByDate.putAll(groups);
        }
        AppLog.info("Constants", "loaded " + path + ": " + photos.size() + " photos, " + videos.size() + " videos");
    }

    public synchronized LinkedHashMap<String, CopyOnWriteArrayList<T>> getGroupedByDate() {
        // The caller gets a copy of the map, so a later load cannot change its keys; the day lists
        // inside are still the shared ones.
        return new LinkedHashMap<>(groupedByDate);
    }

    public CopyOnWriteArrayList<T> getVideoList() {
        return videoList;
    }

    public CopyOnWriteArrayList<T> getPhotoList() {
        return photoList;
    }

    public long getVideoCount() {
        return videoList.size();
    }

    public long getPhotoCount() {
        return photoList.size();
    }

    public boolean isLoading() {
        return loading;
    }

    public synchronized void clearCache() {
        photoList.clear();
        videoList.clear();
        groupedByDate.clear();
    }

    public void addListener(CollectionListener listener) {
        // A listener added twice is told only once per scan.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setVideoFilter(boolean videoFilter) {
        this.videoFilter = videoFilter;
    }

    public void setMaxAge(long maxAge) {
        this.maxAge = maxAge;
    }

    public void setMinAge(long minAge) {
        this.minAge = minAge;
    }
}
