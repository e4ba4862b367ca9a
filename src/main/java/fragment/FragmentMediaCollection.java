/*
 * Wraps a fixed snapshot of grid items so the detail screen can page through them, answering every
 * MediaCollection call from that one list. Both list getters hand out the same live list.
 * Grouping, selection and sizes are recomputed from it on each call. Selection lives on the items
 * themselves, so changing an item's select flag is seen by every caller at once. refresh only
 * notifies listeners, and reset empties the list while keeping them.
 */
package fragment;

import app.album.listener.CollectionListener;
import app.album.settings.MediaCollection;

import com.briritor.album.entity.MediaModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The media of one album grid (fragment) as MediaDataManager's source: the detail screen pages
 * through the same files the grid shows, in its order. Grouping is by the files' day; the
 * selection is the files marked selected. The grid's list is fixed: time and count limits do not
 * apply to it.
 */
public class FragmentMediaCollection<T extends MediaModel> implements MediaCollection<T> {
    private final CopyOnWriteArrayList<T> media = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write, so a listener added during refresh's loop does not break the iteration.
     */
    private final List<CollectionListener> listeners = new CopyOnWriteArrayList<>();

    public FragmentMediaCollection() {
    }

    public FragmentMediaCollection(List<? extends T> shown) {
        // Copies the item references once: later changes to the shown list are not seen here, but
        // changes to the items are.
        media.addAll(shown);
    }

    @Override
    public CopyOnWriteArrayList<T> getMediaList() {
        return media;
    }

    @Override
    public LinkedHashMap<String, CopyOnWriteArrayList<T>> getGroupedMedia() {
        // LinkedHashMap keeps the days in the order of their first item, so items dated d1, d2, d1
        // give {d1: [first, third], d2: [second]}.
        LinkedHashMap<String, CopyOnWriteArrayList<T>> groups = new LinkedHashMap<>();
        for (T item : media) {
            CopyOnWriteArrayList<T> group = groups.get(item.getFormatDate());
            if (group == null) {
                group = new CopyOnWriteArrayList<>();
                groups.put(item.getFormatDate(), group);
            }
            group.add(item);
        }
        return groups;
    }

    @Override
    public CopyOnWriteArrayList<T> getSelectedMedia() {
        CopyOnWriteArrayList<T> selected = new CopyOnWriteArrayList<>();
        for (T item : media) {
            if (item.isSelect()) {
                selected.add(item);
            }
        }
        return selected;
    }

    @Override
    public CopyOnWriteArrayList<T> getLocalMediaList() {
        return media;
    }

    @Override
    public void clearSelection() {
        for (T item : media) {
            item.setSelect(false);
        }
    }

    @Override
    public void setSelectionMode(boolean m) {
        if (!m) {
            // Leaving selection mode unmarks every item; entering it changes nothing.
            clearSelection();
        }
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public long getTotalSize() {
        long total = 0;
        for (T item : media) {
            total += item.getFileSize();
        }
        return total;
    }

    @Override
    public long getSelectedSize() {
        long total = 0;
        for (T item : getSelectedMedia()) {
            total += item.getFileSize();
        }
        return total;
    }

    @Override
    public long getAvailableSize() {
        return 0;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setStartTime(long startTime) {
    }

    @Override
    public void setEndTime(long endTime) {
    }

    @Override
    public void refresh() {
        for (CollectionListener listener : listeners) {
            // Nothing is reloaded; each listener just receives onLoadState(true, false).
            listener.onLoadState(true, false);
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public void reset() {
        // Listeners stay registered; afterwards every size is 0 and every group and selection is
        // empty.
        media.clear();
    }

    @Override
    public void setMaxCount(long maxCount) {
    }

    @Override
    public void addListener(CollectionListener listener) {
        listeners.add(listener);
    }
}
