/*
 * Drives a full-screen media detail pager: it supplies page views to a ViewPager, loads each
 * page's image through Fresco-backed ImageLoader, and keeps the hosting activity's bars, buttons
 * and progress views in step with the item at currentIndex. showItem is the point that sets
 * currentIndex and currentModel, and most other methods read those two fields, so it must run
 * before toggleDownload or the download callbacks can act on an item. Downloads go through the
 * DownloadQueue singleton, which reports back through downloadListener. For type 12 items,
 * toggleDownload queues every sub-model, the listener counts completions against downloadSum, and
 * PanoramaStitchTask then stitches the files and calls onDownloadFinished. The public stitching
 * flag is true while that batch runs, and onViewTap ignores taps while it is set.
 */
package album.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.album.MediaDataManager;
import app.album.MediaSourceState;
import app.album.NoOpControllerListener;
import app.album.settings.MediaListener;
import app.album.ui.PanoramaViewHolder;
import app.album.ui.PreviewPagerAdapter;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.StatusSender;
import app.media.MediaInfo;
import app.pager.PagerItemProvider;
import app.util2.AppLog;
import app.util2.FileCacheManager;
import app.util2.FilePathResolver;
import app.util2.ImageLoader;
import app.util2.MediaStoreSaver;
import app.util2.ThreadUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.briritor.album.entity.MediaModel;
import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.album.player.DownloadQueue;
import com.briritor.app.x8d.ui.album.player.X8FimiPlayerActivity;
import com.briritor.app.x8d.ui.album.player.X8MediaDetailActivity;
import com.briritor.app.x8d.widget.videoview.X8CustomVideoView;
import com.briritor.panorama.Stitcher;
import com.briritor.widget.X8ToastUtil;

import me.relex.photodraweeview.OnViewTapListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as both the page provider for the pager and the tap listener for each page's photo view;
 * loadImage registers this instance on every photo view it loads.
 */
