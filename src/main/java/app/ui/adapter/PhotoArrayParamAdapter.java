/*
 * Shows the string options of one parameter in a RecyclerView, marks the row at selectedIndex as
 * selected, and reports a tap as the parameter key plus the tapped string. Each row's bind
 * receives its own string together with the shared value map. updateData swaps in new options,
 * value map and key, keeping the current ones for any argument passed as null, then sets the
 * selection and redraws every row.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;

import app.list.KeyValueHolder;

import java.util.List;
import java.util.Map;

public class PhotoArrayParamAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> items;
    private OnItemClickListener itemClickListener;
    private Map<String, String> valueMap;
    private String paramKey;

    /**
     * -1 matches no position, so no row is marked until an index is set.
     */
    private int selectedIndex = -1;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public PhotoArrayParamAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public void updateData(List<String> items,Map<String, String> valueMap, String paramKey, int selectedIndex) {
        // A null argument leaves the current value in place, but selectedIndex is always
        // overwritten, so passing -1 clears the mark.
        if (items != null) {
            this.items = items;
        }
        if (valueMap != null) {
            this.valueMap = valueMap;
        }
        if (paramKey != null) {
            this.paramKey = paramKey;
        }
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8d_photo_array_param_list_item, parent, false);
        return new KeyValueHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof KeyValueHolder) {
            KeyValueHolder keyIconHolder = (KeyValueHolder) holder;
            keyIconHolder.bind(items.get(position),valueMap);

            // Set on every bind because a recycled holder keeps the selected state of the row it
            // showed before.
            keyIconHolder.setSelectedState(position == selectedIndex);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reads the position at click time rather than the bound one, since rows
                        // can shift after binding; NO_POSITION means the holder is no longer tied
                        // to an item, and the tap is dropped.
                        int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // paramKey is whatever updateData last supplied, or null if it never
                        // supplied one.
                        itemClickListener.onItemSelected(paramKey, items.get(position));
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemSelected(String paramKey, String item);
    }



}
