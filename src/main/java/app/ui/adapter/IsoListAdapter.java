/*
 * Shows a list of strings as ParamItemHolder rows, passing selectionMode to each bind and marking
 * the row at selectedPosition. While selectionMode is true, a click reports currentPath, the
 * clicked string and its position to the ParamChangeListener. The constructor and setItems copy
 * into the final items list, so later edits to a caller's list do not show. Every setter ends with
 * notifyDataSetChanged, which rebinds all rows.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;

import java.util.ArrayList;
import java.util.List;

import app.list.ParamChangeListener;
import app.list.ParamItemHolder;

public class IsoListAdapter extends RecyclerView.Adapter {
    private final List<String> items = new ArrayList();
    private Context context;
    private String currentPath;
    private boolean selectionMode = false;
    private ParamChangeListener listener;
    /**
     * Starts at 0, so the first row shows as selected until setSelectedPosition is called. There
     * is no range check: a value outside 0..size-1 simply marks no row.
     */
    private int selectedPosition = 0;

    public IsoListAdapter(Context context, List<String> items, ParamChangeListener listener, String currentPath) {
        this.context = context;
        this.items.addAll(items);
        this.currentPath = currentPath;
        this.listener = listener;
    }

    private void handleItemClick(RecyclerView.ViewHolder holder, View v) {
        // getAdapterPosition returns -1 for a holder that is being removed or is not yet laid out.
        // The >= 0 test drops a click in that state instead of indexing the list with -1.
        int adapterPosition = holder.getAdapterPosition();
        if (selectionMode && adapterPosition >= 0) {
            ParamChangeListener paramChangeListener = listener;
            if (paramChangeListener != null) {
                paramChangeListener.onParamChanged(currentPath, (String)items.get(adapterPosition), adapterPosition);
            }
        }
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setItems(List<String> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        List<String> list = items;
        // items is final and set at construction, so the null branch yields 0 only in theory.
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows bind only when the list is non-empty. Otherwise the holder keeps whatever it
        // showed before.
        if (holder instanceof ParamItemHolder && !items.isEmpty()) {
            ParamItemHolder itemHolder = (ParamItemHolder) holder;
            itemHolder.bind((String)items.get(position), selectionMode);
            itemHolder.setSelectedState(position == selectedPosition);
            // The click handler asks the holder for its position at click time rather than
            // capturing the bind-time position, so it stays correct after rows move without a
            // rebind.
            holder.itemView.setOnClickListener(v -> handleItemClick(holder, v));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type uses the same layout and holder.
        View root = LayoutInflater.from(context).inflate(R.layout.x8d_iso_recycler_item, parent, false);
        return new ParamItemHolder(root);
    }
}
