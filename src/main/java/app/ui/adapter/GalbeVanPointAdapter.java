package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.helper.core.DbCore;

import java.util.HashSet;
import java.util.List;

import app.ui.panel.TrackCallback;

/**
 * The X8D waypoint-line library's list (history when mode is 0, favourites when 1). A tap picks
 * the line (onPointUpdated with id, type and run mode), a long press enters select mode for
 * export (onSelectionChanged with the count and ids), the star stores the favourite flag and
 * reports it (onPointAdded, or onPointRemoved with the id and flag 0).
 */
public class GalbeVanPointAdapter extends RecyclerView.Adapter<GalbeVanPointAdapter.LineHolder> {
    private final Context context;
    private List<X8GalbeVanPointInfo> items;
    private final int mode;
    private TrackCallback listener;
    private boolean selectMode;
    private final HashSet<Long> selectedIds = new HashSet<>();

    public GalbeVanPointAdapter(Context context, List<X8GalbeVanPointInfo> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    public void setListener(TrackCallback listener) {
        this.listener = listener;
    }

    public void setData(List<X8GalbeVanPointInfo> items) {
        this.items = items;
    }

    /**
     * Redraws the line's row; a favourite not listed yet goes to the top (favourites list) or any
     * new line does (history).
     */
    public void updateItem(X8GalbeVanPointInfo info) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(info.getId())) {
                items.set(i, info);
                notifyItemChanged(i);
                return;
            }
        }
        if (mode == 0 || info.getSaveFlag() == 1) {
            items.add(0, info);
            notifyItemInserted(0);
        }
    }

    public void removeItem(X8GalbeVanPointInfo info, int position) {
        items.remove(info);
        selectedIds.remove(info.getId());
        notifyItemRemoved(position);
    }

    public void exitSelectMode() {
        selectMode = false;
        selectedIds.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LineHolder(LayoutInflater.from(context).inflate(R.layout.x8d_ai_line_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final LineHolder holder, int position) {
        final X8GalbeVanPointInfo info = items.get(position);
        holder.nameText.setText(info.getName());
        holder.typeText.setText(lineTypeText(info.getType()));
        holder.favouriteImage.setSelected(info.getSaveFlag() == 1);
        holder.favouriteImage.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        holder.selectBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.selectBox.setChecked(selectedIds.contains(info.getId()));
        holder.itemView.setOnClickListener(v -> {
            if (selectMode) {
                toggleSelected(info, holder.getAdapterPosition());
            } else if (listener != null) {
                listener.onPointUpdated(info.getId(), info.getType(), info.getRunByMapOrVedio());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (!selectMode) {
                selectMode = true;
                selectedIds.clear();
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectionChanged(0, new HashSet<>(selectedIds));
                }
            }
            return true;
        });
        holder.favouriteImage.setOnClickListener(v -> toggleFavourite(info, holder.getAdapterPosition()));
    }

    private void toggleSelected(X8GalbeVanPointInfo info, int position) {
        if (!selectedIds.remove(info.getId())) {
            selectedIds.add(info.getId());
        }
        notifyItemChanged(position);
        if (listener != null) {
            listener.onSelectionChanged(selectedIds.size(), new HashSet<>(selectedIds));
        }
    }

    private void toggleFavourite(X8GalbeVanPointInfo info, int position) {
        int saveFlag = info.getSaveFlag() == 1 ? 0 : 1;
        info.setSaveFlag(saveFlag);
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

    private String lineTypeText(int type) {
        if (type == 1) {
            return context.getString(R.string.x8_ai_fly_lines_vedio_model);
        } else if (type == 3) {
            return context.getString(R.string.x8_ai_fly_lines_setting_curve_model);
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
            nameText = view.findViewById(R.id.tv_ai_line_name);
            typeText = view.findViewById(R.id.tv_ai_line_type);
            favouriteImage = view.findViewById(R.id.img_ai_line_favourite);
            selectBox = view.findViewById(R.id.cb_ai_line_select);
        }
    }
}
