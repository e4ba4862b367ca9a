package media.fragment;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.MediaAdapter;
import callback.AlbumCallback2;

import com.briritor.album.broadcast.DeleteItemReceiver;
import com.briritor.album.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of one album grid: the list, the selection, loading, delete and download. The camera
 * grid reads the drone's card through MediaFileLoader; the local grid reads the phone's folder.
 */
public abstract class MediaPresenter implements DeleteItemReceiver.OnItemDeleted {
    public final List<MediaModel> items = new ArrayList<>();
    protected final List<MediaModel> mediaList = new ArrayList<>();
    protected final RecyclerView recyclerView;
    protected final MediaAdapter<MediaModel> adapter;
    protected AlbumCallback2 callback;
    protected final Context context;
    private boolean checkable;
    private MediaFileLoader<MediaModel> loader;

    protected MediaPresenter(RecyclerView recyclerView, MediaAdapter<MediaModel> adapter, AlbumCallback2 callback, Context context) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.callback = callback;
        this.context = context;
    }

    /** Loads the grid's files. */
    public abstract void refresh();

    public abstract void deleteCameraItems();

    public abstract void deleteLocalItems();

    public abstract void downloadSelected();

    /** Starts listing the drone's card; the outcome comes to onLoadResult (0 fail, 1 items, 2 none). */
    protected void loadCardList() {
        pause();
        loader = new MediaFileLoader<>(this::onLoadResult, mediaList);
        loader.load();
    }

    protected void onLoadResult(int result) {
    }

    /** Stops a list load in progress. */
    public void pause() {
        if (loader != null) {
            loader.stopRequest();
        }
    }

    public void resume() {
    }

    /** A tap: selects or unselects the item while the grid is selecting. */
    public void handleMediaClick(MediaModel media) {
        if (!checkable) {
            return;
        }
        media.setSelect(!media.isSelect());
        if (media.isSelect()) {
            items.add(media);
        } else {
            items.remove(media);
        }
        adapter.notifyItem(media);
        adapter.getCallback().updateButtons(items.size());
        if (callback != null) {
            callback.onSelectionChanged(items.size());
        }
    }

    public int getSelectedCount() {
        return items.size();
    }

    public boolean hasAnySelection() {
        return !items.isEmpty();
    }

    public boolean isSelecting() {
        return checkable;
    }

    /** Showing the bottom bar turns selection on; hiding it clears the selection. */
    public void setBottomState(boolean selecting) {
        this.checkable = selecting;
        if (!selecting) {
            clearSelection();
        }
    }

    public void setBottomBarVisible(boolean visible) {
        setBottomState(visible);
    }

    public void clearSelection() {
        for (MediaModel m : items) {
            m.setSelect(false);
        }
        items.clear();
        adapter.notifyDataSetChanged();
        if (adapter.getCallback() != null) {
            adapter.getCallback().updateButtons(0);
        }
        if (callback != null) {
            callback.onSelectionChanged(0);
        }
    }

    /** Drops an item from the grid (deleted here or in a detail screen). */
    @Override
    public void onItemDeleted(MediaModel media) {
        items.remove(media);
        mediaList.remove(media);
        adapter.remove(media);
        adapter.getCallback().setNoDataVisible(mediaList.isEmpty());
    }

    public void release() {
        pause();
    }

    public void destroy() {
        release();
        callback = null;
    }
}
