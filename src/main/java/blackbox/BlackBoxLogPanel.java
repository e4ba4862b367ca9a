/*
 * Drives a screen that lists black-box log files grouped by date, with delete and upload controls.
 * The constructor inflates the layout and finds the views. It then registers the panel with the
 * UploadManager singleton for item and selection events and starts a LogLoader thread. The loader
 * reports back through the handler, which turns the buttons on or off and refreshes the list,
 * while upload events redraw single rows by position. Selection counts set a state (0, 1 or 2) and
 * the toggle label, and the toggle's click handler acts on that state.
 */
package blackbox;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.ui.adapter.BlackBoxAdapter;
import app.util2.HostReachability;
import app.x8d.panel.BlackBoxCallback;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.host.HostConstants;
import com.briritor.widget.X8ToastUtil;

import app.upload.FdsFile;
import app.upload.LogItemListener;
import app.upload.SelectionListener;
import app.upload.SelectionState;
import app.upload.UploadManager;

import x8.model.BlackBoxItem;

public class BlackBoxLogPanel implements LogItemListener,SelectionListener {

    private View rootView;
    private ImageView returnButton;
    private ImageView deleteButton;
    private Button uploadToggleButton;
    private TextView emptyView;
    private BlackBoxAdapter adapter;
    /**
     * Holds the toggle state plus the finished and total counts that onSelectionChanged compares
     * against the selected count.
     */
    private SelectionState selection = new SelectionState();
    private RelativeLayout loadingView;
    private BlackBoxCallback callback;

    /**
     * Created without a looper argument, so it runs on the looper of the thread that builds the
     * panel; LogLoader sends to it from its own thread, and the view changes happen here.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message ends a load or delete, so the spinner is hidden before the case is
            // chosen.
            loadingView.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:  // load log files
                    deleteButton.setEnabled(true);
                    uploadToggleButton.setEnabled(true);
                    adapter.notifyDataSetChanged();
                    // arg1 is the number of files the loader read successfully and arg2 the number
                    // of dated files; onSelectionChanged later uses both.
                    selection.setFinishedCount(msg.arg1);
                    selection.setTotalCount(msg.arg2);
                    break;
                case 1:
                    emptyView.setVisibility(View.VISIBLE);
                    deleteButton.setEnabled(false);
                    uploadToggleButton.setEnabled(false);
                    break;
                case 2:  // delete log files
                    emptyView.setVisibility(View.VISIBLE);
                    deleteButton.setEnabled(false);
                    uploadToggleButton.setEnabled(false);
                    // Sent after deletion; the loader reloads straight afterwards and follows with
                    // message 0 or 1.
                    adapter.clearSections();
                    break;
            }
        }
    };

    /**
     * Order matters: the adapter exists before initViews attaches it, views are found before
     * bindListeners sets click handlers, and loading starts last because its messages touch those
     * views.
     */
    public BlackBoxLogPanel(View parent, BlackBoxCallback c) {
        LayoutInflater i = LayoutInflater.from(parent.getContext());
        callback = c;
        // With attachToRoot true, inflate returns the parent itself, so rootView is the parent and
        // later lookups search its whole subtree.
        rootView = i.inflate(R.layout.x8d_black_box_log_layout, (ViewGroup) parent, true);
        adapter = new BlackBoxAdapter(parent.getContext());

        initViews(rootView);
        bindListeners();
        loadLogs();
    }

