/*
 * Process-wide facade over a Constants repository, created along with the manager, and a
 * MediaCollection that callers install through setSource. Apart from getInstance and setSource,
 * each method only forwards to these objects. Lists, counts, filters and cache calls go to the
 * repository, while storage sizes, readiness, paging and source lists go to the source. Every
 * source-backed call except getLocalList needs setSource to have run first; getLocalList returns
 * null until then.
 */
package app.album;

import com.briritor.album.entity.MediaModel;

import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.album.listener.CollectionListener;
import app.album.settings.MediaCollection;

public class MediaDataManager<T extends MediaModel> {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built manager to
     * other threads.
     */
    private static volatile MediaDataManager instance;

    private MediaCollection source;

    private Constants<T> repository;

    /**
     * Checks once without locking, then again inside the class lock, so only one manager is ever
     * created; the raw return type leaves T unchecked for callers.
     */
    public static MediaDataManager getInstance() {
        if (instance == null) {
            synchronized (MediaDataManager.class) {
                if (instance == null) {
                    instance = new MediaDataManager();
                }
            }
        }
        return instance;
    }

    private MediaDataManager(){
        repository = new Constants<>();
    }

    public void setSizeLimit(long maxTime) {
        source.setStartTime(maxTime);
    }

    public void setEnabled(boolean enabled) {
        source.setSelectionMode(enabled);
    }

    public void removeFolder(String path) {
        repository.removeFolder(path);
    }

    public void reset() {
        source.refresh();
    }

    public LinkedHashMap<String, CopyOnWriteArrayList<T>> getGroupedByDate() {
        return repository.getGroupedByDate();
    }

    public CopyOnWriteArrayList<T> getVideoList() {
        return repository.getVideoList();
    }

    public CopyOnWriteArrayList<T> getPhotoList() {
        return repository.getPhotoList();
    }

    public long getVideoCount() {
        return repository.getVideoCount();
    }

    public long getPhotoCount() {
        return repository.getPhotoCount();
    }

    public long getUsedSpace() {
        // Reports the same value as getTotalSize.
        return source.getTotalSize();
    }

    public long getFreeSpace() {
        return source.getAvailableSize();
    }

    public LinkedHashMap<String, CopyOnWriteArrayList<T>> getSourceGroups() {
        return source.getGroupedMedia();
    }

    public CopyOnWriteArrayList<T> getSourceList() {
        return source.getMediaList();
    }

    public CopyOnWriteArrayList<T> getLocalList() {
        return source != null ? source.getLocalMediaList() : null;
    }

    public long getTotalSize() {
        return source.getTotalSize();
    }

    public long getAvailableSize() {
        return source.getAvailableSize();
    }

    public boolean isSourceReady() {
        return source.isReady();
    }

    public boolean isLoading() {
        return repository.isLoading();
    }

    public void clearCache() {
        repository.clearCache();
    }

    public void resetSource() {
        source.reset();
    }

    public void refreshRepository() {
        repository.refresh();
    }

    public void setSource(MediaCollection mediaCollection) {
        this.source=mediaCollection;
    }

    /**
     * Registers the listener with both the repository and the source, so setSource must be called
     * before this.
     */
    public void addListener(CollectionListener collectionListener) {
        repository.addListener(collectionListener);
        source.addListener(collectionListener);
    }

    public void setVideoFilter(boolean videoFilter) {
        repository.setVideoFilter(videoFilter);
    }

    public void setMaxAge(long maxAge) {
        repository.setMaxAge(maxAge);
    }

    public void setMinAge(long minAge) {
        repository.setMinAge(minAge);
    }

    public void setMaxCount(long maxPage) {
        source.setMaxCount(maxPage);
    }
}
