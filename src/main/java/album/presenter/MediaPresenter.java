/*
 * Drives the album screen's camera and local media panels from the shared MediaDataManager
 * singleton. The constructor installs a FragmentMediaCollection as the manager's source, registers
 * this presenter as its listener, and starts a one-second poll that reports through
 * RefreshListener whether the camera state is positive. The static MediaSourceState.sourceType,
 * written by updateMediaSource from the selected tab, decides which panel most methods act on.
 * Camera loads start in startLoading, which also arms a 20-second timeout, and end in onLoadState,
 * which posts the panel updates to the main thread. cancelPendingTasks stops all work queued on
 * this handler and drops the activity.
 */
package album.presenter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import app.album.MediaDataManager;
import app.album.MediaSourceState;
import app.album.settings.MediaCollection;
import app.ack.CameraStateAdvAck;
import app.core2.DroneHub;
import app.handler.HandlerProvider;
import app.util2.AppLog;
import app.util2.FilePathResolver;

import events.CollectionListener;

import fragment.FragmentMediaCollection;

import com.briritor.album.entity.MediaModel;
import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.album.player.X8MediaActivity;
import com.briritor.widget.X8ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class MediaPresenter<T extends Activity> implements CollectionListener {
    private final WeakReference<T> activityRef;
    private X8MediaActivity activity;
    private MediaDataManager<MediaModel> mediaList;
    private RefreshListener listener;
    /**
     * Starts true and is cleared when a camera load reports completion or the local tab is chosen;
     * onTabSwitched only starts a camera load while it is true, and no shown code sets it back to
     * true.
     */
    private boolean canLoad = true;
    private final MediaCollection loader;
    /**
     * Created without a Looper argument, so it runs on the constructing thread's looper; the poll,
     * the refreshTask timeout and the delayed local load all run here, which lets
     * cancelPendingTasks remove them in one call.
     */
    private final Handler handler = new Handler();

    public MediaPresenter(T activity) {
        mediaList = MediaDataManager.getInstance();
        this.activityRef = new WeakReference<>(activity);
        // The cast needs T to be an X8MediaActivity, otherwise it throws ClassCastException. This
        // field keeps a strong reference next to the weak one until cancelPendingTasks.
        this.activity = (X8MediaActivity) activityRef.get();
        loader = new FragmentMediaCollection<>();
        mediaList.setSource(loader);
        mediaList.addListener(this);
        // Reposts itself every 1000 ms from inside run; returning early skips that repost, so the
        // loop ends the first time it finds no activity or a tab other than index 0 selected.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MediaPresenter.this.activity == null) return;
                if (MediaPresenter.this.activity.getTabLayout().getSelectedTabPosition() != 0) {
                    return;
                }

                // listener is called without a null check, so setRefreshListener must run within
                // the first second; a camera state of 0 or below reports false.
                if (DroneHub.getInstance().getLinkManager().getCameraState() > 0) {
                    listener.onItemsChanged(true);
                } else {
                    listener.onItemsChanged(false);
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * Does nothing when isLand is true. Otherwise it copies the loader's select-all flag to the
     * camera panel, treating a null flag as not all selected; the cast holds because the
     * constructor always assigns a FragmentMediaCollection.
     */
    private void applyLoadState(boolean isLand) {
        if (isLand) return;
        if (loader == null) return;
        Boolean selectAll = ((FragmentMediaCollection) loader).isSelectAll();
        if (selectAll != null && selectAll) {
            activity.getCameraPanel().onAllSelected();
        } else {
            activity.getCameraPanel().onNotAllSelected();
        }
    }

    /**
     * Timeout armed by startLoading: if the camera panel is still loading after 20 s, it clears
     * the loader's selection and reports the camera load as done, so the spinner stops even when
     * no completion callback arrives.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // still loading when the timeout fires
            if (activity.getCameraPanel().isStillLoading()) {
                releaseLoader();
                onLoadState(true, false);
            }
        }
    };


    @Override
    public void onLoadState(boolean camera, boolean isLand) {
        if (activity == null) return;
        HandlerProvider.getInstance().newMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (activity == null) return;
                if (camera) {
                    canLoad = false;
                    activity.getCameraPanel().showLoading(false);
                    activity.getCameraPanel().notifyDataChanged();
                    activity.getCameraPanel().updateEmptyView(false);
                    activity.updateViewState();
                    applyLoadState(isLand);
                } else {
                    activity.getLocalPanel().showLoading(false);
                }
            }
        });
        // Runs at once on the calling thread, so the panel refresh happens before the posted block
        // above.
        refreshCurrentPanel();
    }

    /**
     * Compares panel identity at the selected tab index with the camera panel and writes the
     * global source type. Call this after a tab change and before refreshPage, hasItems,
     * setSelectAll, selectItem, refreshCurrentPanel or onTabSwitched, which all read it.
     */
    public void updateMediaSource() {
        if (activity == null || activity.getPanels() == null) return;

        int index = activity.getTabLayout().getSelectedTabPosition();

        if (activity.getCameraPanel() == activity.getPanels().get(index)) {
            MediaSourceState.sourceType = MediaSourceState.MediaSourceType.CAMERA;
        } else {
            MediaSourceState.sourceType = MediaSourceState.MediaSourceType.LOCAL_MEDIA_LIB;
        }
    }

    public void refreshPage(boolean isSort, boolean resetCard) {
        if (MediaSourceState.isCamera()) {
            activity.getCameraPanel().refreshList(isSort, resetCard);
        } else {
            activity.getLocalPanel().refreshList(isSort, resetCard);
        }
    }

    /**
     * Only acts when the camera state is 0 or above and the camera is not busy. The timeout is
     * armed before the manager reset, so a load that never reports back still stops the spinner.
     */
    public void startLoading() {
        CameraStateAdvAck cameraAdv = DroneHub.getInstance().getLinkManager().getCameraStateAdv();
        if (DroneHub.getInstance().getLinkManager().getCameraState() >= 0 && !cameraAdv.isBusy()) {
            handler.postDelayed(refreshTask, 20000);
            activity.getCameraPanel().showLoading(true);
            mediaList.reset();
        }
    }

    /**
     * An existing directory with at least one entry shows the spinner and passes its absolute path
     * to removeFolder. A missing directory, an unlistable one (listFiles gives null) or an empty
     * one hides the spinner and shows the empty view.
     */
    public void loadFolder(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (dir.exists() && files != null && files.length > 0) {
            activity.getLocalPanel().showLoading(true);
            mediaList.removeFolder(dir.getAbsolutePath());
        } else {
            activity.getLocalPanel().showLoading(false);
            activity.getLocalPanel().updateEmptyView(true);
            activity.updateViewState();
        }
    }

    public boolean hasItems() {
        if (MediaSourceState.isCamera()) {
            return activity.getCameraPanel().hasMedia();
        } else {
            return activity.getLocalPanel().hasMedia();
        }
    }

    /**
     * 根据传入的模式判断列表中是否有文件
     *
     * @param isCameraMode true：相机模式， false：本地模式
     * @return 是否有文件
     */
    public boolean hasItemsIn(boolean isCameraMode) {
        if (isCameraMode) {
            return activity.getCameraPanel().hasMedia();
        } else {
            return activity.getLocalPanel().hasMedia();
        }
    }

    /**
     * Drops everything pending on this handler: the polling loop, the refreshTask timeout and the
     * delayed local load, and lets go of the activity: the shared MediaDataManager keeps this
     * listener, whose later load callbacks then do nothing. Posts already made through
     * HandlerProvider in onLoadState still run and find no activity.
     */
    public void cancelPendingTasks() {
        handler.removeCallbacksAndMessages(null);
        activity = null;
    }

    /**
     * Resets the source and repository, then shows an empty camera panel, hides the bottom view
     * and resets the panel view.
     */
    public void resetToCamera() {
        resetMedia();
        activity.getCameraPanel().updateEmptyView(true);
        activity.getCameraPanel().notifyDataChanged();
        activity.updateViewState();
        activity.getBottomView().setVisibility(View.GONE);
        activity.getCameraPanel().resetView();
    }

    public void refreshCurrentPanel() {
        if (MediaSourceState.isCamera()) {
            activity.getCameraPanel().notifyDataChanged();
        } else {
            activity.getLocalPanel().notifyDataChanged();
        }
    }

    /**
     * Clears the manager's cache before refreshing, whereas resetMedia resets the source before
     * refreshing.
     */
    public void reloadAll() {
        mediaList.clearCache();
        mediaList.refreshRepository();
    }

    public void resetMedia() {
        mediaList.resetSource();
        mediaList.refreshRepository();
    }

    public void setSelectAll(boolean selectAll) {
        if (MediaSourceState.isCamera()) {
            if (selectAll) {
                activity.getCameraPanel().selectAll();
            } else {
                activity.getCameraPanel().unselectAll();
            }
        } else {
            if (selectAll) {
                activity.getLocalPanel().selectAll();
            } else {
                activity.getLocalPanel().unselectAll();

            }
        }
    }

    public void selectItem(int pos) {
        if (MediaSourceState.isCamera()) {
            activity.getCameraPanel().selectItem(pos);
        } else {
            activity.getLocalPanel().selectItem(pos);
        }
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void releaseLoader() {
        if (loader != null) loader.clearSelection();
    }

    /**
     * On the camera tab: a negative state shows the connect-camera toast; a positive state with an
     * unready source starts a load if canLoad is set, or only updates the empty view while the
     * camera is busy; any other case just refreshes the panel and stops its spinner.
     */
    public void onTabSwitched() {
        if (MediaSourceState.isCamera()) {
            if (DroneHub.getInstance().getLinkManager().getCameraState() < 0) {
                activity.getCameraPanel().showLoading(false);
                activity.getCameraPanel().updateEmptyView(true);
                X8ToastUtil.showToast(activity.getBaseContext(), activity.getBaseContext().getString(R.string.x8_album_connect_camera), Toast.LENGTH_SHORT);
            } else if (DroneHub.getInstance().getLinkManager().getCameraState() > 0 && !mediaList.isSourceReady()) {
                if (canLoad) {
                    CameraStateAdvAck cameraAdv = DroneHub.getInstance().getLinkManager().getCameraStateAdv();
                    if (cameraAdv.isBusy()) {
                        activity.getCameraPanel().updateEmptyView(hasItemsIn(true));
                        activity.updateViewState();
                    } else {
                        startLoading();
                        activity.getCameraPanel().updateEmptyView(false);
                    }
                }
            } else if (DroneHub.getInstance().getLinkManager().getCameraState() < 0 && mediaList.isSourceReady()) {
                resetMedia();
                activity.getCameraPanel().notifyDataChanged();
                activity.getCameraPanel().updateEmptyView(hasItemsIn(true));
                activity.updateViewState();
            } else {
                activity.getCameraPanel().notifyDataChanged();
                activity.updateViewState();
                activity.getCameraPanel().showLoading(false);
            }
        } else {
            // Leaving the camera tab clears canLoad. After 500 ms the media folder is loaded
            // unless the manager is still loading, in which case the local panel is only
            // refreshed.
            canLoad = false;
            AppLog.info("X8MediaPresenter", "switchLoadMedia: 3 " + mediaList.isLoading());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mediaList.isLoading()) {
                        String path = FilePathResolver.getMediaPath();
                        loadFolder(path);
                    } else {
                        activity.getLocalPanel().notifyDataChanged();
                        activity.updateViewState();
                    }
                }
            }, 500L);


        }
    }


    /**
     * Gets true on each poll tick while the camera state is positive, and false otherwise.
     */
    public interface RefreshListener {
        void onItemsChanged(boolean show);
    }
}
