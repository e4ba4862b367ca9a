/*
 * Binds each MediaModel of a list held by reference to a zoomable photo page. Each page loads the
 * local file at screen size and shows a spinner until the image arrives or fails. The tap listener
 * is set once per holder when it is created, and it looks up the position only when a tap happens.
 */
package app.album.ui;

import android.graphics.drawable.Animatable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.album.NoOpControllerListener;
import app.util2.ImageLoader;

import com.briritor.album.entity.MediaModel;
import com.example.album.R;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.List;

/**
 * The pages of the album's detail pager (ViewPager2): one full-screen picture per entry (a video
 * shows its first frame). A tap on a page goes to the TapListener.
 */
public class DetailPagerAdapter extends RecyclerView.Adapter<PanoramaViewHolder> {

    public interface TapListener {
        void onTap(int position);
    }

    private final List<MediaModel> mediaList;
    private TapListener tapListener;

    public DetailPagerAdapter(List<MediaModel> mediaList) {
        this.mediaList = mediaList;
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    @NonNull
    @Override
    public PanoramaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_adapter_detail_item, parent, false);
        final PanoramaViewHolder holder = new PanoramaViewHolder(view);
        holder.photoView.setOnPhotoTapListener((v, x, y) -> {
            if (tapListener != null) {
                // The position is read at tap time, so it stays right after items move; a holder
                // that is no longer bound gives RecyclerView.NO_POSITION (-1), which is passed on
                // as it is.
                tapListener.onTap(holder.getBindingAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PanoramaViewHolder holder, int position) {
        MediaModel item = mediaList.get(position);
        DisplayMetrics metrics = holder.itemView.getResources().getDisplayMetrics();
        // Shown on every bind because a reused holder may have hidden it after its last image.
        holder.loadingBar.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(holder.photoView, "file://" + item.getFileLocalPath(),
                metrics.widthPixels, metrics.heightPixels, new NoOpControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        holder.loadingBar.setVisibility(View.GONE);
                        // Gives the photo view the decoded picture's real dimensions.
                        holder.photoView.setImageSize(imageInfo.getWidth(), imageInfo.getHeight());
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        holder.loadingBar.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }
}