public class MediaDetailAdapter<T extends X8MediaDetailActivity> implements PagerItemProvider, OnViewTapListener {
    /**
     * Prepended to local file paths to form the URI strings passed to ImageLoader, Fresco cache
     * eviction and the player's MediaInfo.
     */
    protected String filePrefix = "file://";
    private Context context;
    private X8MediaDetailActivity activity;
    /**
     * The copy-on-write list lets the download callbacks iterate models without failing if the
     * list changes during the loop. The list stays null when the source is the camera and the
     * manager has no local list.
     */
    private CopyOnWriteArrayList<? extends MediaModel> models;
    private int screenWidth;
    private int screenHeight;
    private ViewPager viewPager;
    private MediaDataManager<MediaModel> modelList = MediaDataManager.getInstance();
    private MediaModel currentModel;
    /**
     * downloadSum is the number of files the queue accepted in toggleDownload's batch for a type
     * 12 item, and downloadedCount is how many of them have finished; the two together drive both
     * the stitch progress and the moment stitching starts.
     */
    private int downloadSum;
    private int currentIndex;
    private int downloadedCount;
    private MediaDetailAdapter<T>.PanoramaStitchTask stitchTask;
    /**
     * Callbacks from DownloadQueue. Each one first checks isInCurrentItem, so events for items
     * other than the one on screen, or any of its sub-models, leave the UI untouched.
     */
    private MediaListener downloadListener = new MediaListener() {
        @Override
        public void onDownloadStopped(MediaModel mediaModel) {
            // Stop events only change the UI for the camera source, where the download button
            // reverts to its start label.
            if (!MediaSourceState.isCamera()) return;
            if (isInCurrentItem(mediaModel)) {
                activity.getDownloadTextView().setText(R.string.media_detail_start);
            }
        }

        @Override
        public void onDownloadSuccess(MediaModel item) {

            // For a type 12 item each finished sub-model download is counted, and stitching starts
            // once the count reaches downloadSum, so with three queued files the third success
            // starts the task. The per-item broadcast below is skipped in this case.
            if (!isInCurrentItem(item)) return;
            if (currentModel.getType() == 12) {
                downloadedCount++;
                if (downloadedCount >= downloadSum) {
                    activity.getStitchProgressView().setCurrentCount(0);
                    stitchTask = new PanoramaStitchTask();
                    stitchTask.execute();
                }
                return;
            }
            // Sends a clone of the model so receivers get the new downloaded state without sharing
            // this object.
            Intent intent = new Intent();
            intent.setAction("UPDATELOCALITEMRECEIVER");
            intent.putExtra("UPDATELOCALITEM", item.clone());
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            // Resets progress, restores the action bar in place of the download views, and reloads
            // the page with isReload true so cached images for the same URI are evicted first.
            if (MediaSourceState.isCamera() && isInCurrentItem(item)) {
                item.setProgress(0);
                activity.getDownloadingLayout().setVisibility(View.GONE);
                activity.getActionLayout().setVisibility(View.VISIBLE);
                activity.getDownloadPromptLayout().setVisibility(View.GONE);
                loadImage(holderAt(currentIndex), item, true);
            }

        }

        @Override
        @SuppressLint({"StringFormatInvalid", "SetTextI18n"})
        public void onDownloadProgress(MediaModel item, int progress) {
            // Progress events are only handled for the camera source and only for the item on
            // screen.
            if (MediaSourceState.isCamera()) {
                if (!isInCurrentItem(item)) return;
                if (currentModel.getType() == 12) {

                    if (!isInCurrentItem(item) && downloadSum > 0)
                        return;
                    // Folds finished files and the current file's percentage into one overall
                    // figure. With downloadSum 3, downloadedCount 1 and progress 50, the result is
                    // (100 + 50) / 3 = 50.
                    if (downloadSum != 0)
                        stitchProgress = (downloadedCount * 100 + progress) / downloadSum;
                    // The stored progress is only raised, and only for values strictly between 0
                    // and 100, so a late lower value cannot move the stitch bar backwards.
                    if (stitchProgress < 100 && stitchProgress > 0)
                        if (item.getProgress() < stitchProgress) item.setProgress(stitchProgress);
                    activity.getStitchLayout().setVisibility(View.VISIBLE);
                    activity.getStitchProgressView().setCurrentCount(item.getProgress());

                    // The hint shows the position of the file now downloading, for example "2/3"
                    // when one of three is done; it is not updated once every file has finished.
                    if (downloadedCount < downloadSum && downloadedCount >= 0) {
                        Object[] objects = new Object[1];
                        objects[0] = (downloadedCount + 1) + "/" + downloadSum;
                        activity.getStitchHintTextView().setText(context.getString(R.string.x8_media_panorama_compound_hint_1, objects));
                    }

                } else {
                    // For single files the reported percentage is shown as is; the downloading
                    // layout appears only while the bars are visible.
                    item.setProgress(progress);
                    if (activity.isBarVisible()) {
                        activity.getActionLayout().setVisibility(View.GONE);
                        activity.getDownloadingLayout().setVisibility(View.VISIBLE);
                    } else {
                        activity.getActionLayout().setVisibility(View.GONE);
                        activity.getDownloadingLayout().setVisibility(View.GONE);
                    }
                    activity.getDownloadTextView().setText(R.string.media_detail_cancle);
                    activity.getProgressTextView().setText(item.getProgress() + "%");
                    activity.getDownloadProgressView().setCurrentCount(item.getProgress());
                }
            }
        }

        @Override
        public void onDownloadFailed(MediaModel item) {
            // On failure a type 12 item hides its stitch overlay, while other items put the
            // download button back to its start label.
            if (MediaSourceState.isCamera()) {
                if (isInCurrentItem(item)) {
                    if (currentModel.getType() == 12)
                        activity.getStitchLayout().setVisibility(View.GONE);
                    else
                        activity.getDownloadTextView().setText(R.string.media_detail_start);
                }
            }
        }
    };
    /**
     * Written from the stitcher's onFinish callback and returned by doInBackground as the task
     * result.
     */
    private boolean stitchSuccess = false;
    private PanoramaViewHolder currentHolder;
    /**
     * Pages keyed by pager position so download callbacks can reload the page for currentIndex.
     * holderAt falls back to currentHolder when a position was never recorded.
     */
    private final SparseArray<PanoramaViewHolder> holders = new SparseArray<>();
    /**
     * The most recent container passed to instantiateItem; prepareVideoView reads per-position
     * tags from it.
     */
    private ViewGroup container;
    private final WeakReference<T> activityRef;
    private int stitchProgress;
    /**
     * Set when a type 12 batch is queued and cleared when the stitch task finishes, or when a
     * non-panorama download is toggled.
     */
    public boolean stitching;

