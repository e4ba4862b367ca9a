/*
 * Lists camera parameter fields in a RecyclerView and forwards taps on editable rows to an
 * ItemActionListener as key, value and holder. Rows keyed "camera_style" or "system_type" are
 * bound with false and get no click handler. Every other row is bound with the adapter-wide
 * selected flag, which setSelected changes for all rows at once by redrawing the whole list.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;

import app.list.ItemActionListener;
import app.list.ItemHolder;

import x8.model.TextFields;

import java.util.List;

public class PhotoParamAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<TextFields> items;
    private ItemActionListener listener;
    private boolean selected = false;

    public void setSelected(boolean selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }


    public PhotoParamAdapter(Context context, List<TextFields> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<TextFields> items) {
        // A null list is ignored, yet the list still redraws.
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8d_photo_param_list_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextFields item = items.get(position);
        if (holder instanceof ItemHolder) {

            ItemHolder itemHolder = (ItemHolder) holder;
            TextFields field = items.get(position);

            // Clears any handler left from the row this recycled holder showed before, so a
            // read-only row never keeps an old one.
            holder.itemView.setOnClickListener(null);
            // getKey must not return null here, since equals is called on it.
            if (field.getKey().equals("camera_style")) {
                itemHolder.bind(field, false);
            } else if (field.getKey().equals("system_type")) {
                itemHolder.bind(field, false);
            } else {
                itemHolder.bind(field, selected);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Uses the item captured at bind time, so the key and value sent are
                            // those of the row as it was bound.
                            listener.onItemAction(item.getKey(), item.getValue(), holder);
                        }
                    }
                });
            }
        }
    }

}
