/*
 * Binds a list of MediaModel items to album grid cells. setData copies the given list into the
 * adapter's own list and refreshes every row, while notifyItem and remove find an item through
 * indexOf (equals) and touch only that row, doing nothing when it is absent. In camera mode a cell
 * shows the item's downloaded thumbnail and its download state; otherwise it shows the local file
 * itself and the download views stay hidden. Calling release drops the callback and presenter, so
 * taps made after it do nothing.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import callback.AlbumCallback;
import app.util2.ImageLoader;
import media.fragment.MediaPresenter;

import com.briritor.album.entity.MediaModel;
import com.briritor.app.x8d.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The album grid: one PhotoViewHolder per photo or video with its thumbnail, size, video flag,
 * downloaded flag, download progress and selection; a tap goes to the grid's onMediaClick.
 */
public class MediaAdapter<T extends MediaModel> extends RecyclerView.Adapter<PhotoViewHolder> {
    private final Context context;
    /**
     * Chooses both which path is drawn and whether the download icons, mask and text may appear.
     */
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

    /**
     * Returns the live list; changing it directly sends no notification to the grid.
     */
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
        // The index is found before removing, because notifyItemRemoved needs the row's old
        // position.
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
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8_album_media_item, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        T media = items.get(position);
        // Camera items show their downloaded thumbnail, local items the file itself; either path
        // counts only if it is an existing regular file.
        String thumb = cameraMode ? media.getThumLocalFilePath() : media.getFileLocalPath();
        boolean hasThumb = thumb != null && new File(thumb).isFile() && (!cameraMode || media.isDownLoadThum());
        // The path is kept as the view's tag, so rebinding the same item does not reload the
        // image; when there is no image, the tag and picture are cleared so a recycled cell shows
        // nothing stale.
        if (hasThumb && !thumb.equals(holder.photoView.getTag())) {
            holder.photoView.setTag(thumb);
            ImageLoader.load(holder.photoView, "file://" + thumb, 120, 116);
        } else if (!hasThumb) {
            holder.photoView.setTag(null);
            holder.photoView.setImageDrawable(null);
        }
        holder.videoFlagIcon.setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
        // Bytes divided by 1048576, one decimal: 5,242,880 bytes gives "5.0M"; Locale.US keeps the
        // decimal point a dot.
        holder.fileSizeText.setText(String.format(Locale.US, "%.1fM", media.getFileSize() / 1048576f));
        holder.downloadedIcon.setVisibility(cameraMode && media.isDownloaded() ? View.VISIBLE : View.GONE);
        // A finished item counts as not downloading, so it shows the downloaded icon instead of
        // progress.
        boolean downloading = cameraMode && media.isDownloading() && !media.isDownloaded();
        holder.downloadStateView.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.downloadStateView.setProgress(media.getProgress());
        holder.downloadMaskIcon.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.downloadStateText.setVisibility(downloading || media.isDownloadFail() ? View.VISIBLE : View.GONE);
        // The failure text takes precedence over the percentage when both could apply.
        holder.downloadStateText.setText(media.isDownloadFail() ? context.getString(R.string.x8_album_download_fail)
                : media.getProgress() + "%");
        holder.selectedIcon.setVisibility(media.isSelect() ? View.VISIBLE : View.GONE);
        holder.selectMaskIcon.setVisibility(media.isSelect() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The callback is read when the tap happens, not at bind time, so after release taps
            // are ignored.
            if (callback != null) {
                callback.onMediaClick(media);
            }
        });
    }
}
