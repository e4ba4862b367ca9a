/*
 * Shows numbered point buttons and reports taps to a listener. In mode 0 the adapter tracks one
 * selected index itself, and a tap toggles it. In mode 1 each item's state sets its look (0
 * normal, 1 selected, 2 disabled), and a tap asks the listener to flip that item. The adapter
 * never changes item states, so callers update the items and refresh the list to show a new
 * selection.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;
import x8.model.PointItem;

import java.util.List;

public class ListSelectAdapter extends RecyclerView.Adapter<ListSelectAdapter.ItemHolder> {

    private List<PointItem> items;
    private OnItemSelectListener listener;
    private LayoutInflater inflater;
    //0 普通模式
    //1 多选模式
    private int mode;
    private boolean selectable;
    /**
     * -1 means nothing is selected. Mode 0 taps update this index; in mode 1 only setSelectedIndex
     * changes it.
     */
    private int selectedIndex = -1;

    public ListSelectAdapter(Context context, List<PointItem> items, int mode) {
        this.items = items;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
    }

    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {

        // Click handlers are attached during binding only if a listener is already set, so
        // setListener must be called before rows are bound.
        if (mode == 0) {
            bindPlainItem(holder, position);
            setToggleClick(holder);
        } else if (mode == 1) {
            bindEnabledItem(holder, position);
        }

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.x8s21_ai_line_point_value_item, parent, false);
        return new ItemHolder(view);
    }

    public void bindEnabledItem(ItemHolder holder, int position) {
        // The position is stored as a tag and read back on click, so the handler reports the
        // position from the last bind.
        holder.root.setTag(position);
        holder.button.setText(items.get(position).getIndex() + "");
        int status = items.get(position).getState();
        if (status == 0) {
            holder.button.setEnabled(true);
            holder.button.setSelected(false);
        } else if (status == 1) {
            holder.button.setEnabled(true);
            holder.button.setSelected(true);
        } else if (status == 2) {
            holder.button.setEnabled(false);
            holder.button.setSelected(false);
        }
        // Disabled items (state 2) get no new click handler.
        if (status != 2) {
            setItemClick(holder, status);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindPlainItem(ItemHolder holder, int position) {
        holder.root.setTag(position);
        holder.button.setText(items.get(position).getIndex() + "");
        int status = items.get(position).getState();
        // States other than 0 and 1 leave the button's selected look as it was.
        if (status == 0) {
            holder.button.setSelected(false);
        } else if (status == 1) {
            holder.button.setSelected(true);
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setItemClick(ItemHolder holder, final int status) {
        if (listener == null) return;

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // Tapping a selected item (state 1) asks for deselection, and any other state asks
                // for selection. selectedIndex is passed as it stands.
                boolean isSelect = (status != 1);
                listener.onItemSelected(position, selectedIndex, isSelect);
            }
        });
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setToggleClick(ItemHolder holder) {
        if (listener == null) return;

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // Tapping the selected position deselects it (the index goes back to -1); any
                // other tap selects the tapped position. The listener sees the old index as
                // lastSelectedIndex. With index 2, tapping 2 reports (2, 2, false), while tapping
                // 5 reports (5, 2, true) and stores 5.
                boolean isSelect = position != selectedIndex;
                listener.onItemSelected(position, selectedIndex, isSelect);
                if (isSelect) {
                    selectedIndex = position;
                } else {
                    selectedIndex = -1;
                }

            }
        });
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position, int lastSelectedIndex, boolean selected);
    }

    protected static class ItemHolder extends RecyclerView.ViewHolder {
        Button button;
        View root;

        public ItemHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.btn_item);
            root = itemView.findViewById(R.id.btn_item);
        }
    }
}
