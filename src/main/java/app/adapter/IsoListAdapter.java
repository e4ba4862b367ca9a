/*
 * Shows ISO values as selectable setting rows, highlights the row at selectedPosition, and reports
 * taps to an ItemClickListener together with the group name. Taps are forwarded only while
 * selection mode is on. setSelectionMode, setSelectedPosition and setItems each store their value
 * and rebind every row, so the new state shows at once.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;

import ui.list.ItemClickListener;
import ui.list.SettingItemEnabledHolder;

import java.util.List;

/**
 * ISO列表适配器
 */
public class IsoListAdapter extends RecyclerView.Adapter {

    // 上下文
    private Context context;
    // 列表项数据
    private List<String> items;
    // 组名
    private String groupName;
    // 列表项点击监听器
    private ItemClickListener itemClickListener;
    // 是否处于选择模式
    private boolean selectionMode = false;
    // 当前选中的位置
    private int selectedPosition = 0;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param items 列表项数据
     * @param itemClickListener 列表项点击监听器
     * @param groupName 组名
     */
    public IsoListAdapter(Context context, List<String> items, ItemClickListener itemClickListener, String groupName) {
        this.context = context;
        // The list is kept by reference, not copied. A null list shows no rows because
        // getItemCount then returns 0.
        this.items = items;
        this.groupName = groupName;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_iso_recycler_item, parent, false);
        return new SettingItemEnabledHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SettingItemEnabledHolder) {
            // With an empty list nothing is bound, so a recycled row keeps
            // its previous content and click listener.
            if (items.size() > 0) {
                SettingItemEnabledHolder settingItemHolder = (SettingItemEnabledHolder) holder;
                settingItemHolder.bindItem(items.get(position), selectionMode);
                settingItemHolder.setSelectedState(position == selectedPosition);
                // The listener is replaced on every bind and reads the position at click time, so
                // a row that has moved since it was bound still reports its current item.
                holder.itemView.setOnClickListener(view -> onItemClick(holder, view));
            }
        }
    }

    /**
     * 设置选择模式
     *
     * @param selected 是否处于选择模式
     */
    public void setSelectionMode(boolean selected) {
        this.selectionMode = selected;
        notifyDataSetChanged();
    }

    /**
     * 处理列表项点击事件
     *
     * @param holder 列表项ViewHolder
     * @param view 点击的视图
     */
    private void onItemClick(RecyclerView.ViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while a row is being removed or
        // before layout has caught up, so this check keeps items.get from being called with -1.
        if (selectionMode && position >= 0 && itemClickListener != null) {
            itemClickListener.onItemClick(groupName, items.get(position), position);
        }
    }

    /**
     * 设置选中的位置
     *
     * @param selectedPosition 选中的位置
     */
    public void setSelectedPosition(int selectedPosition) {
        // The field starts at 0, so the first row is highlighted until this is called; an index
        // outside the list highlights no row.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * 设置新的列表项数据
     *
     * @param newItems 新的列表项数据
     */
    public void setItems(List<String> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }
}
