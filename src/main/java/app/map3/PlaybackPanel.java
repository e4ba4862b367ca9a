/*
 * Drives the flight log screen: it inflates the list layout, shows rows through FlightLogAdapter,
 * and keeps the count, total time and distance labels in step with FlightLogLoader runs. Loads,
 * deletions and reloads after a sync each start a new loader thread, whose results return as
 * messages 0 to 2 on uiHandler. Each handled message also reschedules message 3 two seconds later,
 * which checks for a lost host while a sync runs. Syncs start through PlaybackController, and the
 * overridden callbacks showSyncDialog, updateSyncProgress, onNoData and onSyncFinished drive the
 * progress and result dialogs. The controller shares selectionModel, into which message 0 writes
 * the counts, and resultDialog tracks at most one result dialog, with null meaning another may be
 * built.
 */
package app.map3;

import org.greenrobot.eventbus.EventBus;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.FlightLogAdapter;
import app.callbacks.RefreshCallback;
import app.callbacks.TripleCallback;
import app.callbacks.ViewGroupPanel;
import app.codec.PlaybackController;
import app.command2.ToggleHandler;
import app.ui.ImuResultDialog;
import app.ui.PlaybackDoubleDialog;
import app.ui.PlaybackProgressDialog;
import app.util2.HostReachability;
import app.upload.SelectionState;
import app.upload.UploadManager;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8d.widget.WrapContentLinearLayoutManager;
import com.briritor.app.x8d.widget.X8AiAutoPhotoLoadingView;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.network.DownFwService;
import com.briritor.widget.NetworkLoadManage;
import com.briritor.widget.X8ToastUtil;
import com.briritor.widget.impl.NoDoubleClickListener;
import com.briritor.x8sdk.service.DownFlightPlaybackService;

import app.base.KeyValue;

public class PlaybackPanel extends ViewGroupPanel implements ToggleHandler , RefreshCallback {

    /**
     * Set by bindView to the container passed in, because inflate with attachToRoot true returns
     * that root. Hiding it hides the whole panel.
     */
    private View rootView12;
    private PlaybackProgressDialog progressDialog;

    private PlaybackController syncManager;

    private ImuResultDialog resultDialog;
    /**
     * Cleared only right after startSync, and set again by loader messages 0 to 2 and by
     * showSyncFailure. While it is false, the 2 s poll may report a failed sync.
     */
    private boolean syncing;

    private ImageView returnButton;
    private ImageView deleteButton;
    private ImageView syncButton;
    private PercentRelativeLayout listContent,infoPanel;
    private FlightLogAdapter adapter;
    /**
     * Shared with syncManager; message 0 stores the finished and total counts here.
     */
    private SelectionState selectionModel = new SelectionState();

    private Button playbackButton;
    private TextView noFilesText;
    private TextView numberText;
    private TextView timeText;
    private TextView distanceText;

    /**
     * Message id of the 2 s poll that calls showSyncFailure.
     */
    private final int POLL_MSG = 3;

    private CustomDoubleDialog confirmDialog;
    private X8AiAutoPhotoLoadingView loadingView;
    private TripleCallback listener;