    /**
     * Screen size is read once and used as the target decode size for every image load.
     * Registering downloadListener here means download events reach this adapter from construction
     * on.
     */
    public MediaDetailAdapter(T activity, ViewPager viewPager) {
        this.activityRef = new WeakReference<T>(activity);
        this.activity = activityRef.get();
        screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
        this.viewPager = viewPager;
        context = this.activity.getBaseContext();
        loadModels();
        DownloadQueue.getInstance().setListener(downloadListener);
    }

    /**
     * Picks the list to show by source: the manager's local list for the camera source, otherwise
     * its photo list.
     */
    private void loadModels() {
        if (MediaSourceState.isCamera()) {
            if (modelList.getLocalList() != null)
                models = modelList.getLocalList();
        } else {
            models = modelList.getPhotoList();
        }
    }

    /**
     * Returns the holder recorded for this position, or currentHolder, which is the most recently
     * inflated page, when none is recorded.
     */
    private PanoramaViewHolder holderAt(int position) {
        PanoramaViewHolder holder = holders.get(position);
        return holder != null ? holder : currentHolder;
    }

    /**
     * Syncs the shared progress bar with the model and resets the button label when the model is
     * stopped and no longer downloading.
     */
    private void refreshProgress(MediaModel mediaModel) {
        activity.getDownloadProgressView().setCurrentCount(mediaModel.getProgress());
        if (mediaModel.isStop() && !mediaModel.isDownloading()) {
            activity.getDownloadTextView().setText(R.string.media_detail_start);
        }
    }

