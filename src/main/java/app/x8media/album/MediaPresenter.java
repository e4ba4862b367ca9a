package app.x8media.album;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MediaAdapter;
import app.listener.AlbumCallback2;

import com.briritor.album.broadcast.DeleteItemReceiver;
import com.briritor.album.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of one album grid: the list, the selection, loading, delete and download. The camera
 * grid reads the drone's card through MediaFileLoader; the local grid reads the phone's folder.
 */
public abstract class MediaPresenter implements DeleteItemReceiver.OnItemDeleted {
    public final List<MediaModel> selectedItems = new ArrayList<>();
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

    public abstract void loadMedia();

    public abstract void deleteRemoteFiles();

    public abstract void deleteLocalFiles();

    public abstract void downloadSelected();

    /** Starts listing the drone's card; the outcome comes to onLoadStatus (0 fail, 1 items, 2 none). */
    protected void loadCardList() {
        cancelLoad();
        loader = new MediaFileLoader<>(this::onLoadStatus, mediaList);
        loader.stop();
    }

    protected void onLoadStatus(int status) {
    }

    public void cancelLoad() {
        if (loader != null) {
            loader.cancelFileRequest();
        }
    }

    public void selectItem(MediaModel media) {
        if (!checkable) {
            return;
        }
        media.setSelect(!media.isSelect());
        if (media.isSelect()) {
            selectedItems.add(media);
        } else {
            selectedItems.remove(media);
        }
        adapter.notifyItem(media);
        adapter.getCallback().refreshButtonsState(selectedItems.size());
        if (callback != null) {
            callback.onSelectionChanged(selectedItems.size());
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public boolean isSelecting() {
        return checkable;
    }

    /** Turning selection off clears it. */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        if (!checkable) {
            clearSelection();
        }
    }

    protected void clearSelection() {
        for (MediaModel m : selectedItems) {
            m.setSelect(false);
        }
        selectedItems.clear();
        adapter.notifyDataSetChanged();
        adapter.getCallback().refreshButtonsState(0);
        if (callback != null) {
            callback.onSelectionChanged(0);
        }
    }

    /** Drops an item from the grid (deleted here or in a detail screen). */
    @Override
    public void onItemDeleted(MediaModel media) {
        selectedItems.remove(media);
        mediaList.remove(media);
        adapter.remove(media);
        adapter.getCallback().setNoDataVisible(mediaList.isEmpty());
    }

    public void reset() {
        selectedItems.clear();
        mediaList.clear();
    }

    public void release() {
        cancelLoad();
        callback = null;
    }
}