    private PlaybackDoubleDialog syncOptionsDialog;
    /**
     * Message id whose Boolean obj becomes the autoSelect flag for startLoad.
     */
    private final int RESULT_MSG = 4;
    /**
     * Option index chosen in the sync dialog, read back in onSyncFinished to pick the completion
     * text.
     */
    private int syncType;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NetworkLoadManage.dismiss();
            switch (msg.what) {
                case 0:
                    syncing = true;
                    noFilesText.setVisibility(View.GONE);
                    deleteButton.setEnabled(true);

                    selectionModel.setFinishedCount(msg.arg1);
                    selectionModel.setTotalCount(msg.arg2);

                    // The folder and tag read next were set by the loader's posted runnable, which
                    // was queued before this message and so has already run.
                    numberText.setText(adapter.getLogSection().getLogFiles().size() + "");
                    timeText.setText(adapter.getFolder());
                    distanceText.setText(adapter.getTag());

                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    syncing = true;
                    noFilesText.setVisibility(View.VISIBLE);
                    deleteButton.setEnabled(false);
                    // No logs: the list is cleared and zero totals are shown. Deleting stays
                    // disabled until a later message 0.
                    adapter.clearSections();
                    numberText.setText("0");
                    timeText.setText("0 s");
                    distanceText.setText("0 m");
                    break;
                case 2:
                    syncing = true;
                    // Ends the animation started when a deletion was confirmed.
                    loadingView.stopAnimation();
                    loadingView.setVisibility(View.GONE);
                    break;
                case 3:
                    PlaybackPanel.this.showSyncFailure();
                    break;
                case RESULT_MSG:
                    // Sent after a result dialog closes: obj is true after a successful sync, so
                    // synced logs get flagged, and false otherwise.
                    PlaybackPanel.this.startLoad((boolean) msg.obj);
                default:
                    break;
            }
            PlaybackPanel.this.uiHandler.sendEmptyMessageDelayed(POLL_MSG, 2000L);
        }
    };

    /**
     * Deletion: fullScan is false here, so the loader takes its delete-and-rescan path. This
     * method's argument travels as the loader's sortDescending flag into
     * LogFileManager.deleteFiles.
     */
    private void startScan(boolean fullScan) {
        new FlightLogLoader(this.adapter, this.uiHandler, false ,fullScan,false).start();
    }

    private void bindViews(View view) {
        returnButton = view.findViewById(R.id.x8_img_playback_return);
        deleteButton = view.findViewById(R.id.img_delete);
        noFilesText = view.findViewById(R.id.tv_no_files);
        // Stays disabled until a load reports at least one log.
        this.deleteButton.setEnabled(false);
        RecyclerView rvList = view.findViewById(R.id.x8_ryv_flight_log);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false);
        rvList.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) rvList.getItemAnimator()).setSupportsChangeAnimations(false);
        rvList.setAdapter(this.adapter);
        playbackButton = view.findViewById(R.id.x8_btn_playback);
        listContent = view.findViewById(R.id.x8_rl_flight_log_list_content);
        infoPanel = view.findViewById(R.id.x8_prl_flight_log_list_info);
        numberText = view.findViewById(R.id.x8_tv_playback_number_value);
        timeText = view.findViewById(R.id.x8_tv_playback_total_time_value);
        distanceText = view.findViewById(R.id.x8_tv_playback_distance_value);
        loadingView = view.findViewById(R.id.x8_view_ai_auto_photo_loading);
        loadingView.setX8TvLoadingHint(getTextById(R.string.x8_playback_delete_loading_hint));
        syncButton = view.findViewById(R.id.x8_img_playback_syn);
    }

    /**
     * A full scan only reads the files. With autoSelect the logs a sync left on both sides are flagged.
     */
    private void startLoad(boolean autoSelect) {
        // Runs off the main thread; the results come back as message 0 or 1.
        new FlightLogLoader(this.adapter, this.uiHandler, true ,false,autoSelect).start();
    }

    @SuppressLint("HandlerLeak")
    public PlaybackPanel(View view, NetworkLoadManage customLoadMgr) {
        super(view);
        // The panel is passed as the callback target, and the selection state object is shared so
        // both sides see the same counts.
        syncManager = new PlaybackController(view.getContext(), this);
        syncManager.setSelectionState(selectionModel);
        // Initial load, without flagging synced logs.
        this.startLoad(false);
    }

    private void showDeleteConfirm() {
        String title = getTextById(R.string.x8_playback_delete_title);
        String cancel = getTextById(R.string.x8_playback_delete_messge);
        String checkText = getTextById(R.string.x8_playback_delete_hint);
        String confirm0 = getTextById(R.string.x8_setting_fc_loastaction_tips_content_cancel);
        String confirm1 = getTextById(R.string.x8_playback_delete);
        // The left button does nothing here. The right button passes the checkbox state to
        // startScan.
        this.confirmDialog = new CustomDoubleDialog(this.rootView12.getContext(), title, cancel, confirm0, confirm1, checkText, new CustomDoubleDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                // The loading view stays up until the loader sends message 2.
                loadingView.setVisibility(View.VISIBLE);
                loadingView.toggleAnimation();
                startScan(confirmDialog.checkBox.isChecked());
            }
        });
        this.confirmDialog.show();
        this.confirmDialog.setCanceledOnTouchOutside(false);
    }

    private void showExitConfirm() {
        String title = getTextById(R.string.x8_modify_black_box_upload_exit_title);
        String description = getTextById(R.string.x8_modify_black_box_upload_exit_content);
        String cancelText = getTextById(R.string.x8_setting_fc_loastaction_tips_content_cancel);
        String confirmText = getTextById(R.string.x8_setting_fc_loastaction_tips_content_confirm);
        this.confirmDialog = new CustomDoubleDialog(this.rootView12.getContext(), title, description, cancelText, confirmText, new CustomDoubleDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                // Stops the upload, hides the panel and drops the tracked dialog before notifying
                // the listener, which setListener must already have supplied.
                UploadManager.getInstance().stop();
                rootView12.setVisibility(View.GONE);
                resultDialog = null;
                listener.onThirdAction();
            }
        });
        this.confirmDialog.show();
    }

    private void showSyncFailure() {
        // Acts only when the host is unreachable, a sync is under way (syncing is false) and the
        // panel is visible. Setting syncing to true makes it fire once per sync.
        if (!HostReachability.isHostReachable() && !syncing && rootView12.getVisibility() == View.VISIBLE) {
            syncing = true;
            // Both transfer paths are stopped before the dialog appears.
            DownFlightPlaybackService.setDownState(DownFwService.DownState.StopDown);
            UploadManager.getInstance().stop();
            // A dialog that is already tracked blocks a second one.
            if (resultDialog == null) {
                resultDialog = new ImuResultDialog(rootView12.getContext(), getTextById(R.string.x8_playback_syn_failure), getTextById(R.string.x8_playback_syn_failure_hint), R.drawable.x8_calibration_fail_icon, new ImuResultDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        resultDialog = null;
                        // Confirming reloads the list without flagging, and closes the progress
                        // dialog if showSyncDialog made one.
                        startLoad(false);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
                resultDialog.show();
            }
        }
    }

    @Override
    public void initViews() {
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the list is shown only returns to the info panel; closing the panel
                // needs another tap.
                if (listContent.getVisibility() == View.VISIBLE) {
                    listContent.setVisibility(View.GONE);
                    infoPanel.setVisibility(View.VISIBLE);
                    infoPanel.animate().translationYBy(0).setDuration(500).setInterpolator(new BounceInterpolator());
                    returnButton.setImageResource(R.drawable.x8_playback_return);
                } else if (UploadManager.getInstance().isUploading()) {
                    showExitConfirm();
                } else {
                    // Otherwise the adapter's bus registration is paused and the panel is hidden.
                    adapter.unregisterBusOnPause();
                    rootView12.setVisibility(View.GONE);
                    resultDialog = null;
                    listener.onThirdAction();
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is ignored during an upload.
                if (!UploadManager.getInstance().isUploading()) {
                    showDeleteConfirm();
                }
            }
        });
        playbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listContent.setVisibility(View.VISIBLE);
                listContent.animate().translationYBy(0).setDuration(500).setInterpolator(new BounceInterpolator());
                infoPanel.setVisibility(View.GONE);
                returnButton.setImageResource(R.drawable.x8_playback_close);
            }
        });
        // Each tap builds a new options dialog, and the sync runs only from its right button.
        syncButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View view) {
                syncOptionsDialog = new PlaybackDoubleDialog(rootView12.getContext(), new PlaybackDoubleDialog.PlaybackDialogListener() {
                    @Override
                    public void onLeftClick() {}

                    @Override
                    public void onRightClick() {
                        // No reachable host: one failure dialog is shown and nothing is synced. If
                        // a dialog is already tracked, nothing more is shown.
                        if (!HostReachability.isHostReachable()) {
                            if (PlaybackPanel.this.resultDialog == null) {
                                PlaybackPanel.this.resultDialog = new ImuResultDialog(PlaybackPanel.this.rootView12.getContext(),
                                        PlaybackPanel.this.getTextById(R.string.x8_playback_syn_failure),
                                        PlaybackPanel.this.getTextById(R.string.x8_playback_syn_failure_hint),
                                        R.drawable.x8_calibration_fail_icon,
                                        new ImuResultDialog.ConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                PlaybackPanel.this.resultDialog = null;
                                            }
                                        });
                                PlaybackPanel.this.resultDialog.show();
                                return;
                            } else {
                                return;
                            }
                        }
                        // Without a section, the controller gets null rather than an empty list.
                        if (PlaybackPanel.this.adapter.getLogSection() != null) {
                            PlaybackPanel.this.syncManager.setFlightLogs(PlaybackPanel.this.adapter.getLogSection().getLogFiles());
                        } else {
                            PlaybackPanel.this.syncManager.setFlightLogs(null);
                        }
                        PlaybackPanel panel = PlaybackPanel.this;
                        // The chosen index is kept for onSyncFinished and also passed to
                        // startSync.
                        panel.syncType = PlaybackPanel.this.syncOptionsDialog.getSelectedIndex();
                        PlaybackPanel.this.syncManager.startSync(PlaybackPanel.this.syncOptionsDialog.getSelectedIndex());
                        // Clearing syncing arms the 2 s poll to report a lost host.
                        PlaybackPanel.this.syncing = false;
                    }
                });
                PlaybackPanel.this.syncOptionsDialog.show();
                PlaybackPanel.this.syncOptionsDialog.setCanceledOnTouchOutside(false);
            }
        });
    }

    public void resetState() {
        // Releases the controller and the adapter's bus registration.
        syncManager.release();
        adapter.unregisterBus();
    }

    @Override
    public void showSyncDialog() {
        // Progress dialog whose updates arrive through updateSyncProgress.
        progressDialog = new PlaybackProgressDialog(rootView12.getContext(), getTextById(R.string.x8_playback_syn_are_title), new PlaybackProgressDialog.SureListener() {
            @Override
            public void onSure() {
                // The sure button cancels the sync: transfers are stopped and a cancelled dialog
                // is shown, whose confirm reloads the list without flagging.
                DownFlightPlaybackService.setDownState(DownFwService.DownState.StopDown);
                UploadManager.getInstance().stop();
                if (resultDialog == null) {
                    resultDialog = new ImuResultDialog(rootView12.getContext(),
                            getTextById(R.string.x8_playback_syn_cancle),
                            getTextById(R.string.x8_playback_syn_end_cancle),
                            R.drawable.x8_calibration_fail_icon, new ImuResultDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            resultDialog = null;
                            startLoad(false);
                        }
                    });
                    resultDialog.show();
                }
            }
        });
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void setListener(TripleCallback listener) {
        this.listener = listener;
    }

    @Override
    public void updateSyncProgress(int progress) {
        // Progress that arrives before the dialog exists is dropped.
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    @Override
    public void onNoData() {
        int duration = 1;
        X8ToastUtil.showToast(rootView12.getContext(), getTextById(R.string.x8_playback_syn_no_data_hint), duration);
        // After the no-data toast, the adapter's bus registration is dropped.
        adapter.unregisterBus();
    }

    @Override
    public void onSyncFinished(boolean success) {
        // Result handling waits 6 s on uiHandler and is skipped if the panel has been hidden by
        // then. onDestroy removes it if it is still pending.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rootView12 != null && rootView12.getVisibility() == View.VISIBLE) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // A tracked dialog is dismissed but kept, so the null checks below reuse and
                    // reshow it instead of building a success or failure dialog.
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                    }
                    if (success) {
                        String finalHint;
                        // Example: syncType 1 formats the completion text with the second type
                        // string, and 3 uses its own text. Any other value leaves the hint empty.
                        switch (syncType) {
                            case 0:
                                finalHint = String.format(getTextById(R.string.x8_playback_syn_complete_hint), getTextById(R.string.x8_playback_syn_type_one));
                                break;
                            case 1:
                                finalHint = String.format(getTextById(R.string.x8_playback_syn_complete_hint), getTextById(R.string.x8_playback_syn_type_two));
                                break;
                            case 2:
                                finalHint = String.format(getTextById(R.string.x8_playback_syn_complete_hint), getTextById(R.string.x8_playback_syn_type_three));
                                break;
                            case 3:
                                finalHint = getTextById(R.string.x8_playback_syn_complete_hint_all);
                                break;
                            default:
                                finalHint = "";
                                break;
                        }
                        if (resultDialog == null) {
                            resultDialog = new ImuResultDialog(rootView12.getContext(),
                                    getTextById(R.string.x8_playback_syn_complete),
                                    finalHint,
                                    R.drawable.x8_calibration_success_icon,
                                    new ImuResultDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            resultDialog = null;
                                            // The reload is sent 500 ms later as RESULT_MSG with
                                            // obj true, so the new scan flags synced logs.
                                            Message msg = new Message();
                                            msg.what = RESULT_MSG;
                                            msg.obj = true;
                                            uiHandler.sendMessageDelayed(msg, 500L);
                                        }
                                    });
                        }
                    } else if (resultDialog == null) {
                        resultDialog = new ImuResultDialog(rootView12.getContext(),
                                getTextById(R.string.x8_playback_syn_failure),
                                getTextById(R.string.x8_playback_syn_failure_hint_one),
                                R.drawable.x8_calibration_fail_icon,
                                new ImuResultDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        resultDialog = null;
                                        Message msg = new Message();
                                        msg.what = RESULT_MSG;
                                        // With false, the reload after a failed sync flags
                                        // nothing.
                                        msg.obj = false;
                                        uiHandler.sendMessageDelayed(msg, 500L);
                                    }
                                });
                    }
                    // The dialog is shown only if it is not already on screen.
                    if (!resultDialog.isShowing()) {
                        resultDialog.show();
                    }
                }
            }
        }, 6000L);
    }

    @Override
    public String getTextById(int resId) {
        // Needs rootView12, so it works only after bindView has run.
        return rootView12.getContext().getString(resId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending loader messages, the poll chain and any delayed sync result.
        uiHandler.removeCallbacksAndMessages(null);
        rootView12.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isInteractive() {
        // While an upload runs, the panel refuses interaction and asks for exit confirmation.
        if (UploadManager.getInstance().isUploading()) {
            showExitConfirm();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRefresh() {
        // Posts a key-value event on the default EventBus before reloading the list.
        EventBus.getDefault().post(new KeyValue<>("x8_flightlog_rename_file_event_key", false));
        startLoad(false);
    }

    @Override
    public void bindView(View view) {
        rootView12 = LayoutInflater.from(view.getContext()).inflate(R.layout.x8s21_flight_log_list_layout, (ViewGroup) view, true);
        // The adapter must exist before bindViews hands it to the RecyclerView.
        adapter = new FlightLogAdapter(view.getContext(),this);
        bindViews(rootView12);
    }
}
