/*
 * Shared base for the camera and local album grids: each subclass returns a constant from
 * isCameraMode, which is copied once in onCreate and then picks the presenter, whether the
 * download controls show, and which delete path runs. The lifecycle order matters. onAttach stores
 * a weak Context and, for an X8MediaActivity host, the AlbumCallback2 listener. onCreate registers
 * a DeleteItemReceiver for "deleteItemAction". onCreateView inflates the subclass layout, binds
 * views, builds adapter and presenter, and wires the buttons. The presenter holds items and
 * selection, while the fragment exposes the view toggles and is passed to the adapter as its
 * AlbumCallback.
 */
package media.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.base.BaseFragment;
import app.ui.adapter.MediaAdapter;
import app.util2.DensityUtil2;
import app.util2.FontUtils;
import callback.AlbumCallback;
import callback.AlbumCallback2;
import com.briritor.album.broadcast.DeleteItemReceiver;
import com.briritor.album.entity.MediaModel;
import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.album.player.X8MediaActivity;
import com.briritor.app.x8d.ui.presenter.X8CameraFragmentPrensenter;
import com.briritor.app.x8d.ui.presenter.X8LocalFragmentPresenter;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.widget.X8ToastUtil;
import app.ui.GridDividerDecoration;

import java.lang.ref.WeakReference;

/**
 * 抽象 BaseMediaFragment：用于 CameraFragment 和 LocalMediaFragment 的共用逻辑，
 * <p>布局由子类提供。
 */
public abstract class BaseMediaFragment extends BaseFragment implements AlbumCallback {


    /**
     * Set in onAttach. Most later steps read the Context through get() rather than holding it
     * directly.
     */
    protected WeakReference<Context> contextRef; // <-- 真正持有外部的 Context
    protected RecyclerView recyclerView;
    protected MediaAdapter<MediaModel> adapter;
    protected RelativeLayout bottomBar;
    protected ImageButton deleteButton, downloadButton;
    protected TextView deleteText, downloadText;
    protected MediaPresenter presenter;
    /**
     * Assigned only when the host is an X8MediaActivity, so any other host leaves it null. It is
     * cleared in onDestroy.
     */
    protected AlbumCallback2 listener; // <-- 真正持有外部的 AlbumCallback2
    /**
     * Created in onCreate before any presenter exists; createPresenter later hands it the
     * presenter.
     */
    private DeleteItemReceiver deleteReceiver;
    private RelativeLayout downloadLayout;
    private RelativeLayout bottomBarLayout;
    private RelativeLayout noDataTip;
    private ProgressBar loadingView;
    /**
     * Snapshot of isCameraMode() taken in onCreate. createPresenter, bindViews, the delete dialog
     * and updateButtons all read it.
     */
    private boolean cameraMode;


    /**
     * Must run after the adapter is built in initRecycler, because both the adapter and the
     * already-registered delete receiver are pointed at the new presenter.
     */
    private void createPresenter() {
        presenter = cameraMode ? new X8CameraFragmentPrensenter<>(recyclerView, adapter, listener,contextRef.get())
                :
                new X8LocalFragmentPresenter<>(recyclerView, adapter, listener,contextRef.get());
        adapter.setPresenter(presenter);
        if (deleteReceiver != null) {
            deleteReceiver.setPresenter(presenter);
        }

    }

    /**
     * Read only once, in onCreate, so the mode is fixed for the fragment's life.
     */
    abstract boolean isCameraMode();


