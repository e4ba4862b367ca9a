/*
 * Shows the black box log list, runs uploads and deletion from it, and keeps its buttons in step
 * with both. The constructor inflates the layout, attaches a BlackBoxAdapter to the list and
 * starts a LogLoadThread, which reports back through uiHandler; those messages enable or disable
 * the buttons and store the uploaded and total counts in selection. The view also registers itself
 * with the UploadManager singleton, whose item callbacks refresh single rows and whose selection
 * callback picks the toggle button's state and label. While an upload runs, back asks for
 * confirmation and delete is ignored.
 */
package app.blackbox;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.host.HostConstants;
import com.briritor.widget.X8ToastUtil;

import app.upload.FdsFile;
import app.upload.LogItemListener;
import app.upload.SelectionListener;
import app.upload.SelectionState;
import app.upload.UploadManager;

import app.adapter.BlackBoxAdapter;

import app.x8.ui.NavigationCallback;

import x8.display.BlackBoxFile;

import app.util2.HostReachability;

public class BlackBoxLogView
  implements LogItemListener, SelectionListener
{
  private ImageView backButton;
  private ImageView deleteButton;
  private Button uploadToggleButton;
  private TextView noFilesLabel;
  private RelativeLayout loadingLayout;
  /**
   * Holds the finished and total file counts from the loader and the toggle state (0 start all, 1
   * stop, 2 nothing left), which only onSelectionChanged sets.
   */
  private SelectionState selection = new SelectionState();
  // 0: files loaded, 1: no files found, 2: files deleted
  public Handler uiHandler = new Handler()
  {
    @Override
    public void handleMessage(Message message)
    {
      super.handleMessage(message);
      // Every message ends loading, so the overlay is hidden first; 8 is View.GONE, and the 0
      // passed to setVisibility below is View.VISIBLE.
      BlackBoxLogView.this.loadingLayout.setVisibility(8);
      switch (message.what)
      {
      case 0:
        BlackBoxLogView.this.deleteButton.setEnabled(true);
        BlackBoxLogView.this.uploadToggleButton.setEnabled(true);
        // Runs after the sections the loader posted just before this message, so the list redraws
        // with them.
        BlackBoxLogView.this.adapter.notifyDataSetChanged();
        // arg1 is the count of already uploaded files and arg2 the count of all dated files.
        BlackBoxLogView.this.selection.setFinishedCount(message.arg1);
        BlackBoxLogView.this.selection.setTotalCount(message.arg2);
        break;
      case 1:
        BlackBoxLogView.this.noFilesLabel.setVisibility(0);
        BlackBoxLogView.this.deleteButton.setEnabled(false);
        BlackBoxLogView.this.uploadToggleButton.setEnabled(false);
        break;
      case 2:
        BlackBoxLogView.this.noFilesLabel.setVisibility(0);
        BlackBoxLogView.this.deleteButton.setEnabled(false);
        BlackBoxLogView.this.uploadToggleButton.setEnabled(false);
        // Sent by the delete path before its rescan, so the old sections vanish; the rescan then
        // sends 0 or 1.
        BlackBoxLogView.this.adapter.clearSections();
        break;
      }
    }
  };
  private View rootView;
  private NavigationCallback navigationCallback;
  private BlackBoxAdapter adapter;

  /**
   * With attachToRoot true, inflate returns parent itself, so rootView is the parent and views are
   * looked up inside it. The adapter must exist before initViews, which sets it on the list.
   */
  public BlackBoxLogView(View parent, NavigationCallback navigationCallback)
  {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    this.navigationCallback = navigationCallback;
    this.rootView = inflater.inflate(R.layout.x8s21_black_box_log_layout, (ViewGroup)parent, true);
    this.adapter = new BlackBoxAdapter(parent.getContext());
    initViews(this.rootView);
    bindListeners();
    loadLogs();
  }

  private void bindListeners()
  {
    this.backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (UploadManager.getInstance().isUploading())
        {
          BlackBoxLogView.this.showExitDialog();
          return;
        }
        BlackBoxLogView.this.navigationCallback.goBack();
      }
    });
    this.deleteButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Deleting is ignored while an upload runs, with no dialog or message.
        if (!UploadManager.getInstance().isUploading())
          BlackBoxLogView.this.showDeleteDialog();
      }
    });
    this.uploadToggleButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The network check comes first, so neither starting nor stopping works offline.
        if (!HostReachability.isHostReachable())
        {
          X8ToastUtil.showToast(BlackBoxLogView.this.rootView.getContext(), BlackBoxLogView.this.getResString(R.string.x8_fds_connect_internet), 0);
          return;
        }
        switch (BlackBoxLogView.this.selection.getState())
        {
        default:
          return;
        case 0:
          // Starting needs a logged-in user: a null or empty id shows the login tip and queues
          // nothing.
          if ((HostConstants.getUserDetail().getFimiId() == null) || (HostConstants.getUserDetail().getFimiId().equals("")))
          {
            X8ToastUtil.showToast(BlackBoxLogView.this.rootView.getContext(), BlackBoxLogView.this.getResString(R.string.x8_fds_login_tip), 0);
            return;
          }
          BlackBoxLogView.this.adapter.enqueueIdleFiles();
          return;
        case 1:
          // Stop is handed to the manager and all rows are redrawn; state 2 or any other value
          // hits default and does nothing.
          UploadManager.getInstance().stopUpload();
          BlackBoxLogView.this.adapter.notifyDataSetChanged();
        }
      }
    });
    // Registers this view for the manager's row and selection callbacks below.
    UploadManager.getInstance().setItemListener(this);
    UploadManager.getInstance().setSelectionListener(this);
  }

  private void initViews(View view)
  {
    this.backButton = ((ImageView)view.findViewById(R.id.img_return));
    this.deleteButton = ((ImageView)view.findViewById(R.id.img_delete));
    this.uploadToggleButton = ((Button)view.findViewById(R.id.btn_upload_toggle));
    this.noFilesLabel = ((TextView)view.findViewById(R.id.tv_no_files));
    this.loadingLayout = ((RelativeLayout)view.findViewById(R.id.x8_progress_loading));
    // Both buttons stay disabled until the loader sends message 0.
    this.deleteButton.setEnabled(false);
    this.uploadToggleButton.setEnabled(false);
    RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.ryv_black_box);
    recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
    ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    recyclerView.setAdapter(this.adapter);
  }

  /**
   * Runs the loader with refreshOnly false: it deletes the log files, then rescans, off the UI
   * thread.
   */
  public void deleteAllLogs()
  {
    new LogLoadThread(this.adapter, this.uiHandler, false).start();
  }

  public String getResString(int resId)
  {
    return this.rootView.getContext().getString(resId);
  }

  /**
   * Returns true when the caller may go back; while uploading it shows the exit dialog and returns
   * false.
   */
  public boolean handleBackPress()
  {
    if (UploadManager.getInstance().isUploading())
    {
      showExitDialog();
      return false;
    }
    return true;
  }

  public void loadLogs()
  {
    new LogLoadThread(this.adapter, this.uiHandler, true).start();
  }

  /**
   * Each finished upload adds one to the finished count that onSelectionChanged compares against.
   * Rows are found by the position kept on the file, so every FdsFile passed here must be a
   * BlackBoxFile.
   */
  @Override
  public void onUploadFinished(FdsFile file)
  {
    this.selection.incrementFinished();
    UploadManager.getInstance().removeTask(file);
    this.adapter.notifyItemChanged(((BlackBoxFile)file).getItemPostion());
  }

  @Override
  public void onUploadFailed(FdsFile file)
  {
    // A failed file is not uploaded, so the uploaded count stays; "start all" queues it again.
    UploadManager.getInstance().removeTask(file);
    this.adapter.notifyItemChanged(((BlackBoxFile)file).getItemPostion());
  }

  @Override
  public void onUploadStarted(FdsFile file)
  {
    UploadManager.getInstance().removeTask(file);
    this.adapter.notifyItemChanged(((BlackBoxFile)file).getItemPostion());
  }

  @Override
  public void onItemProgress(FdsFile file, int value)
  {
    // value is not read; the row is simply redrawn.
    this.adapter.notifyItemChanged(((BlackBoxFile)file).getItemPostion());
  }

  @Override
  public void onSelectionChanged(int count)
  {
    // Compares count with the files not yet uploaded. Example: total 5, finished 2: count 3 gives
    // state 1 and the stop label, count 1 gives state 0 and start all; total 2, finished 2, count
    // 0 gives state 2.
    if (this.selection.getTotalCount() - this.selection.getFinishedCount() == count)
    {
      if (count == 0)
      {
        this.selection.setState(2);
        this.uploadToggleButton.setText(getResString(R.string.x8_modify_black_box_upload_all));
      }
      else
      {
        this.selection.setState(1);
        this.uploadToggleButton.setText(getResString(R.string.x8_modify_black_box_upload_stop));
      }
    }
    else
    {
      this.selection.setState(0);
      this.uploadToggleButton.setText(getResString(R.string.x8_modify_black_box_upload_start_all));
    }
    // Delete is enabled only when count is 0.
    if (count != 0)
      this.deleteButton.setEnabled(false);
    else
      this.deleteButton.setEnabled(true);
  }

  /**
   * Confirming deletes and rescans all logs through deleteAllLogs; cancelling does nothing.
   */
  public void showDeleteDialog()
  {
    String title = getResString(R.string.x8_modify_black_box_delete_title);
    String content = getResString(R.string.x8_modify_black_box_delete_content);
    String cancelText = getResString(R.string.x8_setting_fc_loastaction_tips_content_cancel);
    String confirmText = getResString(R.string.x8_setting_fc_loastaction_tips_content_confirm);
    new CustomDoubleDialog(this.rootView.getContext(), title, content, cancelText, confirmText, new CustomDoubleDialog.ButtonClickListener()
    {
      @Override
      public void onLeftClick()
      {
      }

      @Override
      public void onRightClick()
      {
        BlackBoxLogView.this.deleteAllLogs();
      }
    }).show();
  }

  /**
   * Confirming stops the upload and then goes back; cancelling keeps the view open.
   */
  public void showExitDialog()
  {
    String title = getResString(R.string.x8_modify_black_box_upload_exit_title);
    String content = getResString(R.string.x8_modify_black_box_upload_exit_content);
    String cancelText = getResString(R.string.x8_setting_fc_loastaction_tips_content_cancel);
    String confirmText = getResString(R.string.x8_setting_fc_loastaction_tips_content_confirm);
    new CustomDoubleDialog(this.rootView.getContext(), title, content, cancelText, confirmText, new CustomDoubleDialog.ButtonClickListener()
    {
      @Override
      public void onLeftClick()
      {
      }

      @Override
      public void onRightClick()
      {
        UploadManager.getInstance().stopUpload();
        BlackBoxLogView.this.navigationCallback.goBack();
      }
    }).show();
  }
}
