/*
 * Lists the parameter names of one group as setting rows, binds each one with a shared map of
 * parameter values, and highlights the row at selectedIndex. updateData swaps in new names,
 * values, group key and selection together and then rebinds. A tap reports the group key and the
 * tapped name to the ParamItemListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;

import ui.list.SettingItemHolder;

import java.util.List;
import java.util.Map;

// 参数列表适配器
public class ParamListAdapter extends RecyclerView.Adapter {

    // 项目点击监听器
    private ParamItemListener listener;
    // 选中项的索引
    private int selectedIndex = -1;
    // 参数名到参数值的映射表
    private Map<String, String> paramValues;
    // 当前参数组的键
    private String groupKey;
    // 上下文
    private Context context;
    // 项目列表
    private List<String> items;

    // 构造方法
    public ParamListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    // 设置项目点击监听器
    public void setItemListener(ParamItemListener listener) {
        this.listener = listener;
    }

    // 设置选中项的索引
    public void setSelectedIndex(int index) {
        // Pass -1, the starting value, to highlight no row; an index outside the list also
        // highlights nothing.
        selectedIndex = index;
        notifyDataSetChanged(); // 通知数据已更改，刷新界面
    }

    // 更新数据
    public void updateData(List<String> newItems, Map<String, String> newParamValues,
                           String newGroupKey, int newSelectedIndex) {
        // A null argument keeps the previous items, values or key, but the selected index is
        // always replaced, so callers must pass the index they want even when nothing else
        // changes.
        if (newItems != null) items = newItems;
        if (newParamValues != null) paramValues = newParamValues;
        if (newGroupKey != null) groupKey = newGroupKey;
        selectedIndex = newSelectedIndex;
        notifyDataSetChanged(); // 通知数据已更改，刷新界面
    }

    // 创建 ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_photo_array_param_list_item,
                parent, false);
        return new SettingItemHolder(view); // 使用自定义的SettingItemHolder
    }

    // 绑定数据到 ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SettingItemHolder) {
            SettingItemHolder settingItemHolder = (SettingItemHolder) holder;
            // paramValues stays null until updateData supplies a map, so rows bound before that
            // receive null.
            settingItemHolder.bindValue(items.get(position), paramValues); // 绑定值
            settingItemHolder.setSelectedState(position == selectedIndex); // 设置选中状态
            // 设置点击事件监听器
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position is read at click time rather than captured at bind, so a
                        // row that has moved still reports its current name; NO_POSITION means the
                        // row is being removed.
                        int pos = holder.getAdapterPosition(); // 获取当前项的位置
                        if (pos == RecyclerView.NO_POSITION) return;
                        listener.onItemSelected(groupKey, items.get(pos)); // 触发选中事件
                    }
                }
            });
        }
    }

    // 获取项目数量
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    // 定义项目选中监听器 (外部接口)
    public interface ParamItemListener {
        // 选中项目时触发的方法
        void onItemSelected(String groupKey, String item);
    }

}
