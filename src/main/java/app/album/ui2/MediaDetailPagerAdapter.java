package app.album.ui2;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.album.MediaDataManager;
import app.album.MediaSourceState;
import app.album.NoOpControllerListener;
import app.album.ui.PanoramaViewHolder;
import app.album.ui.PreviewPagerAdapter;
import app.pager.PagerItemProvider;
import app.util2.FileCacheManager;
import app.util2.ImageLoader;

import com.example.album.R;
import com.facebook.imagepipeline.image.ImageInfo;
import me.relex.photodraweeview.OnPhotoTapListener;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.ui.MediaDetailActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaDetailPagerAdapter<T extends MediaDetailActivity> implements OnPhotoTapListener, PagerItemProvider {
    protected String fileUrlPrefix = "file://";
    private ViewGroup container;
    private WeakReference<T> activityRef;
    private MediaDetailActivity activity;
    private int screenWidth;
    private int screenHeight;
    private ViewPager viewPager;
    /**
     * mediaList holds whatever list reference this singleton returns; no copy is made here.
     */
    private MediaDataManager<MediaModel> mediaManager = MediaDataManager.getInstance();
    private CopyOnWriteArrayList<? extends MediaModel> mediaList;

    public MediaDetailPagerAdapter(T activity, ViewPager viewPager) {
        activityRef = new WeakReference<>(activity);
        this.activity = (MediaDetailActivity) activityRef.get();
        DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        this.viewPager = viewPager;
        loadMediaList();
    }

    /**
     * In camera mode a null local list is skipped, so mediaList keeps its previous value, which is
     * null on the first load.
     */
    private void loadMediaList() {
        if (MediaSourceState.isCamera()) {
            if (mediaManager.getLocalList() != null) {
                mediaList = mediaManager.getLocalList();
            }
        } else {
            mediaList = mediaManager.getPhotoList();
        }
    }

    private void bindImage(PanoramaViewHolder holder, int position, MediaModel item) {
        activity.getPhotoNameText().setText(item.getName());

        String localPhotoUrl = item.getFileLocalPath();
        File file = new File(localPhotoUrl);
        String photoUrl;
        // With no local file, a video shows its thumbnail URL and a photo shows its full file URL.
        if (!file.exists()) {
            photoUrl = item.isVideo() ? item.getThumFileUrl() : item.getFileUrl();
        } else {
            photoUrl = fileUrlPrefix + localPhotoUrl;
        }
        // The bar is shown before loading starts, and both callbacks below hide it, so it never
        // stays up after a success or a failure.
        holder.loadingBar.setVisibility(View.VISIBLE);
        holder.photoView.setOnPhotoTapListener(this);
        final PanoramaViewHolder viewHolder = holder;
        // The screen dimensions are passed as the target size for the image.
        ImageLoader.loadImage(holder.photoView, photoUrl, this.screenWidth, this.screenHeight, new NoOpControllerListener() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                viewHolder.loadingBar.setVisibility(View.GONE);
                // Passes the decoded image's real dimensions to the zoomable photo view.
                viewHolder.photoView.setImageSize(imageInfo.getWidth(), imageInfo.getHeight());
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                viewHolder.loadingBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // The two bars are toggled independently, so if one starts hidden and the other visible,
        // each tap keeps them out of step.
        if (activity.getTopTabLayout().isShown()) {
            activity.getTopTabLayout().setVisibility(View.GONE);
        } else {
            activity.getTopTabLayout().setVisibility(View.VISIBLE);
        }
        if (activity.getSelectBottomLayout().isShown()) {
            activity.getSelectBottomLayout().setVisibility(View.GONE);
        } else {
            activity.getSelectBottomLayout().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position must be a valid index into mediaList, otherwise get throws.
        MediaModel item = mediaList.get(position);
        // The view is inflated without attaching it and is added to the container only after
        // binding.
        View view = LayoutInflater.from(this.activity.getApplicationContext()).inflate(R.layout.album_adapter_detail_item, container, false);
        final PanoramaViewHolder holder = new PanoramaViewHolder(view);
        // The container tag is overwritten on every call, so it holds the holder of the most
        // recently created page.
        container.setTag(holder);
        this.container = container;

        this.bindImage(holder, position, item);
        container.addView(view);
        return view;
    }


    public void removeItem(int position) {

        // An out-of-range position removes nothing and simply closes the activity.
        if (position < mediaList.size()) {
            MediaModel currentItem = mediaList.get(position);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Receivers must use the same key, "deleteItem", and the same action string,
            // "deleteItemAction".
            bundle.putSerializable("deleteItem", currentItem);
            intent.putExtras(bundle);
            intent.setAction("deleteItemAction");
            LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);

            // The cast requires the pager's adapter to be a PreviewPagerAdapter, otherwise a
            // ClassCastException is thrown.
            PreviewPagerAdapter adapter = (PreviewPagerAdapter) viewPager.getAdapter();
            adapter.removeItem(position);
            //还需删除缓存的某条记录
            FileCacheManager.getInstance().remove(currentItem.getFileLocalPath());
            // Cache entries are removed for both the full file path and the thumbnail path.
            FileCacheManager.getInstance().remove(currentItem.getThumLocalFilePath());

            // The size is checked after the pager adapter's removal, so the activity finishes only
            // if that removal left this list empty.
            if (mediaList.size() == 0) {
                activity.finish();
            }

        } else {
            activity.finish();
        }
   }

      public void updateTitle(int currentPosition) {

       if (currentPosition < mediaList.size()) {
           MediaModel model = mediaList.get(currentPosition);
           activity.getPhotoNameText().setText(model.getName());
       }
    }

    /**
     * Unlike updateTitle, this method does no range check, so callers must pass a valid index.
     */
    public void refreshTitle(int currentPosition) {
        MediaModel model = mediaList.get(currentPosition);
        activity.getPhotoNameText().setText(model.getName());
    }


}
