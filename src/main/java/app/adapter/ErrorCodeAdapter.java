/*
 * Shows alert messages in a RecyclerView, one text row per AlertItem, with a red warning icon for
 * serious items and a yellow one for all others. The adapter owns its list: setErrors replaces the
 * contents and triggers a full rebind, and hasErrors reports whether anything is held. The
 * RecyclerView calls onCreateViewHolder and onBindViewHolder to draw rows from that list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;

import app.state.SeverityLevel;
import x8.display.AlertItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 错误码适配器，负责管理和显示错误信息
 *
 */
public class ErrorCodeAdapter extends RecyclerView.Adapter<ErrorCodeAdapter.ErrorTextHolder> {
    /**
     * Created in the constructor and afterwards only cleared and refilled, so it is never null and
     * is never shared with callers.
     */
    private List<AlertItem> errors;
    private Context context;
    /**
     * 构造函数，初始化适配器
     *
     * @param context 上下文环境，用于访问应用资源和系统服务
     */

    public ErrorCodeAdapter(Context context) {
        this.context = context;
        errors = new ArrayList<>();
    }

    /**
     * 检查是否存在错误信息
     *
     * @return 如果存在错误信息则返回true，否则返回false
     */
    public boolean hasErrors() {
        return errors.size() != 0;
    }

    /**
     * 绑定数据到视图
     *
     * @param holder ErrorTextHolder实例，用于持有视图引用
     * @param position 数据在列表中的位置
     */
    @Override
    public void onBindViewHolder(ErrorTextHolder holder, int position) {
        AlertItem item = errors.get(position);
        if (item.getLevel() == SeverityLevel.serious) {
            // Both branches set the icon on every bind, so a recycled row never keeps the previous
            // item's color; only SeverityLevel.serious gets red.
            holder.messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.x8_ic_warn_red, 0, 0, 0);
        } else {
            holder.messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.x8_ic_warn_yellow, 0, 0, 0);
        }
        holder.messageText.setText(item.getMessage());
    }

    /**
     * 创建视图持有者，用于持有和复用视图
     *
     * @param parent 父视图，通常为RecyclerView
     * @param viewType 视图类型，用于区分不同类型的视图
     * @return ErrorTextHolder实例，包含创建的视图
     */
    @Override
    public ErrorTextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.x8s21_list_item_error_code, parent, false);
        return new ErrorTextHolder(view);
    }

    /**
     * 设置错误信息列表
     *
     * @param alertItems 错误信息列表
     */
    public void setErrors(List<AlertItem> alertItems) {
        // Clearing first means a null argument empties the list instead of keeping old alerts. The
        // items are copied into this adapter's own list, so later changes to the caller's list
        // only show after the next setErrors.
        errors.clear();
        if (alertItems != null) {
            errors.addAll(alertItems);
        }
        notifyDataSetChanged();
    }

    /**
     * 获取列表项数量
     *
     * @return 错误信息列表的大小
     */
    @Override
    public int getItemCount() {
        return errors == null ? 0 : errors.size();
    }

    /**
     * 错误信息文本持有者，负责展示错误信息
     */
    static class ErrorTextHolder extends RecyclerView.ViewHolder {
        TextView messageText;

        /**
         * 构造函数，初始化文本持有者
         *
         * @param itemView 错误信息对应的视图
         */
        ErrorTextHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.tv_error_text);
        }
    }
}
