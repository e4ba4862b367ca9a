/*
 * Turns a list of saved line records into RecyclerView rows. Every bind reads two pieces of shared
 * view state: the select-mode flag and the set of ticked ids. Row taps, long presses and star taps
 * use the holder's current adapter position, not the position captured at bind time, so a row that
 * has shifted still acts on the right index. A favourite change is written through the DAO session
 * before the listener hears of it. The list given in is kept by reference and changed in place by
 * updateItem and removeItem.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.helper.core.DbCore;

import java.util.HashSet;
import java.util.List;

import app.callbacks.GalbeVanCallback;

/**
 * Rows of the saved waypoint lines. Mode 0 lists every line (history), mode 1 the favourites.
 * A tap reports the line for flight (onPointMoved); the star toggles the favourite flag, which is
 * stored at once: in history, a new favourite is reported with onPointAdded and a cleared one
 * with onPointRemoved(id, 0, 0); in favourites, clearing removes the row and reports
 * onPointRemoved(id, 0, 0). A long press starts select mode for export, where taps tick rows and
 * each change reports the count and ids with onSelectionChanged.
 */
public class GalbeVanAdapter extends RecyclerView.Adapter<GalbeVanAdapter.LineHolder> {
    private final Context context;
    /**
     * May be null, in which case getItemCount reports no rows.
     */
    private List<X8GalbeVanPointInfo> items;
    private final int mode;
    private GalbeVanCallback listener;
    private boolean selectMode;
    /**
     * Ids ticked in select mode. Listeners always receive a new HashSet copy, so they cannot
     * change this set.
     */
    private final HashSet<Long> selectedIds = new HashSet<>();

    public GalbeVanAdapter(Context context, List<X8GalbeVanPointInfo> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    public void setListener(GalbeVanCallback listener) {
        this.listener = listener;
    }

    /**
     * Does not notify the view, so the caller must refresh the rows after replacing the list.
     */
    public void setItems(List<X8GalbeVanPointInfo> items) {
        this.items = items;
    }

    /**
     * Shows the line's current state: an existing row is redrawn, a favourite not listed yet is
     * added at the top (favourites list).
     */
    public void updateItem(X8GalbeVanPointInfo info) {
        for (int i = 0; i < items.size(); i++) {
            // Ids are compared with equals because they are boxed Long values, which == would
            // compare by reference.
            if (items.get(i).getId().equals(info.getId())) {
                items.set(i, info);
                notifyItemChanged(i);
                return;
            }
        }
        // In history mode any unknown line is inserted at the top. In favourites only one whose
        // flag is 1 is inserted, so an unknown line with its flag cleared adds nothing.
        if (mode == 0 || info.getSaveFlag() == 1) {
            items.add(0, info);
            notifyItemInserted(0);
        }
    }

    public void removeItem(X8GalbeVanPointInfo info, int position) {
        // Removes by object and drops the id from the selection, so the exported ids never name a
        // row that is gone. The position only drives the removal animation.
        items.remove(info);
        selectedIds.remove(info.getId());
        notifyItemRemoved(position);
    }

    public void exitSelectMode() {
        selectMode = false;
        selectedIds.clear();
        // Every row must be redrawn, because each one swaps its check box and star visibility.
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @NonNull
    @Override
    public LineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_ai_line_history_item, parent, false);
        return new LineHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final LineHolder holder, int position) {
        final X8GalbeVanPointInfo info = items.get(position);
        holder.nameText.setText(info.getName());
        holder.typeText.setText(lineTypeText(info.getRunByMapOrVedio()));
        holder.favouriteImage.setSelected(info.getSaveFlag() == 1);
        // The check box and the star are shown in turn: select mode shows the box and hides the
        // star.
        holder.selectBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.selectBox.setChecked(selectedIds.contains(info.getId()));
        holder.favouriteImage.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    toggleSelected(info, holder.getAdapterPosition());
                } else if (listener != null) {
                    listener.onPointMoved(info.getId(), info.getType(), info.getRunByMapOrVedio());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!selectMode) {
                    // Entering select mode clears any old ticks and reports a count of 0.
                    // Returning true consumes the long press, so no click follows it.
                    selectMode = true;
                    selectedIds.clear();
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSelectionChanged(0, new HashSet<Long>(selectedIds));
                    }
                }
                return true;
            }
        });
        holder.favouriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavourite(info, holder.getAdapterPosition());
            }
        });
    }

    private void toggleSelected(X8GalbeVanPointInfo info, int position) {
        // remove returns false when the id was absent, so one call either unticks or ticks:
        // ticking ids 4 and 7, then 4 again, leaves {7} with count 1.
        if (!selectedIds.remove(info.getId())) {
            selectedIds.add(info.getId());
        }
        notifyItemChanged(position);
        if (listener != null) {
            listener.onSelectionChanged(selectedIds.size(), new HashSet<Long>(selectedIds));
        }
    }

    private void toggleFavourite(X8GalbeVanPointInfo info, int position) {
        // Any flag other than 1 becomes 1, and 1 becomes 0.
        int saveFlag = info.getSaveFlag() == 1 ? 0 : 1;
        info.setSaveFlag(saveFlag);
        // The new flag is saved before the row is redrawn or removed.
        DbCore.getDaoSession().getX8GalbeVanPointInfoDao().update(info);
        if (mode == 1 && saveFlag == 0) {
            removeItem(info, position);
        } else {
            notifyItemChanged(position);
        }
        if (listener == null) {
            return;
        }
        if (saveFlag == 1) {
            listener.onPointAdded(info);
        } else {
            listener.onPointRemoved(info.getId(), 0, 0);
        }
    }

    private String lineTypeText(int runByMapOrVedio) {
        // A value of 1 gets the video-model label; any other value gets the point-model label.
        if (runByMapOrVedio == 1) {
            return context.getString(R.string.x8_ai_fly_lines_vedio_model);
        }
        return context.getString(R.string.x8_ai_fly_lines_setting_point_model);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class LineHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView typeText;
        final ImageView favouriteImage;
        final CheckBox selectBox;

        LineHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_ai_line_name);
            typeText = (TextView) view.findViewById(R.id.tv_ai_line_type);
            favouriteImage = (ImageView) view.findViewById(R.id.img_ai_line_favourite);
            selectBox = (CheckBox) view.findViewById(R.id.cb_ai_line_select);
        }
    }
}
