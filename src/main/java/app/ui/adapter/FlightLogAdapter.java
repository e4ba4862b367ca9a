/*
 * Lists flight-log files in grouped, collapsible sections and opens a playback screen when an
 * entry is tapped. Every row lookup walks the same insertion-ordered group map. A tap stores the
 * entry as selectedLog and launches playback. A later EventBus KeyValue with the flight-log key
 * sets that log's collect state, then renames its file to add or remove the collect prefix. It
 * then re-sorts the log's group and redraws the list. The constructor registers the adapter with
 * EventBus, so its owner must call unregisterEventBus or releaseEventBus when the adapter is no
 * longer used.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.RxdFlightPlaybackActivity;
import com.briritor.app.x8d.ui.activity.X8DFlightPlaybackActivity;
import com.briritor.x8sdk.entity.X8FlightLogFile;

import app.core.AppContextHolder;
import app.format.UnitFormatter;
import app.base.KeyValue;
import app.logs.FlightLogList;
import app.storage.StorageConfig;
import app.ui.panel.ClosableCallback;
import app.util2.TimeFormatter;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Same flattened layout as the black-box list: each group takes getDisplayCount() rows, with its
 * header first when expanded; a collapsed group has entry rows only. Type 0 is a header and 1 is
 * an entry.
 */
