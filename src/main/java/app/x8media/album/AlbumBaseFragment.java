/*
 * Shows a four-column grid of album media from either the camera device or local storage, picking
 * one of two presenters from the subclass's isCameraMode answer. onAttach keeps a weak context
 * and, when the host is X8MediaActivity, that activity as AlbumCallback2. onCreate registers a
 * local broadcast receiver for "deleteItemAction". onCreateView then binds views, builds the
 * adapter and presenter, and wires the delete and download buttons, and these steps must run in
 * that order because each reads fields the previous one set. The adapter, the delete receiver and
 * the click handlers all share one presenter, and the bottom bar's buttons are enabled or dimmed
 * from item counts and selections.
 */
package app.x8media.album;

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

import app.adapter.MediaAdapter;
import app.base.BaseFragment;
import app.util2.DensityUtil2;
import app.util2.FontUtils;

import com.briritor.album.broadcast.DeleteItemReceiver;
import com.briritor.album.entity.MediaModel;
import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.album.download.X8MediaActivity;
import com.briritor.app.x8p.ui.presenter.X8CameraFragmentPrensenter;
import com.briritor.app.x8p.ui.presenter.X8LocalFragmentPresenter;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.widget.X8ToastUtil;

import app.listener.AlbumCallback;
import app.listener.AlbumCallback2;

import java.lang.ref.WeakReference;

