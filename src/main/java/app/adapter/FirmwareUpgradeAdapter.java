/*
 * Lists firmware entries in the upgrade dialog, showing each ItemLabel's path and trimmed label in
 * one row and coloring the path by whether the entry is enabled. setVersions swaps in the whole
 * list and rebinds every row. getItemViewType returns the same type for every position, so
 * onCreateViewHolder builds NormalItemHolder rows, and onBindViewHolder fills them.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;

import x8.display.ItemLabel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 固件升级中对话框，中间列表适配器
 */
public class FirmwareUpgradeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Starts as an empty list so getItemCount works before setVersions runs; after that it is the
   * caller's list itself, and it must not be null because getItemCount calls size() on it.
   */
  private List<ItemLabel> versions;
  private Context context;
  private final int itemType = 0;
  // itemType 定义为一个常量 0，所以 getItemViewType 总是返回 0，表示所有项都使用相同的布局。

  public FirmwareUpgradeAdapter() {
    versions = new CopyOnWriteArrayList<>();
  }

  /**
   * 设置要展示的 [版本号]
   *
   * @param list 版本号列表
   */
  public void setVersions(List<ItemLabel> list) {
    // The list is kept by reference, not copied, so changes the caller makes to it later only
    // appear after a notify call.
    versions = list;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return versions.size();
  }

  @Override
  public int getItemViewType(int position) {
    // 始终返回itemType
    return itemType;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof NormalItemHolder) {
      // Only NormalItemHolder rows are filled. The path color is chosen on every bind, blue for
      // enabled entries and white otherwise, so a recycled row never keeps the previous entry's
      // color.
      ItemLabel item = versions.get(position);
      // A null path or label clears the text a recycled holder already shows.
      if (item.getPath() != null) {
        ((NormalItemHolder) holder).versionName.setText(item.getPath());
      } else {
        ((NormalItemHolder) holder).versionName.setText("");
      }
      // The label is trimmed before display, so leading or trailing spaces in the data do not
      // shift the text.
      if (item.getLabel() != null) {
        ((NormalItemHolder) holder).versionCode.setText(item.getLabel().trim());
      } else {
        ((NormalItemHolder) holder).versionCode.setText("");
      }
      ((NormalItemHolder) holder).versionName.setTextColor(context.getResources().getColor(
              item.isEnabled() ? R.color.x8_fc_all_setting_blue : R.color.white_100));
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
    // The context taken from the parent here is used later by onBindViewHolder to resolve colors,
    // which depends on RecyclerView creating a holder before it binds it.
    context = parent.getContext();
    View view;
    if (viewType == itemType) {
      view = LayoutInflater.from(context)
              .inflate(
                      R.layout.x8s21_main_general_fw_upgrade_item_normal,
                      parent, false);
      return new NormalItemHolder(view);
    } else {
      view = LayoutInflater.from(context)
              .inflate(R.layout.x8s21_main_general_fw_upgrade_item_end, parent,
                      false);
      return new StatementItemHolder(view);
    }
  }

  static class NormalItemHolder extends RecyclerView.ViewHolder {
    TextView versionName;
    TextView versionCode;
    TextView updateText;

    NormalItemHolder(View itemView) {
      super(itemView);
      versionName = itemView.findViewById(R.id.tv_version_name);
      versionCode = itemView.findViewById(R.id.tv_version_code);
      updateText = itemView.findViewById(R.id.tv_update);
    }
  }

  static class StatementItemHolder extends RecyclerView.ViewHolder {
    TextView line1;
    TextView line2;
    TextView line3;

    StatementItemHolder(View itemView) {
      super(itemView);
      line1 = itemView.findViewById(R.id.tv_statement_line1);
      line2 = itemView.findViewById(R.id.tv_statement_line2);
      line3 = itemView.findViewById(R.id.tv_statement_line3);
    }
  }
}