public class FlightLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Closed after every rename attempt. When this is null, renameLogFile does not update the
     * in-memory path.
     */
    private ClosableCallback listener;
    private Map<String, FlightLogList> groups;
    /**
     * flightLogKey and playbackPath are only stored and returned by this class; nothing here reads
     * them.
     */
    private String flightLogKey;
    /**
     * Set by an entry tap; the event handler acts on this log.
     */
    private X8FlightLogFile selectedLog;
    /**
     * Set on every entry bind, so it holds the group of the most recently bound row. The event
     * handler sorts the group that holds the selected log.
     */
    FlightLogList selectedGroup;
    private String playbackPath;

    public FlightLogAdapter(Context context, ClosableCallback aListener) {
        this.context = context;
        listener = aListener;
        groups = new LinkedHashMap<>();
        // Registering here lets the @Subscribe handler receive events from the moment the adapter
        // exists.
        EventBus.getDefault().register(this);
    }

    public void addGroup(String key, FlightLogList group) {
        // Like the black-box adapter, this does not notify the view; a key already present keeps
        // its place in the order.
        groups.put(key, group);
    }

    public void clearGroups() {
        groups.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A row past the total display count throws, as in getItemIndexInGroup.
        int currentPosition = 0;
        for (Map.Entry<String, FlightLogList> entry : groups.entrySet()) {
            FlightLogList section = entry.getValue();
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

    /**
     * Turns a flat row into a logFiles index. Example: an expanded group starting at row 4, row 6
     * gives 6 - 4 - 1 = 1. For a collapsed group at row 4, the same row gives 2.
     */
    public int getItemIndexInGroup(int position) {
        int currentPosition = 0;

        for (Map.Entry<String, FlightLogList> entry : groups.entrySet()) {
            FlightLogList group = entry.getValue();
            // 区块标题+区块内item数
            int itemCount = group.getDisplayCount();
            // 位置在当前区块范围内
            if (position >= currentPosition && position <= currentPosition + itemCount - 1) {
                // 查看该区块是否展开
                boolean expanded = group.isExpanded();
                return position - currentPosition - (expanded ? 1 : 0);
            }
            currentPosition += itemCount;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Header rows get a holder with no bound data, since onBindViewHolder skips them.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.x8d_flight_log_header_layout, parent, false);
            holder = new FlightLogHeaderHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.x8d_flight_log_item_layout, parent, false);
            holder = new FlightLogItemHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        int totalCount = 0;
        for (Map.Entry<String, FlightLogList> entry : groups.entrySet()) {
            FlightLogList group = entry.getValue();
            // 区块标题+区块内item数
            int itemCount = group.getDisplayCount();
            totalCount += itemCount;
        }
        return totalCount;
    }

    private void bindItem(final RecyclerView.ViewHolder holder, final int sectionPosition, final int layoutPosition,
                          FlightLogList section) {

        final X8FlightLogFile item = section.getLogFiles().get(sectionPosition);
        this.selectedGroup = section;

        FlightLogItemHolder listHolder = (FlightLogItemHolder) holder;
        listHolder.dateText.setText(item.getNameShow());
        listHolder.sizeText.setText(item.getShowLen());
        // The mileage arrives as a string. A value that does not parse makes Float.parseFloat
        // throw NumberFormatException, and a negative value shows "N/A".
        float mileage = Float.parseFloat(item.getFlightMileage());
        if (mileage < 0) {
            listHolder.mileageText.setText("N/A");
        } else {
            listHolder.mileageText.setText(UnitFormatter.formatDistance(mileage, 1));
        }

        listHolder.durationText
                .setText(TimeFormatter.getInstance().formatDuration(item.getFlightDuration(), false));

        // Only IDLE and SUCCESS change the icon. Any other state leaves the recycled view's
        // previous background unchanged.
        switch (item.getState()) {
            case IDLE://空
                listHolder.saveFlagImage.setBackgroundResource(0);
                break;
            case SUCCESS://成功
                listHolder.saveFlagImage.setBackgroundResource(R.drawable.x8_img_playback_syn_end);
                listHolder.saveFlagImage.clearAnimation();
                listHolder.saveFlagImage.setOnClickListener(null);
                break;
        }

        // 是否收藏
        if (item.isFileLogCollect()) {
            listHolder.collectIcon.setVisibility(View.VISIBLE);
        } else {
            listHolder.collectIcon.setVisibility(View.INVISIBLE);
        }

        listHolder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Storing the tapped log here is the only way the later event knows which file to
                // rename.
                selectedLog = item;
                Intent intent = new Intent();
                // A columnCount of 5 selects RxdFlightPlaybackActivity, and any other value
                // selects X8DFlightPlaybackActivity. Both receive the file path under the same
                // extra key.
                if (AppContextHolder.columnCount == 5) {
                    intent.setClass(context, RxdFlightPlaybackActivity.class);
                } else {
                    intent.setClass(context, X8DFlightPlaybackActivity.class);
                }
                intent.putExtra("x8_flightlog_path", item.getPlaybackFile().getAbsolutePath());
                context.startActivity(intent);
            }
        });
    }

    /**
     * To favourite a log, inserts collectPrefix before the first LOG_NAME_PREFIX in the path.
     * Without that prefix, it inserts one character before the first "playback". Example:
     * "/a/b_playback" has "playback" at index 5, so the insert goes at 4, giving "/a/b" + prefix +
     * "_playback". The fallback therefore needs "playback" at index 1 or later. To unfavourite,
     * every occurrence of collectPrefix is removed.
     */
    private void renameLogFile(X8FlightLogFile item, boolean isCollect) {
        File file = item.getPlaybackFile();
        String oldPath = file.getAbsolutePath();
        String newPath = "";
        // 收藏
        if (isCollect) {
            if (oldPath.contains(StorageConfig.LOG_NAME_PREFIX)) {
                int index = oldPath.indexOf(StorageConfig.LOG_NAME_PREFIX);
                StringBuffer buffer = new StringBuffer(oldPath);
                buffer.insert(index, StorageConfig.getInstance().collectPrefix);
                newPath = buffer.toString();

            } else {
                int index = oldPath.indexOf("playback");
                StringBuffer buffer = new StringBuffer(oldPath);
                buffer.insert(index - 1, StorageConfig.getInstance().collectPrefix);
                newPath = buffer.toString();
            }
        } else {
            newPath = oldPath.replace(StorageConfig.getInstance().collectPrefix, "");
        }

        File toFile = new File(newPath);
        // File.renameTo reports failure by returning false, not by throwing.
        boolean renamed = file.renameTo(toFile);

        // Without a listener, the file is renamed on disk but the item keeps its old path. A failed
        // rename keeps the old path too.
        if (listener != null) {
            if (renamed) {
                item.resetPlaybackFile(toFile);
                item.setPlaybackFile(toFile, false);
            }
            listener.onClose();
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int currentPosition = 0;
        for (Map.Entry<String, FlightLogList> entry : groups.entrySet()) {
            FlightLogList group = entry.getValue();
            // 区块标题+区块内item数
            int itemCount = group.getDisplayCount();
            // 位置在当前区块范围内
            if (position >= currentPosition && position <= currentPosition + itemCount - 1) {
                // 查看该区块是否展开
                boolean expanded = group.isExpanded();
                // 区块标题不绑定数据
                if (!expanded || position != currentPosition) {
                    bindItem(holder, getItemIndexInGroup(position), position, group);
                }
            }
            currentPosition += itemCount;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ecentBusUI(KeyValue keyValue) {
        if (keyValue == null) {
            return;
        }
        if (keyValue.getKey() == "x8_flightlog_event_key") {
            // Looks up the group by membership, so the list re-sorted is the one that holds the
            // tapped log, not just the group bound last.
            selectedGroup = groupOf(selectedLog);
            // A true value stores collect state "0" and a false value stores "1". The rename reads
            // isFileLogCollect() after that change, so the prefix follows the new state. The sort
            // then moves the log to its new place.
            if ((Boolean) keyValue.getValue()) {
                selectedLog.setFileLogCollectState("0");
                renameLogFile(selectedLog, selectedLog.isFileLogCollect());
                sortFlightLogs(selectedGroup.getLogFiles());
                notifyDataSetChanged();
            } else {
                selectedLog.setFileLogCollectState("1");
                renameLogFile(selectedLog, selectedLog.isFileLogCollect());
                sortFlightLogs(selectedGroup.getLogFiles());
                notifyDataSetChanged();
            }
        }
    }

    /**
     * List.contains matches by equals. When no group holds the log, the current selectedGroup is
     * returned unchanged.
     */
    private FlightLogList groupOf(X8FlightLogFile log) {
        for (FlightLogList group : groups.values()) {
            if (group.getLogFiles().contains(log)) {
                return group;
            }
        }
        return selectedGroup;
    }

    /**
     * Both this and releaseEventBus perform the same unregister; after either one, the handler
     * receives no more events.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    public void releaseEventBus() {
        EventBus.getDefault().unregister(this);
    }

    public class FlightLogHeaderHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public FlightLogHeaderHolder(View item) {
            super(item);
            rootView = item.findViewById(R.id.rlRootView);
        }
    }

    public class FlightLogItemHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView sizeText;
        public TextView dateText;
        public TextView mileageText;
        public TextView durationText;
        private ImageView saveFlagImage;
        private ImageView collectIcon;

        public FlightLogItemHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rlRootView);
            collectIcon = (ImageView) itemView.findViewById(R.id.x8_iv_flightlog_collect);
            dateText = (TextView) itemView.findViewById(R.id.x8_flightlog_itme_date);
            mileageText = (TextView) itemView.findViewById(R.id.x8_flightlog_item_mileage);
            sizeText = (TextView) itemView.findViewById(R.id.x8_flightlog_item_size);
            durationText = (TextView) itemView.findViewById(R.id.x8_flightlog_item_time);
            saveFlagImage = (ImageView) itemView.findViewById(R.id.img_save_flag);

        }
    }

    public void setFlightLogKey(String flightLogKey) {
        this.flightLogKey = flightLogKey;
    }

    public String getFlightLogKey() {
        return flightLogKey;
    }

    public void setPlaybackPath(String path) {
        this.playbackPath = path;
    }

    public String getPlaybackPath() {
        return playbackPath;
    }

    /**
     * Returns null when there are no groups. Otherwise it returns the group stored under the key
     * shown, which is also null if no group has that key.
     */
    public FlightLogList getDefaultGroup() {
        if (!groups.isEmpty()) {
            return groups.get("");
        }
        return null;
    }

    /**
     * Sorts the given list in place. Lower collect-state numbers come first, and within equal
     * states names sort in descending order. Every state must parse as an int, or Integer.parseInt
     * throws.
     */
    public void sortFlightLogs(List<X8FlightLogFile> logFiles) {
        Collections.sort(logFiles, new Comparator<X8FlightLogFile>() {
            @Override
            public int compare(X8FlightLogFile o1, X8FlightLogFile o2) {
                int lhs = Integer.parseInt(o1.getFileLogCollectState());
                int rhs = Integer.parseInt(o2.getFileLogCollectState());
                // Example: o1 state "1", o2 state "0" gives 0 - 1 = -1, so the comparator returns
                // 1 and o1 sorts after o2. Only the sign of the difference is passed on.
                int outcome = rhs - lhs;
                if (outcome != 0) {
                    return outcome < 0 ? 1 : -1;
                }
                //名称倒序
                return ((o2.getPlaybackFile()).getName()).compareTo((o1.getPlaybackFile()).getName());
            }
        });
    }

}