    private void bindListeners() {
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving during an upload needs confirmation, and confirming stops the upload
                // before exiting.
                if (UploadManager.getInstance().isUploading()) {
                    showExitUploadConfirm();
                } else {
                    callback.exitBlackBox();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UploadManager.getInstance().isUploading()) {
                    return;
                }
                showDeleteConfirm();
            }
        });

        uploadToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachability is checked before the state, so no toggle action runs while
                // offline.
                if (!HostReachability.isHostReachable()) {
                    X8ToastUtil.showToast(rootView.getContext(), getText(R.string.x8_fds_connect_internet), Toast.LENGTH_SHORT);
                    return;
                }

                // The state comes from onSelectionChanged: 0 needs a user id that is neither null
                // nor empty before adapter.refreshItems runs; 1 stops the upload and redraws all
                // rows; 2 does nothing.
                switch (selection.getState()) {
                    case 0:
                        if (HostConstants.getUserDetail().getFimiId() == null || HostConstants.getUserDetail().getFimiId().equals("")) {
                            X8ToastUtil.showToast(rootView.getContext(), getText(R.string.x8_fds_login_tip), Toast.LENGTH_SHORT);
                        } else {
                            adapter.refreshItems();
                        }
                        break;
                    case 1:
                        UploadManager.getInstance().stopUpload();
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });

        // The panel registers itself, so UploadManager calls back into it for per-item upload
        // events and selection-count changes.
        UploadManager.getInstance().addItemListener(this);
        UploadManager.getInstance().addSelectionListener(this);
    }

    private void initViews(View parent) {
        returnButton = (ImageView) parent.findViewById(R.id.img_return);
        deleteButton = (ImageView) parent.findViewById(R.id.img_delete);
        uploadToggleButton = (Button) parent.findViewById(R.id.btn_upload_toggle);
        emptyView = (TextView) parent.findViewById(R.id.tv_no_files);
        loadingView = (RelativeLayout) parent.findViewById(R.id.x8_progress_loading);

        // Both buttons stay off until the loader sends message 0.
        deleteButton.setEnabled(false);
        uploadToggleButton.setEnabled(false);
        RecyclerView recyclerView = (RecyclerView) parent.findViewById(R.id.ryv_black_box);
        recyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        // The cast works with RecyclerView's default animator; turning off change animations lets
        // each notifyItemChanged during progress redraw its row without a cross-fade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onUploadFinished(FdsFile f) {
        // Every upload callback casts the FdsFile to BlackBoxItem to find its row, so only
        // BlackBoxItem instances may be reported here. Finishing is the only event in this panel
        // that raises the finished count.
        this.selection.incrementFinished();
        UploadManager.getInstance().removeTask(f);
        this.adapter.notifyItemChanged(((BlackBoxItem) f).getItemPostion());
    }

    @Override
    public void onUploadStarted(FdsFile f) {
        UploadManager.getInstance().removeTask(f);
        this.adapter.notifyItemChanged(((BlackBoxItem) f).getItemPostion());
    }


    @Override
    public void onUploadFailed(FdsFile f) {
        // A failed file is not uploaded, so the finished count stays; "start all" queues it again.
        UploadManager.getInstance().removeTask(f);
        this.adapter.notifyItemChanged(((BlackBoxItem) f).getItemPostion());
    }

    @Override
    public void onItemProgress(FdsFile f, int progress) {
        this.adapter.notifyItemChanged(((BlackBoxItem) f).getItemPostion());
    }

    @Override
    public void onSelectionChanged(int num) {
        // Compares the selected count with the unfinished count. With total 5 and finished 2, num
        // 3 gives state 1 and the stop label. With all 5 finished, num 0 gives state 2. Any
        // mismatch, such as num 1, gives state 0 and the start-all label.
        if (this.selection.getTotalCount() - this.selection.getFinishedCount() == num) {
            if (num == 0) {
                this.selection.setState(2);
                this.uploadToggleButton.setText(this.getText(R.string.x8_modify_black_box_upload_all));
            } else {
                this.selection.setState(1);
                this.uploadToggleButton.setText(this.getText(R.string.x8_modify_black_box_upload_stop));
            }
        } else {
            this.selection.setState(0);
            this.uploadToggleButton.setText(this.getText(R.string.x8_modify_black_box_upload_start_all));
        }

        // Delete is enabled only when nothing is selected.
        if (num != 0) {
            this.deleteButton.setEnabled(false);
            return;
        }


        this.deleteButton.setEnabled(true);
    }

    /**
     * Returns true when the caller may go back; during an upload it shows the exit dialog and
     * returns false.
     */
    public boolean onBackPressed() {
        if (UploadManager.getInstance().isUploading()) {
            showExitUploadConfirm();
            return false;
        }

        return true;
    }

    /**
     * Each call starts a new LogLoader thread in load-only mode, and its results arrive through
     * the handler.
     */
    public void loadLogs() {
        LogLoader loader = new LogLoader(this.adapter, this.handler, true);
        loader.start();
    }

    public void deleteAllLogs() {
        LogLoader loader = new LogLoader(this.adapter, this.handler, false);
        loader.start();
    }

    public String getText(int id) {
        return rootView.getContext().getString(id);
    }

    public void showDeleteConfirm() {
        String title = this.getText(R.string.x8_modify_black_box_delete_title);
        String info = this.getText(R.string.x8_modify_black_box_delete_content);
        String cancelTxt = this.getText(R.string.x8_setting_fc_loastaction_tips_content_cancel);
        String confirmTxt = this.getText(R.string.x8_setting_fc_loastaction_tips_content_confirm);

        // The left button does nothing here; the right one starts a loader that deletes all logs
        // and reloads.
        DoubleButtonDialog dialog = new DoubleButtonDialog(rootView.getContext(), title, info, cancelTxt, confirmTxt, new DoubleButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() { }

            @Override
            public void onRightClick() {
                deleteAllLogs();
            }
        });

        dialog.show();
    }

    public void showExitUploadConfirm() {
        String title = this.getText(R.string.x8_modify_black_box_upload_exit_title);
        String info = this.getText(R.string.x8_modify_black_box_upload_exit_content);
        String cancelTxt = this.getText(R.string.x8_setting_fc_loastaction_tips_content_cancel);
        String confirmTxt = this.getText(R.string.x8_setting_fc_loastaction_tips_content_confirm);
        DoubleButtonDialog dialog = new DoubleButtonDialog(rootView.getContext(), title, info, cancelTxt, confirmTxt, new DoubleButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() { }

            @Override
            public void onRightClick() {
                UploadManager.getInstance().stopUpload();
                callback.exitBlackBox();
            }
        });
        dialog.show();
    }
}
