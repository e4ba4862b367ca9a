/*
 * Declares what a media collection offers: item, grouped, selected and local lists, selection
 * control, size totals, a time window, a count limit, load control and listeners.
 */
package app.album.settings;

import com.briritor.album.entity.MediaModel;

import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.album.listener.CollectionListener;

public interface MediaCollection<T extends MediaModel> {

    CopyOnWriteArrayList<T> getMediaList();
    /**
     * A LinkedHashMap keeps its keys in insertion order, so callers iterating it see the groups in
     * the order the implementation added them.
     */
    LinkedHashMap<String, CopyOnWriteArrayList<T>> getGroupedMedia();
    CopyOnWriteArrayList<T> getSelectedMedia();
    CopyOnWriteArrayList<T> getLocalMediaList();

    void clearSelection();
    void setSelectionMode(boolean m);
    boolean isLoading();

    long getTotalSize();
    long getSelectedSize();
    long getAvailableSize();
    boolean isReady();

    void setStartTime(long startTime);
    void setEndTime(long endTime);

    void refresh();
    void cancel();
    void reset();
    void setMaxCount(long maxCount);

    void addListener(CollectionListener listener);
}
