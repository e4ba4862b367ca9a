/*
 * Shows each PointItem's index on a button and reports taps to one listener, which changes the
 * items and refreshes the rows. The position is stored in the button's tag so a click handler
 * reads it from the view. In mode 0 a tap reports the position, the previous selectedPosition and
 * whether it is a new pick, then moves selectedPosition; in mode 1 state 2 disables the button and
 * a tap asks to toggle the item's chosen state. Any other mode sets only the text.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;

import java.util.List;

import x8.model.PointItem;

/**
 * The waypoint numbers of the x8d line-point editor as buttons. Mode 0 is a single selection kept
 * in selectedPosition; mode 1 takes each button's enabled and selected state from the item's
 * state (0 free, 1 chosen, 2 not choosable). The adapter changes no item itself: the listener
 * does, then refreshes the row.
 */
public class PointSelectAdapter extends RecyclerView.Adapter<PointSelectAdapter.ItemHolder> {
    private final List<PointItem> items;
    private final LayoutInflater inflater;
    private final int mode;
    private OnItemSelectListener listener;
    private boolean allSelected;
    /**
     * -1 means no position is selected.
     */
    private int selectedPosition = -1;

    public PointSelectAdapter(Context context, List<PointItem> items, int mode) {
        this.items = items;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.x8s21_ai_line_point_value_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.button.setTag(position);
        holder.button.setText(String.valueOf(items.get(position).getIndex()));
        int state = items.get(position).getState();
        if (mode == 0) {
            // The highlight comes from the item state, not selectedPosition, so the listener must
            // update the state and refresh the row for the change to show.
            holder.button.setSelected(state == 1);
            holder.button.setOnClickListener(v -> {
                int pos = (int) v.getTag();
                // With selectedPosition 3, tapping 5 reports (5, 3, true) and stores 5; tapping 5
                // again reports (5, 5, false) and stores -1.
                boolean select = pos != selectedPosition;
                if (listener != null) {
                    // Called before selectedPosition changes, so the listener receives the old
                    // position.
                    listener.onItemSelect(pos, selectedPosition, select);
                }
                selectedPosition = select ? pos : -1;
            });
        } else if (mode == 1) {
            holder.button.setEnabled(state != 2);
            holder.button.setSelected(state == 1);
            if (state != 2) {
                holder.button.setOnClickListener(v -> {
                    if (listener != null) {
                        // The state is taken at bind time, so the row must be rebound after the
                        // listener changes it for the next tap to report the opposite value.
                        listener.onItemSelect((int) v.getTag(), selectedPosition, state != 1);
                    }
                });
            } else {
                // Cleared because a recycled holder can still carry the handler from an enabled
                // item.
                holder.button.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /** Whether the editor's select-all state is on; the editor keeps it with the item states. */
    public boolean isAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    /**
     * Lets the editor restore the selection after it resets the items; the value is not checked
     * against the list size.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public interface OnItemSelectListener {
        void onItemSelect(int position, int oldPosition, boolean checked);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final Button button;

        ItemHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.btn_item);
        }
    }
}