    /**
     * Binds one model to a page. isReload true is used after a file has just been written, so
     * stale cached bitmaps for the same URI are dropped before loading.
     */
    private void loadImage(final PanoramaViewHolder holder, MediaModel item, boolean isReload) {
        // A type 12 item whose original file is absent shows the deficiency hint and loads no
        // image at all.
        if (item.getType() == 11) {
            if (!item.isDownLoadOriginalFile()) {
                holder.getPanoramaDeficiencyContainer().setVisibility(View.VISIBLE);
                holder.getPanoramaDeficiencyLabel().setText(R.string.x8_media_panorama_deficiency_hint);
                return;
            }
        }
        holder.getPanoramaDeficiencyContainer().setVisibility(View.GONE);

        final String uriString;
        final String file = item.getFileLocalPath();
        // Uses the full local file for an existing, non-video item. A video, or a still whose file
        // is not on disk yet, shows its thumbnail instead.
        if (new File(file).exists() && !item.isVideo()) {
            uriString = filePrefix + file;
        } else if (item.isVideo()) {
            uriString = filePrefix + item.getThumLocalFilePath();
        } else {
            uriString = filePrefix + item.getThumLocalFilePath();
        }
        holder.loadingBar.setVisibility(View.GONE);
        holder.photoView.setOnViewTapListener(this);
        // The new file sits at the same path, so without evicting the memory and disk cache
        // entries Fresco would keep serving the old bitmap for this URI.
        if (isReload && !item.isVideo()) {
            final ImagePipeline imagePipeline = Fresco.getImagePipeline();
            imagePipeline.evictFromMemoryCache(Uri.parse(uriString));
            imagePipeline.evictFromDiskCache(Uri.parse(uriString));
            imagePipeline.evictFromCache(Uri.parse(uriString));
            viewPager.getAdapter().notifyDataSetChanged();
            activity.getStitchButton().setVisibility(View.GONE);
        }

        ImageLoader.loadImage(holder.photoView, uriString, screenWidth, screenHeight, new NoOpControllerListener() {
            @Override
            public void onFinalImageSet(
                    String id,
                    ImageInfo imageInfo,
                    Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                holder.loadingBar.setVisibility(View.GONE);
                // Passing the decoded size to the photo view lets it scale and zoom the image by
                // its true dimensions.
                holder.photoView.setImageSize(imageInfo.getWidth(), imageInfo.getHeight());
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                holder.loadingBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Matches by file URL against the current model and each of its sub-models, so a sub-file
     * event for a type 12 item counts as current. An out-of-range currentIndex gives false.
     */
    private boolean isInCurrentItem(MediaModel item) {
        boolean isEqual = false;
        if (currentIndex < models.size() && currentIndex >= 0) {
            for (MediaModel mediaModel : models.get(currentIndex).getModels()) {
                if (mediaModel.getFileUrl().equals(item.getFileUrl()))
                    isEqual = true;
            }

            if (models.get(currentIndex).getFileUrl().equals(item.getFileUrl())) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    /**
     * Percent shown for each stitcher step index; step 3 maps to 45. onStepChanged shows 1 for any
     * step outside these 11 entries.
     */
    int stitchProgressArray[] = {0, 5, 30, 45, 50, 52, 55, 80, 90, 95, 100};

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getCurrentName() {
        if (models != null && models.size() > 0)
            return models.get(currentIndex).getName();
        else
            return null;
    }

    /**
     * Requires currentModel, which is set by showItem or toggleDownload.
     */
    public boolean isOriginalDownloaded() {
        return currentModel.isDownLoadOriginalFile();
    }

    /**
     * Videos are streamed from their local path and stills are decoded to a bitmap before being
     * handed to MediaStoreSaver. IOException is only printed, so the caller gets no failure
     * signal.
     */
    private void saveMediaToGallery() {
        Bitmap image;
        try {
            if (currentModel.isVideo()) {
                FileInputStream input = new FileInputStream(currentModel.getFileLocalPath());
                MediaStoreSaver.getInstance().saveVideo(context, input, currentModel.getName());
            } else {
                image = BitmapFactory.decodeFile(currentModel.getFileLocalPath());
                MediaStoreSaver.getInstance().saveImage(context, image, currentModel.getName());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The save runs on a background thread and the toast is shown at once, before that save has
     * finished.
     */
    public void saveAndNotify() {
        ThreadUtils.execute2(this::saveMediaToGallery);

        X8ToastUtil.showToast(context, context.getResources().getString(R.string.media_move_hint), Toast.LENGTH_LONG);
    }

    /**
     * Sends the deleted model wrapped in a one-element list so receivers of this action get a list
     * extra.
     */
    private void broadcastLocalDelete(MediaModel model) {
        Intent intent = new Intent();
        ArrayList<MediaModel> models = new ArrayList<MediaModel>();
        models.add(model);
        intent.setAction("LOCALFILEDELETEEIVER");
        intent.putExtra("LOCLAFILEDELETEITEM", models);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Only clears this adapter's reference; the listener object was passed to DownloadQueue in the
     * constructor.
     */
    public void clearListener() {
        if (downloadListener != null) {
            downloadListener = null;
        }
    }

    /**
     * The video view is looked up by a tag keyed on R.id.iv_top_bar plus the position, on the last
     * container seen by instantiateItem. Nothing happens for non-video items or when no view is
     * tagged.
     */
    public void prepareVideoView(int position) {
        X8CustomVideoView videoView = null;
        MediaModel mediaModel = models.get(position);
        if (mediaModel.isVideo()) {
            if ((videoView = (X8CustomVideoView) container.getTag(R.id.iv_top_bar + position)) == null) {
                return;
            }
            if (activity.isBarVisible()) {
                videoView.setPlaying(false);
            } else {
                videoView.setPlaying(false);
            }
            // The total time comes from the model's stored duration.
            videoView.setTotalTime(mediaModel.getVideoDuration());
        }

    }

    public void openPlayer() {
        Log.i("jsmith", "startActivity==");
        if (models != null && models.size() > 0 && currentIndex < models.size()) {
            MediaInfo info = new MediaInfo();
            info.setName(models.get(currentIndex).getName());
            info.setPath(filePrefix + models.get(currentIndex).getFileLocalPath());
            info.setDuration(models.get(currentIndex).getVideoDuration());
            Intent intent = new Intent(activity, X8FimiPlayerActivity.class);
            intent.putExtra("FmMediaPlayer_FmMediaInfo", info);
            activity.startActivity(intent);
        }
    }

    /**
     * Broadcast on the application context with the model as a Serializable extra under
     * "deleteItem".
     */
    private void broadcastDeleteAction(MediaModel mediaModel) {
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("deleteItem", mediaModel);
        mIntent.putExtras(mBundle);
        mIntent.setAction("deleteItemAction");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(mIntent);

    }

    /**
     * Called after a successful stitch: the type 12 item is marked as having its original,
     * announced to receivers as a clone, and its page is reloaded with cache eviction.
     */
    private void onDownloadFinished() {
        currentModel.setDownLoadOriginalFile(true);
        Intent intent = new Intent();
        intent.setAction("UPDATELOCALITEMRECEIVER");
        intent.putExtra("UPDATELOCALITEM", currentModel.clone());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        // The reload targets currentHolder, the last page inflated, rather than a holder looked up
        // by position.
        if (MediaSourceState.isCamera()) {
            if (isInCurrentItem(currentModel)) {
                activity.getDownloadPromptLayout().setVisibility(View.GONE);
                activity.getStitchLayout().setVisibility(View.GONE);
                currentModel.setProgress(0);
                loadImage(currentHolder, currentModel, true);
            }
        }

    }

    /**
     * Stops the shared queue and cancels a running stitch task with interruption. onPreExecute,
     * onProgressUpdate and onPostExecute each check isCancelled, so a cancelled task leaves the
     * activity's views alone.
     */
    public void release() {
        DownloadQueue.getInstance().stop();
        if (downloadListener != null) {
            downloadListener = null;
        }
        if (stitchTask != null && stitchTask.getStatus() == AsyncTask.Status.RUNNING) {
            stitchTask.cancel(true);
        }
    }

    /**
     * Ignores positions beyond the list and a null list.
     */
    public void updateTitle(int position) {
        if (models == null) return;
        if (position < models.size()) {
            activity.getTitleTextView().setText(models.get(position).getName());
        }
    }

    /**
     * Makes position the current item and rebuilds the bar state for it. Positions past the end
     * are ignored, but negative positions are not checked here.
     */
    public void showItem(int position) {
        if (position > models.size() - 1) return;
        currentModel = models.get(position);
        currentIndex = position;

        MediaModel model = models.get(position);
        activity.getTitleTextView().setText(model.getName());
        // For the camera source a downloaded item shows the action bar, and one not yet downloaded
        // shows the download prompt, with the downloading layout if a transfer is in progress. All
        // of this is shown only while the bars are visible.
        if (MediaSourceState.isCamera()) {
            if (model.isDownLoadOriginalFile()) {
                activity.getDownloadingLayout().setVisibility(View.GONE);
                activity.getStitchButton().setVisibility(View.GONE);
                activity.getDownloadPromptLayout().setVisibility(View.GONE);
                if (activity.isBarVisible()) {
                    activity.getActionLayout().setVisibility(View.VISIBLE);
                } else {
                    activity.getActionLayout().setVisibility(View.GONE);
                }
            } else {
                if (activity.isBarVisible()) {
                    activity.getDownloadPromptLayout().setVisibility(View.VISIBLE);
                    activity.getPromptNameTextView().setText(model.getName());
                    if (model.isDownloading()) {
                        activity.getActionLayout().setVisibility(View.GONE);
                        activity.getDownloadingLayout().setVisibility(View.VISIBLE);
                        activity.getProgressTextView().setText(model.getProgress() + "%");
                        activity.getDownloadTextView().setText(R.string.media_detail_cancle);
                    } else {
                        activity.getActionLayout().setVisibility(View.VISIBLE);
                        activity.getDownloadingLayout().setVisibility(View.GONE);
                    }
                } else {
                    activity.getActionLayout().setVisibility(View.GONE);
                    activity.getDownloadingLayout().setVisibility(View.GONE);
                }
            }
            refreshProgress(model);
        } else {
            activity.getDownloadPromptLayout().setVisibility(View.GONE);
            activity.getDownloadingLayout().setVisibility(View.GONE);

            if (activity.isBarVisible()) {
                activity.getActionLayout().setVisibility(View.VISIBLE);
            } else {
                activity.getActionLayout().setVisibility(View.GONE);
            }
        }
        // The stitch button appears only for a type 12 item from the camera source, not yet
        // downloaded, while the bars are visible.
        if (model.getType() == 12) {
            if (model.isDownLoadOriginalFile() || !activity.isBarVisible() || !MediaSourceState.isCamera()) {
                activity.getStitchButton().setVisibility(View.GONE);
            } else {
                activity.getStitchButton().setVisibility(View.VISIBLE);
            }
        } else {
            activity.getStitchButton().setVisibility(View.GONE);
        }

        if (model.isVideo()) {
            activity.getPlayButton().setVisibility(View.VISIBLE);
        } else {
            activity.getPlayButton().setVisibility(View.GONE);
        }

    }

    /**
     * Taps toggle the bars; when showing them, showItem is re-run so the controls match the
     * current item again.
     */
    @Override

    public void onViewTap(View view, float x, float y) {
        // Taps are ignored while a stitch batch runs, so the stitch overlay stays in place.
        if (stitching) return;
        if (activity.getTopBar().isShown()) {
            activity.showBar(false);
        } else {
            activity.showBar(true);
            showItem(currentIndex);
        }
    }

    /**
     * Each page inflated becomes currentHolder and is also recorded by position. The
     * container is kept for the tag lookups in prepareVideoView.
     */
    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        final MediaModel item = models.get(position);
        View root;
        root = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.album_adapter_detail_item, view, false);
        currentHolder = new PanoramaViewHolder(root);
        holders.put(position, currentHolder);
        view.setTag(currentHolder);
        container = view;
        //load bm
        loadImage(currentHolder, item, false);
        view.addView(root);
        return root;
    }

    /**
     * For the camera source the file is deleted on the device first and the local list changes
     * only when that command succeeds. Otherwise the local file and thumbnail are removed at once.
     */
    public void deleteItem(final int position) {
        if (MediaSourceState.isCamera()) {
            final MediaModel model = models.get(position);
            final StatusSender sender = StatusSender.getInstance();
            // The callback acts on currentIndex, not on the position argument, and removes the
            // model at that index from the pager.
            sender.deleteFile(model.getFileUrl(), new ResultCallback() {

                @Override
                public void onResult(CmdResult result, Object item) {
                    if (!result.isSuccess()) {
                        return;
                    }
                    // Only the cached thumbnail is removed locally here, since the source file
                    // lives on the camera.
                    FileCacheManager.getInstance().removeFile(model.getThumLocalFilePath());

                    if (currentIndex < models.size()) {
                        MediaModel tempModel = models.get(currentIndex);
                        ((PreviewPagerAdapter) viewPager.getAdapter()).removeItem(currentIndex);
                        broadcastDeleteAction(tempModel);
                        // An emptied list closes the activity. Otherwise the same index is shown
                        // again, or the previous one when the last item was removed: deleting
                        // index 2 of 3 leaves 2 items and shows index 1.
                        if (models.size() == 0) {
                            activity.finish();
                            clearListener();
                        } else {
                            if (currentIndex < models.size()) {
                                showItem(currentIndex);
                            } else {
                                showItem(currentIndex - 1);
                            }
                        }
                    } else {
                        activity.finish();
                        clearListener();
                    }
                }
            });
        } else {
            // A position past the end closes the activity without deleting anything.
            if (position < models.size()) {
                MediaModel tempModel = models.get(position);
                ((PreviewPagerAdapter) viewPager.getAdapter()).removeItem(position);
                // Both the full file and its thumbnail are deleted, and both delete broadcasts are
                // sent so list screens and local-file receivers can update.
                FileCacheManager.getInstance().removeFile(tempModel.getFileLocalPath());
                FileCacheManager.getInstance().removeFile(tempModel.getThumLocalFilePath());
                broadcastDeleteAction(tempModel);
                broadcastLocalDelete(tempModel);
                if (models.size() == 0) {
                    activity.finish();
                    clearListener();
                } else {
                    if (currentIndex < models.size()) {
                        showItem(currentIndex);
                    } else {
                        showItem(currentIndex - 1);
                    }
                }
            } else {
                activity.finish();
                clearListener();
            }
        }

    }

    /**
     * Starts, stops or restarts the download of the item at currtentItem. It needs currentModel
     * already set, so it returns early before the first showItem.
     */
    public void toggleDownload(int currtentItem, int fileFormat) {
        downloadedCount = 0;
        // downloadedCount is reset before this check, so even an early return restarts the batch
        // count.
        if (currentModel == null) return;
        if (models.size() > 0) {
            currentModel = models.get(currtentItem);
            // A fileFormat of 0 keeps the main model's existing destination, but each sub-model
            // below is given fileFormat as passed, including 0.
            if (fileFormat != 0) {
                currentModel.setDownloadToWhere(fileFormat);
            }

            if (currentModel.getType() == 12) {
                List<MediaModel> list = currentModel.getModels();
                for (MediaModel item : list) {
                    item.setDownloadToWhere(fileFormat);

                }
                // An item with no sub-models cannot be stitched, so a failure toast is shown
                // instead of queuing.
                if (list.size() > 0) {
                    stitching = true;
                    activity.getStitchLayout().setVisibility(View.VISIBLE);
                    Object[] objects = new Object[1];
                    objects[0] = 0 + "";
                    activity.getStitchHintTextView().setText(context.getString(R.string.x8_media_panorama_compound_hint_1, objects));
                    DownloadQueue.getInstance().setRunning(false);
                    // downloadSum is the count returned by addBatch. When it is 0 or less, no
                    // completion callbacks will come, so stitching starts at once from the files
                    // already present.
                    downloadSum = DownloadQueue.getInstance().addBatch(list);
                    AppLog.info("media", "pana =====downloadSum:" + downloadSum);
                    if (downloadSum <= 0) {
                        stitchTask = new PanoramaStitchTask();
                        stitchTask.execute();
                    }
                } else {
                    X8ToastUtil.showToast(context, context.getResources().getString(R.string.x8_media_panorama_stitch_failed), Toast.LENGTH_LONG);
                }
            } else {
                // Toggle for single files: an idle item is queued, a downloading one is stopped,
                // and a stopped or failed one is queued again with the button showing cancel.
                stitching = false;
                if (!currentModel.isDownloading()
                        && !currentModel.isStop()) {
                    DownloadQueue.getInstance().addTask(currentModel);
                } else if (currentModel.isDownloading()) {
                    // Marks the model stopped before stopping its task, so refreshProgress later
                    // sees isStop without isDownloading and shows the start label.
                    currentModel.setStop(true);
                    currentModel.setDownloading(false);
                    currentModel.stopTask();
                    DownloadQueue.getInstance().setRunning(false);
                } else if (currentModel.isStop() || currentModel.isDownloadFail()) {
                    activity.getDownloadTextView().setText(R.string.media_detail_cancle);
                    DownloadQueue.getInstance().addTask(currentModel);
                }
            }
            // Re-renders the controls for the item whose download state just changed.
            showItem(currtentItem);
        }
    }


    /**
     * Reads currentModel and the shared fields in the enclosing adapter, so currentModel must
     * still be the type 12 item when the task runs.
     */
    @SuppressLint("StaticFieldLeak")
    private class PanoramaStitchTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {

            // A task cancelled before it starts skips stitching and returns false.
            if (isCancelled()) return false;
            // Collects the sub-models' local paths in order as the stitcher's inputs.
            String[] inputs = new String[currentModel.getModels().size()];
            for (int i = 0; i < currentModel.getModels().size(); i++) {
                inputs[i] = currentModel.getModels().get(i).getFileLocalPath();

            }
            //start stitch
            Stitcher.initialize(context);

            // More than 4 inputs raise both RANSAC iterations and SIFT working size to 1500;
            // otherwise they are 800 and 500.
            Stitcher.updateRansacIterations(inputs.length > 4 ? 1500 : 800);
            Stitcher.updateSiftWorkingSize(inputs.length > 4 ? 1500 : 500);
            // The output goes to the panorama directory under the current model's name.
            Stitcher.stitch(inputs, FilePathResolver.getPanoramaDir() + "/" + currentModel.getName(), new Stitcher.Callback() {
                @Override
                public void onFinish(boolean result, String msg) {
                    // Sub-model files are cleared after stitching: on success all but the first
                    // are removed, and on failure all are removed.
                    List<MediaModel> list = currentModel.getModels();
                    for (int i = 0; i < list.size(); i++) {
                        if (!result || i != 0) {
                            String path = list.get(i).getFileLocalPath();
                            FileCacheManager.getInstance().removeFile(path);
                        }
                    }
                    // doInBackground returns whatever this callback stored by the time stitch
                    // returns; if it has not run, the field keeps its earlier value.
                    stitchSuccess = result;
                }

                @Override
                public void onStepChanged(int step) {
                    // Step indexes are mapped through stitchProgressArray before publishing, so
                    // step 8 shows 90 percent.
                    if (step < 0 || step >= stitchProgressArray.length) {
                        publishProgress(1);
                    } else {
                        publishProgress(stitchProgressArray[step]);
                    }
                }
            });
            return stitchSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // After a cancel no UI is touched and stitching is not cleared.
            if (isCancelled()) return;
            if (!result) {
                activity.getStitchLayout().setVisibility(View.GONE);
                X8ToastUtil.showToast(context, context.getResources().getString(R.string.x8_media_panorama_stitch_failed), Toast.LENGTH_LONG);
            } else {
                // A successful stitch marks the item as downloaded and reloads its page; a failure
                // hides the overlay and shows a toast.
                onDownloadFinished();
            }
            stitching = false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Each published value moves the stitch bar and fills the percentage hint.
            if (isCancelled()) return;
            activity.getStitchProgressView().setCurrentCount(values[0]);
            activity.getStitchHintTextView().setText(context.getString(R.string.x8_media_panorama_compound_hint_2, values[0] + "%"));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the stitch overlay at zero for a fresh start, unless the task was already
            // cancelled.
            if (isCancelled()) return;
            AppLog.info("media", "pana stitcher onPreExecute");
            activity.getStitchLayout().setVisibility(View.VISIBLE);
            activity.getStitchProgressView().setCurrentCount(0);
        }
    }

}
