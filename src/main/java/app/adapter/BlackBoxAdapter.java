/*
 * Lists files grouped into folder sections in a RecyclerView and starts their uploads. Sections
 * are kept in insertion order, and every position lookup (row count, view type, binding, index
 * within a section) walks them in that order, adding up each section's getSize() to find which
 * range a row falls in. Each file row shows its upload state as an icon. Tapping a file that is
 * idle, stopped or failed checks that the host is reachable and that a user is signed in, then
 * hands the file to the upload manager; enqueueIdleFiles queues every such file at once. Callers
 * add sections with putSection and must refresh the adapter themselves.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.host.HostConstants;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;

import app.core.AppConfig;
import app.flightlog.browser.FolderItem;
import app.util2.HostReachability;
import app.upload.UploadManager;
import app.upload.UploadState;
import router.Router;
import x8.display.BlackBoxFile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Flattens folder sections into one list. Each section takes getSize() rows. In a selected section
 * the first row is its header (view type 0) and the rest are files (type 1); a section that is not
 * selected has file rows only.
 */
public class BlackBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Keyed by folder name. A LinkedHashMap keeps insertion order, which is the row order. Putting
     * an existing key replaces its section but keeps its place in that order.
     */
    private volatile Map<String, FolderItem> sections;
    private Context context;
    /**
     * Kept in a field so the dialog's own left-button callback can dismiss it. Each tap made while
     * signed out builds a new dialog and replaces the old one.
     */
    private CustomDoubleDialog loginDialog;

    public BlackBoxAdapter(Context context) {
        this.context = context;
        sections = new LinkedHashMap<>();
    }

    private void bindFileItem(RecyclerView.ViewHolder baseHolder, int filePositionInSection,
                              int fileAdapterPosition, final FolderItem folder) {
        final BlackBoxFile file = (BlackBoxFile) folder.getChildren().get(filePositionInSection);
        // Both indexes are copied into finals so the click listener can record them on the file.
        // filePositionInSection indexes the section's children, and fileAdapterPosition is the row
        // in the whole list.
        final int childPosition = filePositionInSection;
        final int position = fileAdapterPosition;

        BlackBoxItemHolder holder = (BlackBoxItemHolder) baseHolder;
        holder.nameView.setText(file.getNameShow());
        holder.timeView.setText(file.getShowLen());

        // Every state except LOADING clears the animation, so a holder recycled from a spinning
        // row stops spinning.
        switch (file.getState()) {
            case IDLE:
                holder.saveFlagImage.setBackgroundResource(R.drawable.x8_img_upload_idel);
                holder.saveFlagImage.clearAnimation();
                break;
            case WAIT:
                holder.saveFlagImage.setBackgroundResource(R.drawable.x8_img_upload_wait);
                holder.saveFlagImage.clearAnimation();
                break;
            case LOADING:
                holder.saveFlagImage.setBackgroundResource(R.drawable.x8_img_upload_runing);
                // Starting the rotation only when no animation is attached keeps repeated binds of
                // a loading row from restarting it.
                if (holder.saveFlagImage.getAnimation() == null) {
                    Animation rotate =
                            AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
                    LinearInterpolator lin = new LinearInterpolator();
                    rotate.setInterpolator(lin);
                    holder.saveFlagImage.startAnimation(rotate);
                }
                break;
            case SUCCESS:
                holder.saveFlagImage.setBackgroundResource(R.drawable.x8_img_upload_success);
                holder.saveFlagImage.clearAnimation();
                holder.saveFlagLayout.setOnClickListener(null);
                break;
            case FAILED:
                holder.saveFlagImage.setBackgroundResource(R.drawable.x8_img_upload_restart);
                holder.saveFlagImage.clearAnimation();
                break;
            case STOP:
                holder.saveFlagImage.setBackgroundResource(R.drawable.x8_img_upload_idel);
                holder.saveFlagImage.clearAnimation();
                break;
            default:
                break;
        }

        // Only files that are not uploading or uploaded can be (re)started by a click
        if (file.getState() != UploadState.IDLE && file.getState() != UploadState.STOP && file.getState() != UploadState.FAILED) {
            // Holders are reused, so the listener must be cleared here. Otherwise a row recycled
            // from an idle file would keep that file's listener and queue the wrong file on a tap.
            holder.saveFlagLayout.setOnClickListener(null);
            return;
        }
        holder.saveFlagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachability is checked at tap time, not at bind time, so the row stays tappable
                // while offline and a tap only shows a toast.
                if (!HostReachability.isHostReachable()) {
                    X8ToastUtil.showToast(context, context.getString(R.string.x8_fds_connect_internet), Toast.LENGTH_SHORT);
                    return;
                }

                // A null or empty user id counts as signed out. The dialog then offers to sign in
                // instead of queuing the file.
                if (HostConstants.getUserDetail().getFimiId() == null || HostConstants.getUserDetail().getFimiId().equals("")) {
                    loginDialog = new CustomDoubleDialog(context, context.getString(R.string.x8_modify_black_box_login_title), context.getString(R.string.x8_modify_black_box_login_content),context.getString(R.string.x8_modify_black_box_login_go), new CustomDoubleDialog.ButtonClickListener() {
                        @Override
                        public void onLeftClick() {
                            loginDialog.dismiss();
                        }

                        @Override
                        public void onRightClick() {
                            // Stores the Ideal login state's ordinal before opening the activity
                            // routed as SplashActivity.
                            SPStoreManager.getInstance().saveInt("sp_person_user_type", AppConfig.LoginState.Ideal.ordinal());
                            Intent intent = (Intent) Router.navigate(context, "activity://app.SplashActivity");
                            context.startActivity(intent);
                        }
                    });
                    loginDialog.show();
                    return;
                }

                // The file records its index within the section and its row in the list.
                // notifyItemChanged then redraws only this row, so its icon and listener follow
                // the file's current state.
                file.setSectionPostion(childPosition);
                file.setItemPostion(position);
                UploadManager.getInstance().enqueue(file);
                notifyItemChanged(position);
            }
        });
    }

    /**
     * Adds or replaces a section without notifying the adapter, so callers must refresh the list
     * after adding sections.
     */
    public void putSection(String folderName, FolderItem sectionTitle) {
        sections.put(folderName, sectionTitle);
    }

    public void clearSections() {
        sections.clear();
        notifyDataSetChanged();
    }

    /**
     * Maps a list row to an index in its section's children by subtracting the rows of earlier
     * sections and, in a selected section, the header. Example: section A is selected (getSize 3:
     * a header and two files) and B is not (getSize 2). Row 4 falls in B's range 3..4 and gives 4
     * - 3 - 0 = 1. Row 1 gives 1 - 0 - 1 = 0. A header row would give -1, so callers pass file
     * rows only.
     */
    public int getSectionItemPosition(int position) {
        int itemCount = 0;
        for (Map.Entry<String, FolderItem> entry : sections.entrySet()) {
            FolderItem sectionTitle = entry.getValue();
            int sectionItemSize = sectionTitle.getSize();
            if (position >= itemCount && position <= itemCount + sectionItemSize - 1) {
                return position - itemCount - (sectionTitle.isSelected() ? 1 : 0);
            }
            itemCount += sectionItemSize;
        }
        // Reached for a negative row or for one at or beyond getItemCount().
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @Override
    public int getItemCount() {
        // Adds up every section's getSize(), so a selected section's header counts as a row.
        int itemCount = 0;
        for (Map.Entry<String, FolderItem> entry : sections.entrySet()) {
            itemCount += entry.getValue().getSize();
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a row past the end reaches the throw.
        int itemCount = 0;
        for (Map.Entry<String, FolderItem> entry : sections.entrySet()) {
            FolderItem sectionTitle = entry.getValue();
            int sectionItemSize = sectionTitle.getSize();
            if (position >= itemCount && position <= itemCount + sectionItemSize - 1) {
                // With A and B as above, row 0 is type 0 and rows 1 to 4 are type 1.
                return sectionTitle.isSelected() && position == itemCount ? 0 : 1;
            }
            itemCount += sectionItemSize;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    /**
     * Shows the given text as the header title; onBindViewHolder passes the section's name.
     */
    public void bindHeader(RecyclerView.ViewHolder baseHolder, String headerName) {
        final HeaderHolder holder = (HeaderHolder) baseHolder;
        holder.titleView.setText(headerName);
    }

    /**
     * Queues every file in the IDLE, STOP or FAILED state, the same states a tap can start. A
     * selected section's size includes its header row.
     */
    public void enqueueIdleFiles() {
        // position counts rows as the list lays them out. A selected section first skips its
        // header, then each file, queued or not, moves one row on. With A selected holding two
        // files and B unselected holding two, A's files get rows 1 and 2 and B's get 3 and 4, the
        // same rows getSectionItemPosition maps back.
        int position = 0;
        for (Map.Entry<String, FolderItem> entry : sections.entrySet()) {
            final FolderItem section = entry.getValue();
            final int filesCount = section.getChildCount();
            if (section.isSelected()) {
                position++;
            }
            for (int i = 0; i < filesCount; i++) {
                BlackBoxFile file = (BlackBoxFile) section.getChildren().get(i);
                if (file.getState() == UploadState.IDLE
                        || file.getState() == UploadState.STOP
                        || file.getState() == UploadState.FAILED) {
                    file.setSectionPostion(i);
                    file.setItemPostion(position);
                    UploadManager.getInstance().enqueue(file);
                }
                position++;
            }
        }
        // A single full refresh after the loop redraws every row whose state changed, instead of
        // one notify per file.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loop does not stop at a match, but section ranges do not overlap, so a row is bound
        // at most once. A row past the end binds nothing instead of throwing.
        int itemCount = 0;
        for (Map.Entry<String, FolderItem> entry : sections.entrySet()) {
            FolderItem section = entry.getValue();
            int sectionItemSize = section.getSize();
            if (position >= itemCount
                    && position <= itemCount + sectionItemSize - 1) {
                // A selected section's first row is its header; every other row is a file.
                if (section.isSelected() && position == itemCount) {
                    bindHeader(holder, section.getName());
                } else {
                    // getSectionItemPosition walks the sections again to turn the row into a child
                    // index.
                    bindFileItem(holder, getSectionItemPosition(position), position, section);
                }
            }
            itemCount += sectionItemSize;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only produces 0 and 1; any other type would leave holder null.
        RecyclerView.ViewHolder holder = null;

        if (viewType == 0) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.x8s21_black_box_header_layout, parent, false);
            holder = new HeaderHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.x8s21_black_box_item_layout, parent, false);
            holder = new BlackBoxItemHolder(view);
        }

        return holder;

    }

    /**
     * Header row; bindHeader fills titleView with the section name.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView titleView;


        public HeaderHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rlRootView);
            titleView = (TextView) itemView.findViewById(R.id.tvItme1);
        }
    }

    /**
     * File row. bindFileItem fills the name and length texts, shows the upload state in
     * saveFlagImage and uses saveFlagLayout as the tap target that starts an upload.
     */
    public class BlackBoxItemHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView nameView;
        public TextView sizeView;
        public TextView timeView;
        private ImageView saveFlagImage;
        private View saveFlagLayout;

        public BlackBoxItemHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rlRootView);
            nameView = (TextView) itemView.findViewById(R.id.tvItme1);
            sizeView = (TextView) itemView.findViewById(R.id.tvItme2);
            timeView = (TextView) itemView.findViewById(R.id.tvItme6);
            saveFlagImage = (ImageView) itemView.findViewById(R.id.img_save_flag);
            saveFlagLayout = itemView.findViewById(R.id.rlSaveFlag);
        }
    }
}
