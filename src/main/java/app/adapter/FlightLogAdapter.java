/*
 * Lists flight log files grouped into sections in a RecyclerView, opens a log's playback screen on
 * tap, and keeps a log's collect state in step with its playback file name. Rows are resolved as
 * in the black box list: the sections are walked in insertion order and their getSize() values are
 * added up. A tap stores the log and its section in selectedLog and currentSection. A later
 * EventBus event with the collect key flips that log's collect state, renames its playback file,
 * re-sorts the section and refreshes the list. The constructor registers the adapter on the
 * default EventBus, so it receives events until unregistered.
 */
package app.adapter;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.RxdFlightPlaybackActivity;
import com.briritor.app.x8p.ui.activity.X8ProFlightPlaybackActivity;
import com.briritor.x8sdk.entity.X8FlightLogFile;

import app.callbacks.RefreshCallback;
import config.AppConfig;
import app.core.AppContextHolder;
import app.base.KeyValue;
import app.flightlog.browser.FlightLogItem;
import app.format.UnitFormatter;
import app.util2.TimeFormatter;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses the same section layout as the black box list. In a selected section the first row is a
 * header (type 0) and the rest are logs (type 1); a section that is not selected has log rows only.
 */
public class FlightLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Map<String, FlightLogItem> sections;
    private Context context;
    private String folder;
    private String tag;
    /**
     * Set by the last row tap; the event handler acts on this log and on currentSection.
     */
    private X8FlightLogFile selectedLog;
    /**
     * Called after every attempt to rename a playback file; may be null.
     */
    private RefreshCallback listener;

    FlightLogItem currentSection;

    public FlightLogAdapter(Context context, RefreshCallback callback) {
        this.context = context;
        this.listener = callback;
        sections = new LinkedHashMap<>();
        // The instance keeps receiving events until unregisterBus or unregisterBusOnPause is
        // called.
        EventBus.getDefault().register(this);
    }

    private void bindLogItem(RecyclerView.ViewHolder baseHolder, int logPositionInSection,
                             int logAdapterPosition, final FlightLogItem section) {
        final X8FlightLogFile log =
                (X8FlightLogFile) section.getLogFiles().get(logPositionInSection);
        FlightLogItemHolder holder = (FlightLogItemHolder) baseHolder;
        holder.dateView.setText(log.getNameShow());
        holder.sizeView.setText(log.getShowLen());

        // Mileage is stored as text and a negative value shows as N/A. Text that is not a number
        // makes parseFloat throw NumberFormatException.
        float fileMileage = Float.parseFloat(log.getFlightMileage());
        if (fileMileage < 0) {
            holder.mileageView.setText("N/A");
        } else {
            holder.mileageView.setText(UnitFormatter.formatDistance(fileMileage, 1));
        }
        holder.timeView.setText(TimeFormatter.getInstance().formatDuration(
                log.getFlightDuration(), false));

        // Only IDLE and SUCCESS change the icon. IDLE removes the background by passing resource
        // 0; other states leave whatever the holder last showed.
        switch (log.getState()) {
            case IDLE:
                holder.flagImage.setBackgroundResource(0);
                break;
            case SUCCESS:
                holder.flagImage.setBackgroundResource(R.drawable.x8_img_playback_syn_end);
                holder.flagImage.clearAnimation();
                holder.flagImage.setOnClickListener(null);
                break;
            default:
                break;
        }

        if (log.isFileLogCollect()) {
            holder.collectIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
            holder.collectIcon.setVisibility(View.INVISIBLE);
        }

        holder.root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Remembered so a later collect event acts on this log and re-sorts this section.
                selectedLog = log;
                currentSection = section;
                Intent intent = new Intent();
                // A column count of 5 picks one playback activity and any other count picks the
                // other. Both receive the playback file's absolute path.
                if (AppContextHolder.columnCount == 5) {
                    intent.setClass(context, RxdFlightPlaybackActivity.class);
                } else {
                    intent.setClass(context, X8ProFlightPlaybackActivity.class);
                }
                intent.putExtra("x8_flightlog_path", log.getPlaybackFile().getAbsolutePath());
                context.startActivity(intent);
            }
        });
    }

    // Renames the playback file by inserting or removing the collect marker in its path
    private void updatePlaybackFile(X8FlightLogFile log, boolean collected) {
        String newName;
        File filePlayback = log.getPlaybackFile();
        String name = filePlayback.getAbsolutePath();

        // Collecting inserts the collect flag into the path; uncollecting removes every occurrence
        // of the flag.
        if (collected) {
            if (name.contains(AppConfig.PLAYBACK_FOLDER)) {
                int index = name.indexOf(AppConfig.PLAYBACK_FOLDER);
                StringBuffer path = new StringBuffer(name);
                path.insert(index, AppConfig.getInstance().collectFlag);
                newName = path.toString();
            } else {
                // When the path lacks the playback folder constant, the flag goes before the
                // character just before "playback". For "/d/playback" that character is the slash,
                // giving "/d" + flag + "/playback".
                int index = name.indexOf("playback");
                StringBuffer path = new StringBuffer(name);
                path.insert(index - 1, AppConfig.getInstance().collectFlag);
                newName = path.toString();
            }
        } else {
            newName = name.replace(AppConfig.getInstance().collectFlag, "");
        }
        File fileNew = new File(newName);
        // The log's file is updated only if the rename succeeds, but the refresh callback runs
        // either way.
        if (filePlayback.renameTo(fileNew)) {
            log.resetPlaybackFile(fileNew);
            log.setPlaybackFile(fileNew, false);
        }
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * Adds or replaces a section without notifying, so callers refresh the list afterwards.
     */
    public void putSection(String folderName, FlightLogItem sectionTitle) {
        sections.put(folderName, sectionTitle);
    }

    public void clearSections() {
        sections.clear();
        notifyDataSetChanged();
    }

    public String getTag() {
        return tag;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ecentBusUI(KeyValue keyValue) {
        if (keyValue == null) {
            return;
        }
        if (keyValue.getKey() == "x8_flightlog_event_key") {
            // A true value stores collect state "0" and false stores "1". The rename then follows
            // what isFileLogCollect() reports for the new state, and the section is re-sorted so
            // the log moves to its new place.
            if ((boolean) keyValue.getValue()) {
                selectedLog.setFileLogCollectState("0");
                updatePlaybackFile(selectedLog, selectedLog.isFileLogCollect());
                sortLogs(currentSection.getLogFiles());
                notifyDataSetChanged();
            } else {
                selectedLog.setFileLogCollectState("1");
                updatePlaybackFile(selectedLog, selectedLog.isFileLogCollect());
                sortLogs(currentSection.getLogFiles());
                notifyDataSetChanged();
            }
        }
    }

    public String getFolder() {
        return folder;
    }

    /**
     * Same mapping as in the black box list: the row minus the rows of earlier sections, minus one
     * for a selected section's header. If a selected section of size 4 comes first, row 3 is log 3
     * - 0 - 1 = 2.
     */
    public int getSectionItemPosition(int position) {
        int itemCount = 0;
        for (Map.Entry<String, FlightLogItem> entry : sections.entrySet()) {
            FlightLogItem sectionTitle = entry.getValue();
            int sectionItemSize = sectionTitle.getSize();
            if (position >= itemCount && position <= itemCount + sectionItemSize - 1) {
                return position - itemCount - (sectionTitle.isSelected() ? 1 : 0);
            }
            itemCount += sectionItemSize;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @Override
    public int getItemCount() {
        // Adds up every section's getSize(), so the header of a selected section counts as a row.
        int itemCount = 0;
        for (Map.Entry<String, FlightLogItem> entry : sections.entrySet()) {
            itemCount += entry.getValue().getSize();
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a row past the end reaches the throw.
        int itemCount = 0;
        for (Map.Entry<String, FlightLogItem> entry : sections.entrySet()) {
            FlightLogItem sectionTitle = entry.getValue();
            int sectionItemSize = sectionTitle.getSize();
            if (position >= itemCount && position <= itemCount + sectionItemSize - 1) {
                // Only the first row of a selected section is a header (type 0).
                return sectionTitle.isSelected() && position == itemCount ? 0 : 1;
            }
            itemCount += sectionItemSize;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    public FlightLogItem getLogSection() {
        return (!sections.isEmpty()) ? sections.get("") : null;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * Sorts the list in place. The collect state difference is turned into 1 or -1 so that lower
     * states come first. Example: a log with state "1" against one with "0" gives ret = 0 - 1 =
     * -1, so the comparator returns 1 and the "1" log sorts after. Logs with equal states are
     * ordered by playback file name, descending, so "b" comes before "a". A state that is not an
     * integer throws NumberFormatException.
     */
    public void sortLogs(List<X8FlightLogFile> logList) {
        Collections.sort(logList, new Comparator<X8FlightLogFile>() {
            @Override
            public int compare(X8FlightLogFile loga, X8FlightLogFile logb) {
                int ret =
                        Integer.parseInt(logb.getFileLogCollectState()) - Integer.parseInt(loga.getFileLogCollectState());
                if (ret == 0) {
                    ret =
                            logb.getPlaybackFile().getName()
                                    .compareTo(loga.getPlaybackFile().getName());
                    return ret;
                }
                if (ret < 0) {
                    return 1;
                }
                return -1;
            }
        });
    }

    /**
     * Both unregister methods do the same thing and undo the registration made in the constructor.
     */
    public void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    public void unregisterBusOnPause() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // As in the black box list, at most one section's range holds the row.
        int itemCount = 0;
        for (Map.Entry<String, FlightLogItem> entry : sections.entrySet()) {
            FlightLogItem section = entry.getValue();
            int sectionItemSize = section.getSize();
            if (position >= itemCount && position <= itemCount + sectionItemSize - 1) {
                // A selected section's first row is its header, which has nothing to bind.
                if (!section.isSelected() || position != itemCount) {
                    bindLogItem(holder, getSectionItemPosition(position), position, section);
                }
            }
            itemCount += sectionItemSize;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType only produces 0 and 1; any other type would leave holder null.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.x8s21_flight_log_header_layout, parent, false);
            holder = new FlightLogHeaderHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.x8s21_flight_log_item_layout, parent, false);
            holder = new FlightLogItemHolder(view);
        }
        return holder;
    }

    /**
     * Header row; nothing is bound to it.
     */
    public class FlightLogHeaderHolder extends RecyclerView.ViewHolder {

        public View root;

        public FlightLogHeaderHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rlRootView);
        }
    }

    /**
     * flagImage shows the sync state and collectIcon the collect state. root is the tap target
     * that opens playback.
     */
    public class FlightLogItemHolder extends RecyclerView.ViewHolder {
        public TextView dateView;
        public TextView sizeView;
        public TextView mileageView;
        public TextView timeView;
        public View root;
        private ImageView flagImage;
        private ImageView collectIcon;

        public FlightLogItemHolder(View itemView) {
            super(itemView);

            this.root = itemView.findViewById(R.id.rlRootView);
            this.collectIcon =
                    (ImageView) itemView.findViewById(R.id.x8_iv_flightlog_collect);
            this.dateView =
                    (TextView) itemView.findViewById(R.id.x8_flightlog_itme_date);
            this.mileageView =
                    (TextView) itemView.findViewById(R.id.x8_flightlog_item_mileage);
            this.sizeView =
                    (TextView) itemView.findViewById(R.id.x8_flightlog_item_size);
            this.timeView =
                    (TextView) itemView.findViewById(R.id.x8_flightlog_item_time);
            this.flagImage = (ImageView) itemView.findViewById(R.id.img_save_flag);
        }
    }

}
