package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.AlbumCallback;
import app.util2.ImageLoader;
import app.x8media.album.MediaPresenter;

import com.briritor.album.entity.MediaModel;
import com.briritor.app.x8p.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The album grid: one MediaItemHolder per photo or video with its thumbnail, size, video flag,
 * downloaded flag, download progress and selection. A tap selects the item while the grid is
 * selecting.
 */
public class MediaAdapter<T extends MediaModel> extends RecyclerView.Adapter<MediaItemHolder> {
    private final Context context;
    private final boolean cameraMode;
    private AlbumCallback callback;
    private MediaPresenter presenter;
    private final List<T> items = new ArrayList<>();

    public MediaAdapter(Context context, boolean cameraMode, AlbumCallback callback) {
        this.context = context;
        this.cameraMode = cameraMode;
        this.callback = callback;
    }

    public void setPresenter(MediaPresenter presenter) {
        this.presenter = presenter;
    }

    public AlbumCallback getCallback() {
        return callback;
    }

    public void setData(List<T> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public void notifyItem(MediaModel media) {
        int index = items.indexOf(media);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    public void remove(MediaModel media) {
        int index = items.indexOf(media);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void release() {
        callback = null;
        presenter = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MediaItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8_album_media_item, parent, false);
        return new MediaItemHolder(view);
    }

    @Override
    public void onBindViewHolder(MediaItemHolder holder, int position) {
        T media = items.get(position);
        String thumb = cameraMode ? media.getThumLocalFilePath() : media.getFileLocalPath();
        boolean hasThumb = thumb != null && new File(thumb).isFile() && (!cameraMode || media.isDownLoadThum());
        if (hasThumb && !thumb.equals(holder.thumbnail.getTag())) {
            holder.thumbnail.setTag(thumb);
            ImageLoader.load(holder.thumbnail, "file://" + thumb, 120, 116);
        }
        holder.ivVideoFlag.setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
        holder.tvFileSize.setText(String.format(Locale.US, "%.1fM", media.getFileSize() / 1048576f));
        holder.ivDownloadFlag.setVisibility(cameraMode && media.isDownloaded() ? View.VISIBLE : View.GONE);
        boolean downloading = cameraMode && media.isDownloading() && !media.isDownloaded();
        holder.downloadStateView.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.downloadStateView.setProgress(media.getProgress());
        holder.ivDownloadMask.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.tvDownloadState.setVisibility(downloading || media.isDownloadFail() ? View.VISIBLE : View.GONE);
        holder.tvDownloadState.setText(media.isDownloadFail() ? context.getString(R.string.x8_album_download_fail)
                : media.getProgress() + "%");
        holder.selectedIcon.setVisibility(media.isSelect() ? View.VISIBLE : View.GONE);
        holder.ivSelectMask.setVisibility(media.isSelect() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onItemChecked(media);
            }
        });
    }
}