import app.ui.GridDividerDecoration;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class AlbumBaseFragment extends BaseFragment implements AlbumCallback {

    protected RecyclerView recyclerView;
    protected MediaAdapter<MediaModel> adapter;
    /**
     * Shared with the adapter and the delete receiver; replaced each time setupRecyclerView runs.
     */
    protected MediaPresenter presenter;
    /**
     * Set in onAttach only when the host is X8MediaActivity and cleared in onDestroy; onCreateView
     * calls it to report the mode.
     */
    protected AlbumCallback2 callback;
    protected RelativeLayout bottomBar;
    private DeleteItemReceiver deleteReceiver;
    /**
     * Weak so the fragment keeps no strong reference to the host; every use reads it through
     * get().
     */
    protected WeakReference<Context> contextRef;

    private RelativeLayout noDataTip;
    private RelativeLayout downloadLayout;
    private RelativeLayout bottomBarContainer;
    protected ImageButton deleteButton;
    protected ImageButton downloadButton;

    protected TextView deleteText;
    protected TextView downloadText;
    private ProgressBar loadingView;
    /**
     * Cached from isCameraMode() in onCreate, so the abstract answer is read once and every later
     * step sees the same mode.
     */
    private boolean isCameraMode;

    /**
     * Needs recyclerView, adapter and contextRef already set, since both presenters are built from
     * them.
     */
    private void initPresenter() {
        if (isCameraMode) {
            this.presenter = new X8CameraFragmentPrensenter<>(this.recyclerView, this.adapter, this.callback, this.contextRef.get());
        } else {
            this.presenter = new X8LocalFragmentPresenter<>(this.recyclerView, this.adapter, this.callback, this.contextRef.get());
        }
        // The adapter and, once created, the delete receiver point at the same presenter, so list
        // taps and delete broadcasts act on one selection state.
        this.adapter.setPresenter(this.presenter);
        DeleteItemReceiver deleteItemReceiver = this.deleteReceiver;
        if (deleteItemReceiver != null) {
            deleteItemReceiver.setPresenter(this.presenter);
        }
    }

    private void bindClickListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button only dismisses the dialog. The right button deletes on the
                // device in camera mode and from local storage otherwise, through whichever
                // presenter is current when it is pressed.
                CustomDoubleDialog doubleDialog = new CustomDoubleDialog(context,
                        AlbumBaseFragment.this.getString(R.string.x8_album_warn_tip),
                        AlbumBaseFragment.this.getString(R.string.album_dialog_delete_title),
                        AlbumBaseFragment.this.getString(R.string.media_delete),
                        new CustomDoubleDialog.ButtonClickListener() {
                            @Override
                            public void onLeftClick() {
                            }

                            @Override
                            public void onRightClick() {
                                if (AlbumBaseFragment.this.isCameraMode) {
                                    AlbumBaseFragment.this.presenter.deleteRemoteFiles();
                                } else {
                                    AlbumBaseFragment.this.presenter.deleteLocalFiles();
                                }
                            }
                        });
                doubleDialog.show();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read into a local so the null check and the count use the same presenter; with
                // no presenter the click does nothing.
                MediaPresenter m = presenter;
                if (m != null) {
                    if (m.getSelectedCount() > 0) {
                        presenter.downloadSelected();
                    } else {
                        // With nothing selected, a short toast is shown instead of starting a
                        // download.
                        Toast.makeText(contextRef.get(), R.string.no_select_file, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void showLoadFailToast() {
        X8ToastUtil.showToast(this.context, this.context.getString(R.string.x8_camera_loaddata_failure), 0);
    }

    public void showNoFileToast() {
        X8ToastUtil.showToast(this.context, this.context.getString(R.string.x8_album_no_file), 0);
    }

    /**
     * Clears the adapter's items and resets the presenter; does nothing before an adapter has been
     * built.
     */
    public void resetData() {
        if (this.adapter != null) {
            this.adapter.clear();
            MediaPresenter m = this.presenter;
            if (m != null) {
                m.reset();
            }
        }
    }

    /**
     * A total of zero disables delete and, in camera mode, download; any other total enables them.
     * In local mode the download controls are not touched because bindViews hides their layout.
     */
    public void refreshButtonsState(int totalCount) {
        if (totalCount == 0) {
            if (isCameraMode) {
                setViewEnabled(this.deleteButton, false);
                setViewEnabled(this.deleteText, false);

                setViewEnabled(this.downloadButton, false);
                setViewEnabled(this.downloadText, false);
            } else {
                setViewEnabled(this.deleteButton, false);
                setViewEnabled(this.deleteText, false);
            }

        } else {
            if (isCameraMode) {
                setViewEnabled(this.deleteButton, true);
                setViewEnabled(this.deleteText, true);

                setViewEnabled(this.downloadButton, true);
                setViewEnabled(this.downloadText, true);
            } else {
                setViewEnabled(this.deleteButton, true);
                setViewEnabled(this.deleteText, true);
            }
        }
    }

    /**
     * Disabled views are also drawn at 30% opacity, so the state shows regardless of each widget's
     * own disabled look.
     */
    protected void setViewEnabled(View widget, boolean enabled) {
        widget.setEnabled(enabled);
        widget.setAlpha(enabled ? 1f : 0.3f);
    }

    /**
     * When shown with no selected items, the download and delete buttons start disabled while
     * their text labels keep their state. Reads presenter.selectedItems, so a presenter must
     * already exist.
     */
    public void setBottomBarVisible(boolean visible) {
        if (visible) {
            if (this.presenter.selectedItems.size() <= 0) {
                setViewEnabled(this.downloadButton, false);
                setViewEnabled(this.deleteButton, false);
            }
            this.bottomBar.setVisibility(View.VISIBLE);
            return;
        }
        this.bottomBar.setVisibility(View.GONE);
    }

    public void setLoadingVisible(boolean visible) {
        if (this.loadingView == null) {
            return;
        }
        this.loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Assumes loadingView is bound whenever noDataTip is.
     */
    @Override
    public void setNoDataVisible(boolean visible) {
        if (this.noDataTip == null) {
            return;
        }
        // The empty tip is not shown while the spinner is visible, so the two never appear
        // together; hiding the tip also hides the spinner.
        if (visible) {
            if (this.loadingView.getVisibility() != View.VISIBLE) {
                this.noDataTip.setVisibility(View.VISIBLE);
            }
        } else {
            this.loadingView.setVisibility(View.GONE);
            this.noDataTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemChecked(MediaModel media) {
        // The presenter tracks the selection that the download and delete buttons later act on.
        presenter.selectItem(media);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {

    }

    /**
     * The layout actually inflated comes from getLayoutResId in onCreateView.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        contextRef = new WeakReference<>(context);
        if (context instanceof X8MediaActivity) {
            callback = (AlbumCallback2) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the application context's LocalBroadcastManager; it receives its presenter
        // later, in initPresenter.
        this.deleteReceiver = new DeleteItemReceiver();
        IntentFilter deleteFiter = new IntentFilter("deleteItemAction");
        LocalBroadcastManager.getInstance(contextRef.get().getApplicationContext())
                .registerReceiver(this.deleteReceiver, deleteFiter);
        this.isCameraMode = isCameraMode();
    }

    /**
     * Must contain every id that bindViews looks up.
     */
    abstract int getLayoutResId();

    /**
     * Read once in onCreate; true selects the device presenter and shows the download controls.
     */
    abstract boolean isCameraMode();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), null);
        bindViews(view);
        setupRecyclerView();
        bindClickListeners();
        // Reports the mode to the host only after the views and presenter exist.
        this.callback.onModeReady(isCameraMode);
        return view;
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    public void onDestroy() {
        // Clears the host callback, releases the presenter, unregisters the receiver only while
        // the context can still be reached, then releases the adapter.
        super.onDestroy();
        callback = null;
        if (presenter != null) {
            presenter.release();
        }
        if (contextRef.get() != null && deleteReceiver != null) {
            LocalBroadcastManager.getInstance(contextRef.get().getApplicationContext()).unregisterReceiver(deleteReceiver);
        }
        if (adapter != null) {
            adapter.release();
        }
    }

    public void stopLoading() {
        this.presenter.cancelLoad();
    }

    public void startLoading() {
        this.presenter.loadMedia();
    }

    /**
     * The checkable state follows showBar only when enableCheck is true; otherwise the presenter's
     * check mode is left as it was.
     */
    public void updateBottomBar(boolean showBar, boolean enableCheck) {
        setBottomBarVisible(showBar);
        if (enableCheck) {
            presenter.setCheckable(showBar);
        }
    }

    /**
     * Releases any earlier presenter and adapter before building new ones, so this can run again
     * to rebuild the list. Both buttons start disabled until items are selected.
     */
    protected void setupRecyclerView() {
        if (presenter != null) {
            presenter.release();
        }
        if (adapter != null) {
            adapter.release();
        }
        setViewEnabled(this.deleteButton, false);
        setViewEnabled(this.downloadButton, false);
        this.adapter = new MediaAdapter<>(contextRef.get(), isCameraMode, this);

        if (contextRef.get() != null) {
            // Four columns; the layout manager is not set when the context is gone.
            recyclerView.setLayoutManager(new SafeGridLayoutManager(contextRef.get(), 4));
        }
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Change animations off and a zero change duration keep checked-state updates from
        // cross-fading the items.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setAdapter(this.adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Item spacing of 2.5 dp converted to pixels, drawn in a transparent colour.
        RecyclerView.ItemDecoration decoration = new GridDividerDecoration(contextRef.get(), DensityUtil2.dip2px(contextRef.get(), 2.5f), android.R.color.transparent);
        recyclerView.addItemDecoration(decoration);
        recyclerView.getItemAnimator().setChangeDuration(0L);

        // Runs last because the presenters take the finished recyclerView and adapter.
        initPresenter();
    }

    /**
     * Catches IndexOutOfBoundsException thrown in onLayoutChildren and prints it, so a layout pass
     * that throws is dropped instead of ending the app.
     */
    class SafeGridLayoutManager extends GridLayoutManager {

        public SafeGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run before setupRecyclerView and bindClickListeners, which use the views found here.
     */
    void bindViews(View view) {
        this.loadingView = view.findViewById(R.id.loading);
        this.noDataTip = view.findViewById(R.id.x9_media_no_data_tip);
        this.deleteButton = view.findViewById(R.id.ibtn_delete);

        this.downloadButton = view.findViewById(R.id.ibtn_download);
        this.deleteText = view.findViewById(R.id.tv_bottom_delete);

        this.downloadText = view.findViewById(R.id.tv_bottom_download);
        this.bottomBar = view.findViewById(R.id.rl_bottom_bar);
        this.recyclerView = view.findViewById(R.id.recycleview);

        this.downloadLayout = view.findViewById(R.id.rl_download);
        // Same id as bottomBar, so both fields hold one view; it starts hidden.
        this.bottomBarContainer = view.findViewById(R.id.rl_bottom_bar);

        // The download block is shown only in camera mode.
        if (!isCameraMode) {
            this.downloadLayout.setVisibility(View.GONE);
        } else {
            this.downloadLayout.setVisibility(View.VISIBLE);
        }
        this.bottomBarContainer.setVisibility(View.GONE);
        FontUtils.applyFont(contextRef.get().getAssets(), deleteButton, deleteText, downloadText);
    }

    /**
     * False while no presenter exists.
     */
    public boolean isSelectionMode() {
        if (this.presenter == null) {
            return false;
        }
        return presenter.isSelecting();
    }

    /**
     * False when the loading view is not bound.
     */
    public boolean isLoadingVisible() {
        if (this.loadingView == null) {
            return false;
        }
        return this.loadingView.getVisibility() == View.VISIBLE;
    }
}
