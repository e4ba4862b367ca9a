/*
 * Shows the upload entries of black-box log sections as one flat RecyclerView list, and lets the
 * user queue entries for upload. Sections sit in an insertion-ordered map. getItemCount,
 * getItemViewType, getItemIndexInSection and onBindViewHolder each walk that map in the same
 * order, adding up each section's getDisplayCount() to turn a flat row into a section and an index
 * within it. Binding draws each entry's upload state. For idle, stopped or failed entries it also
 * sets a click handler that checks host reachability and login, then hands the entry to
 * UploadManager. addSection does not notify the view, so callers must trigger a redraw after
 * adding.
 */
package app.ui.adapter;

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

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.host.HostConstants;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import app.core.AppConfig;
import app.logs.FlightLogGroup;
import app.upload.UploadManager;
import app.upload.UploadState;
import app.util2.HostReachability;
import router.Router;
import x8.model.BlackBoxItem;

public class BlackBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The LinkedHashMap keeps insertion order, and that order fixes the row order of the sections.
     * The volatile keyword only makes a newly assigned map reference visible across threads.
     */
    private volatile Map<String, FlightLogGroup> sections;
    private Context context;
    /**
     * Built only when an entry is tapped without a logged-in account. It is kept in a field so the
     * dialog's own left-button callback can reach it to dismiss it.
     */
    private DoubleButtonDialog loginDialog; //登录账户

    public BlackBoxAdapter(Context context) {
        this.context = context;
        sections = new LinkedHashMap<>();
    }

    /**
     * 添加一个区块
     *
     * @param sectionKey
     * @param section
     */
    public void addSection(String sectionKey, FlightLogGroup section) {
        // Putting an existing key replaces that section's group but keeps the key's original place
        // in the order. Nothing is redrawn until the caller notifies the adapter.
        sections.put(sectionKey, section);
    }

    /**
     * 清空所有区块
     */
    public void clearSections() {
        sections.clear();
        // A full redraw is needed here because every row disappears at once; afterwards
        // getItemCount returns 0.
        notifyDataSetChanged();
    }

    /**
     * Example: display counts 3 then 4 give rows 0–2 and 3–6, and row 3 is the second header when
     * that section is expanded. A collapsed section has entry rows only. Only a row past the total
     * ends in the exception.
     */
    @Override
    public int getItemViewType(int position) {
        // Start row of the section being examined, advanced by each section's display count.
        int currentPosition = 0;
        for (Map.Entry<String, FlightLogGroup> entry : sections.entrySet()) {
            FlightLogGroup section = entry.getValue();
            // 区块标题+区块内item数
            int itemCount = section.getDisplayCount();
            // 位置在当前区块范围内
            if (position >= currentPosition && position <= currentPosition + itemCount - 1) {
                // 查看该区块是否展开
                boolean expanded = section.isExpanded();
                // 区块标题
                if (expanded && position == currentPosition) {
                    return 0;
                }
                // 区块项
                return 1;
            }
            currentPosition += itemCount;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @Override
    public int getItemCount() {
        // An empty map gives 0 rows. The rows are not cached, so the count is recomputed from the
        // sections on every call.
        int totalCount = 0;
        for (Map.Entry<String, FlightLogGroup> entry : sections.entrySet()) {
            FlightLogGroup section = entry.getValue();
            // 区块标题+区块内item数
            int itemCount = section.getDisplayCount();
            totalCount += itemCount;
        }
        return totalCount;
    }

    /**
     * Subtracts the section's start row and, for an expanded section, one more for its header.
     * Example: the second section starts at row 3 and is expanded, so row 5 gives 5 - 3 - 1 = 1.
     * For a header row the result would be -1, so onBindViewHolder calls this only for entry rows.
     */
    public int getItemIndexInSection(int position) {
        int currentPosition = 0;
        for (Map.Entry<String, FlightLogGroup> entry : sections.entrySet()) {
            FlightLogGroup section = entry.getValue();
            // 区块标题+区块内item数
            int itemCount = section.getDisplayCount();
            // 位置在当前区块范围内
            if (position >= currentPosition && position <= currentPosition + itemCount - 1) {
                // 查看该区块是否展开
                boolean expanded = section.isExpanded();
                return position - currentPosition - (expanded ? 1 : 0);
            }
            currentPosition += itemCount;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        // Types 0 and 1 match getItemViewType; any other type leaves the holder null.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.x8d_black_box_header_layout, parent, false);
            holder = new BlackBoxHeaderHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.x8d_black_box_item_layout, parent, false);
            holder = new BlackBoxItemHolder(view);
        }
        return holder;
    }

    private void bindHeader(RecyclerView.ViewHolder holder, String title) {
        // The cast holds because only view type 0 rows are created as header holders.
        BlackBoxHeaderHolder headerHolder = (BlackBoxHeaderHolder) holder;
        headerHolder.titleView.setText(title);
    }

    /**
     * sectionPosition indexes the section's getEntries() list, while layoutPosition is the flat
     * adapter row. Both are recorded on the entry before it is queued.
     */
    private void bindItem(final RecyclerView.ViewHolder holder, final int sectionPosition, final int layoutPosition, FlightLogGroup section) {
        final BlackBoxItem item = section.getEntries().get(sectionPosition);
        BlackBoxItemHolder itemHolder = (BlackBoxItemHolder) holder;
        itemHolder.nameText.setText(item.getNameShow());
        itemHolder.sizeText.setText(item.getShowLen());

        // Holders are recycled, so every branch sets its own icon, and each branch except LOADING
        // clears any leftover spin animation. WAIT, LOADING and SUCCESS also drop the click
        // listener, so a reused view cannot queue an entry again.
        switch (item.getState()) {
            case IDLE://空
                itemHolder.saveFlagImage.setBackgroundResource(R.drawable.x8_img_upload_idel);
                itemHolder.saveFlagImage.clearAnimation();
                break;
            case WAIT://等待上传
                itemHolder.saveFlagImage.setBackgroundResource(R.drawable.x8_img_upload_wait);
                itemHolder.saveFlagImage.clearAnimation();
                itemHolder.saveFlagView.setOnClickListener(null);
                break;
            case FAILED://失败
                itemHolder.saveFlagImage.setBackgroundResource(R.drawable.x8_img_upload_restart);
                itemHolder.saveFlagImage.clearAnimation();
                break;
            case LOADING://上传中
                itemHolder.saveFlagImage.setBackgroundResource(R.drawable.x8_img_upload_runing);
                itemHolder.saveFlagView.setOnClickListener(null);
                // Starting the animation only when none is attached keeps the spinner from
                // restarting on every rebind while the upload runs.
                if (itemHolder.saveFlagImage.getAnimation() == null) {
                    Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
                    LinearInterpolator lin = new LinearInterpolator();
                    mAnimation.setInterpolator(lin);
                    itemHolder.saveFlagImage.startAnimation(mAnimation);
                }
                break;
            case STOP://暂停
                itemHolder.saveFlagImage.setBackgroundResource(R.drawable.x8_img_upload_idel);
                itemHolder.saveFlagImage.clearAnimation();
                break;
            case SUCCESS://成功
                itemHolder.saveFlagImage.setBackgroundResource(R.drawable.x8_img_upload_success);
                itemHolder.saveFlagImage.clearAnimation();
                itemHolder.saveFlagView.setOnClickListener(null);
                break;
        }

        // These are the three states a user can start or restart. The new listener replaces
        // whatever the recycled view carried before.
        if (item.getState() == UploadState.IDLE || item.getState() == UploadState.STOP || item.getState() == UploadState.FAILED) {
            itemHolder.saveFlagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When the host is unreachable, a toast is shown and nothing is queued.
                    if (!HostReachability.isHostReachable()) {
                        X8ToastUtil.showToast(context, context.getString(R.string.x8_fds_connect_internet), 0);
                    } else {


                        // A null or empty account id counts as not logged in, and the dialog
                        // offers to go and log in.
                        if (HostConstants.getUserDetail().getFimiId() == null || HostConstants.getUserDetail().getFimiId().equals("")) {
                            loginDialog = new DoubleButtonDialog(context,
                                    context.getString(R.string.x8_modify_black_box_login_title), context.getString(R.string.x8_modify_black_box_login_content),
                                    context.getString(R.string.x8_modify_black_box_login_go),
                                    new DoubleButtonDialog.ButtonClickListener() {
                                        @Override
                                        public void onLeftClick() {
                                            loginDialog.dismiss();
                                        }

                                        @Override
                                        public void onRightClick() {
                                            // Stores the ordinal of AppConfig.LoginState.Ideal
                                            // under the user-type preference, then opens the
                                            // splash screen through the router.
                                            SPStoreManager.getInstance().saveInt("sp_person_user_type", AppConfig.LoginState.Ideal.ordinal());
                                            Intent i = (Intent) Router.navigate(context, "activity://app.SplashActivity");
                                            context.startActivity(i);
                                        }
                                    });
                            loginDialog.show();
                        } else {
                            // 添加上传任务
                            item.setSectionPostion(sectionPosition);
                            item.setItemPostion(layoutPosition);
                            UploadManager.getInstance().addTask(item);
                            notifyItemChanged(layoutPosition);
                        }
                    }

                }
            });
        }

    }

    /**
     * Only one section can contain the row, although the loop visits all of them. A header (the
     * first row of an expanded section) gets the section name, and an entry is resolved through
     * getItemIndexInSection.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int currentPosition = 0;
        for (Map.Entry<String, FlightLogGroup> entry : sections.entrySet()) {
            FlightLogGroup section = entry.getValue();
            // 区块标题+区块内item数
            int itemCount = section.getDisplayCount();
            // 位置在当前区块范围内
            if (position >= currentPosition && position <= currentPosition + itemCount - 1) {
                // 查看该区块是否展开
                boolean expanded = section.isExpanded();
                // 区块标题
                if (expanded && position == currentPosition) {
                    bindHeader(holder, section.getName());
                } else {
                    // getItemIndexInSection walks the map again from the start to find the entry
                    // index.
                    bindItem(holder, getItemIndexInSection(position), position, section);
                }
            }
            currentPosition += itemCount;
        }
    }

    /**
     * Queues every idle, stopped or failed entry in every section, then redraws everything. An
     * expanded section shows one header plus its entries. With two expanded sections of 3 and 2
     * entries, the entries sit at rows 1–3 and 5–6.
     */
    public void refreshItems() {
        int currentPosition = 0;
        for (Map.Entry<String, FlightLogGroup> entry : sections.entrySet()) {
            FlightLogGroup group = entry.getValue();
            // Uses the section's entry count rather than its display count, because this loop adds
            // the header row on its own line.
            int count = group.getItemCount();
            if (group.isExpanded()) {
                currentPosition++;
            }
            for (int i = 0; i < count; i++) {
                BlackBoxItem item = group.getEntries().get(i);
                if (item.getState() == UploadState.IDLE || item.getState() == UploadState.STOP || item.getState() == UploadState.FAILED) {
                    // Records the same pair of positions as the click handler. currentPosition
                    // advances for every entry, queued or not, so later rows stay aligned.
                    item.setSectionPostion(i);
                    item.setItemPostion(currentPosition);
                    UploadManager.getInstance().addTask(item);
                }
                currentPosition++;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holder for a section header row; only titleView receives data.
     */
    public class BlackBoxHeaderHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView titleView;

        public BlackBoxHeaderHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rlRootView);
            titleView = (TextView) itemView.findViewById(R.id.tvItme1);
        }
    }

    public class BlackBoxItemHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView nameText;
        public TextView secondText;
        public TextView sizeText;
        /**
         * saveFlagView is the tap target and saveFlagImage shows the state icon. They are private,
         * but the outer adapter can still read them because this is an inner class.
         */
        private View saveFlagView;
        private ImageView saveFlagImage;

        public BlackBoxItemHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rlRootView);
            nameText = (TextView) itemView.findViewById(R.id.tvItme1);
            secondText = (TextView) itemView.findViewById(R.id.tvItme2);
            sizeText = (TextView) itemView.findViewById(R.id.tvItme6);
            saveFlagImage = (ImageView) itemView.findViewById(R.id.img_save_flag);
            saveFlagView = itemView.findViewById(R.id.rlSaveFlag);
        }
    }
}