    /**
     * Delete always asks for confirmation first. The right button runs the camera or local delete
     * by cameraMode, and the left button does nothing here.
     */
    private void bindClickListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DoubleButtonDialog(context, getString(R.string.x8_album_warn_tip),
                        getString(R.string.album_dialog_delete_title), getString(R.string.media_delete),
                        new DoubleButtonDialog.ButtonClickListener() {
                            @Override
                            public void onLeftClick() {
                            }

                            @Override
                            public void onRightClick() {
                                if (cameraMode) {
                                    presenter.deleteCameraItems();
                                } else {
                                    presenter.deleteLocalItems();
                                }
                            }
                        }).show();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    // Example: with 0 selected a short no_select_file toast shows; with 3 selected
                    // downloadSelected runs.
                    boolean hasSelected = presenter.getSelectedCount() > 0;
                    if (hasSelected) {
                        presenter.downloadSelected();
                    } else {
                        Toast.makeText(contextRef.get(), R.string.no_select_file, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * The layout actually inflated comes from getContentLayoutId in onCreateView, not from this
     * value.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 创建对外部 Context 的弱引用
        contextRef = new WeakReference<>(context);
        // 某些场景下是非 Activity 的 Context，要小心ClassCastException或判断

        if (context instanceof X8MediaActivity) {
            listener = (AlbumCallback2) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册删除广播
        deleteReceiver = new DeleteItemReceiver();
        IntentFilter filter = new IntentFilter("deleteItemAction");
        // Registered against the application Context, which onDestroy also uses to unregister it.
        LocalBroadcastManager.getInstance(contextRef.get().getApplicationContext())
                .registerReceiver(deleteReceiver, filter);
        // Must be set before onCreateView, since view binding and presenter choice depend on it.
        cameraMode = isCameraMode(); // 子类返回true/false
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentLayoutId(), null);
        // bindViews must come first because initRecycler and bindClickListeners use the views it
        // finds.
        bindViews(view);
        initRecycler();      // 初始化 RecyclerView/Adapter/Presenter
        bindClickListeners();
        // Tells the host which mode this fragment runs in, once the presenter exists.
        listener.setCameraMode(cameraMode);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 反注册广播
        listener = null;
        // Presenter teardown, receiver unregistration and adapter release each run only when their
        // object is present.
        if (presenter != null) presenter.destroy();
        if (contextRef.get() != null && deleteReceiver != null) {
            LocalBroadcastManager.getInstance(contextRef.get().getApplicationContext())
                    .unregisterReceiver(deleteReceiver);
        }

        if (adapter != null) {
            adapter.release();
        }

    }

    public void stopPresenter() {
        presenter.pause();
    }



    public void onDataRefresh() {
        this.presenter.refresh();

    }



    /**
     * With isUpdateStatus false only the view changes, and the presenter's bottom state is left as
     * it was.
     */
    public void setBottomBarAndPresenter(boolean visible, boolean isUpdateStatus) {
        setBottomBarVisible(visible);
        if (isUpdateStatus)
            presenter.setBottomState(visible);

    }

    /**
     * Rebuilds the grid, destroying any previous presenter and releasing any previous adapter
     * first. Delete and download start disabled until updateButtons enables them. The grid has 4
     * columns with 2.5dp spacing.
     */
    protected void initRecycler() {
        if (presenter != null) presenter.destroy();
        if (adapter != null) adapter.release();
        setViewEnabled(deleteButton, false);
        setViewEnabled(downloadButton, false);
        adapter = new MediaAdapter<>(contextRef.get(), cameraMode, this);
        if (contextRef.get() != null)
            recyclerView.setLayoutManager(new SafeGridLayoutManager(contextRef.get(), 4));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        GridDividerDecoration recyclerSpacingDecoration = new GridDividerDecoration(contextRef.get(),
                DensityUtil2.dip2px(contextRef.get(), 2.5f), android.R.color.transparent);
        recyclerView.addItemDecoration(recyclerSpacingDecoration);
        recyclerView.getItemAnimator().setChangeDuration(0L);
        createPresenter();
    }

    /**
     * bottomBar and bottomBarLayout resolve the same rl_bottom_bar view. The download group shows
     * only in camera mode, and the bar starts hidden.
     */
    void bindViews(View view) {
        loadingView = (ProgressBar) view.findViewById(R.id.loading);
        noDataTip = (RelativeLayout) view.findViewById(R.id.x9_media_no_data_tip);
        deleteButton = view.findViewById(R.id.ibtn_delete);
        downloadButton = view.findViewById(R.id.ibtn_download);
        deleteText = view.findViewById(R.id.tv_bottom_delete);
        downloadText = view.findViewById(R.id.tv_bottom_download);
        bottomBar = view.findViewById(R.id.rl_bottom_bar);
        recyclerView = view.findViewById(R.id.recycleview);
        downloadLayout = view.findViewById(R.id.rl_download);
        bottomBarLayout = view.findViewById(R.id.rl_bottom_bar);
        if (cameraMode) {
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }
        bottomBarLayout.setVisibility(View.GONE);
        FontUtils.applyFont(contextRef.get().getAssets(), deleteButton, deleteText, downloadText);
    }

    public void setLoadingVisible(boolean isVisible) {
        if (loadingView == null) return;
        loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * A request to show the empty tip is ignored while the spinner is visible. Hiding the tip also
     * hides the spinner.
     */
    @Override
    public void setNoDataVisible(boolean isVisible) {
        if (noDataTip == null) return;
        if (isVisible) {
            if (loadingView.getVisibility() != View.VISIBLE)
                noDataTip.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            noDataTip.setVisibility(View.GONE);
        }
    }

    public void showLoadFailure() {
        // Uses the inherited context field rather than contextRef.
        Context ctx=context;
        X8ToastUtil.showToast(ctx,ctx.getString(R.string.x8_camera_loaddata_failure), Toast.LENGTH_SHORT);
    }

    public void showNoFile() {
        Context ctx=context;
        X8ToastUtil.showToast(ctx,ctx.getString(R.string.x8_album_no_file),Toast.LENGTH_SHORT);
    }

    /**
     * Does nothing when no adapter exists yet. Otherwise it empties the list and drops the
     * presenter's selection.
     */
    public void resetList() {
        if (adapter != null) {
            adapter.clear();
            if (presenter != null) presenter.clearSelection();
        }
    }

    /**
     * A zero count disables delete, and in camera mode also download; any other count enables
     * them. Example: count 2 in camera mode enables all four controls. Local mode never touches
     * the download controls, which bindViews hides.
     */
    public void updateButtons(int count) {
        if (count == 0) {
            if (cameraMode) {
                setViewEnabled(deleteButton, false);
                setViewEnabled(deleteText, false);
                setViewEnabled(downloadButton, false);
                setViewEnabled(downloadText, false);
            } else {
                setViewEnabled(deleteButton, false);
                setViewEnabled(deleteText, false);
            }
        } else if (cameraMode) {
            setViewEnabled(deleteButton, true);
            setViewEnabled(deleteText, true);
            setViewEnabled(downloadButton, true);
            setViewEnabled(downloadText, true);
        } else {
            setViewEnabled(deleteButton, true);
            setViewEnabled(deleteText, true);
        }
    }

    /**
     * Item clicks from the adapter are forwarded straight to the presenter.
     */
    @Override
    public void onMediaClick(MediaModel mediaModel) {
        presenter.handleMediaClick(mediaModel);
    }



    abstract int getContentLayoutId();

    /**
     * Disabled controls drop to 30% opacity, and enabled controls return to full opacity.
     */
    protected void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * Showing the bar while the presenter has no items forces download and delete off. With items
     * present their current state is kept.
     */
    public void setBottomBarVisible(boolean isVisible) {
        if (isVisible) {
            if (presenter.items.isEmpty()) {
                setViewEnabled(downloadButton, false);
                setViewEnabled(deleteButton, false);
            }
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false before any presenter has been created.
     */
    public boolean hasSelection() {
        if (presenter == null) return false;
        return presenter.hasAnySelection();
    }

    /**
     * "Loading" means the spinner is currently visible.
     */
    public boolean isLoading() {
        if (loadingView == null) return false;
        return loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * An IndexOutOfBoundsException during a layout pass is printed and swallowed, so that pass is
     * abandoned instead of crashing.
     */
    static class SafeGridLayoutManager extends GridLayoutManager {
        public SafeGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // 布局时的越界异常只打印，不让其崩溃
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

}
