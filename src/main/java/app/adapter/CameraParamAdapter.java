/*
 * Shows a list of first-level camera parameters, one row per StringBundle, each inflated from the
 * same row layout and bound through SettingDetailHolder. The selectable flag and the item list can
 * be replaced at any time, and each change redraws the whole list. A click on an ordinary row
 * passes its title, summary and holder to the registered ItemEventListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;

import ui.list.ItemEventListener;
import ui.list.SettingDetailHolder;

import x8.display.StringBundle;

import java.util.List;

/**
 * 一级参数适配器
 */

public class CameraParamAdapter extends RecyclerView.Adapter  {

    private Context context;
    private List<StringBundle> items;
    /**
     * False until setSelectable is called, and passed to every bind of an ordinary row.
     */
    private boolean selectable;
    private ItemEventListener clickListener;

    public CameraParamAdapter(Context context, List<StringBundle> items) {
        this.selectable = false;
        this.context = context;
        this.items = items;
    }

    public void setSelectable(boolean isSelectable) {
        this.selectable = isSelectable;
        this.notifyDataSetChanged();
    }

    public void setClickListener(ItemEventListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A null list keeps the current items but still redraws them.
     */
    public void setItems(List<StringBundle> items) {
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero rows when the constructor was given a null list.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StringBundle item = items.get(position);
        if (holder instanceof SettingDetailHolder) {
            StringBundle itemData = items.get(position);
            // Rows titled "camera_style" or "system_type" always bind as not selectable and get no
            // click handler (a recycled row's handler is dropped). All other rows follow the selectable flag.
            holder.itemView.setOnClickListener(null);
            if (itemData.getTitle().equals("camera_style")) {
                ((SettingDetailHolder) holder).bindDetail(itemData, false);
            }else if(itemData.getTitle().equals("system_type")){
                ((SettingDetailHolder) holder).bindDetail(itemData, false);
            } else {
                ((SettingDetailHolder) holder).bindDetail(itemData, selectable);
                // The handler reads clickListener at click time, so a listener set after binding
                // still receives clicks.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onItemBound(item.getTitle(), item.getSummary(), holder);
                        }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_photo_param_list_item, parent, false);
        return new SettingDetailHolder(view);
    }

}
