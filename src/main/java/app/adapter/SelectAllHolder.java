/*
 * Holds the select-all bar's description text and button. When the holder is created, it sizes the
 * button's width for the device layout and applies the app font to both views.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;

import app.util2.DensityUtil2;
import app.util2.DeviceTypeUtil;
import app.util2.FontUtils;

/**
 * 全选栏 ViewHolder
 */
public class SelectAllHolder extends RecyclerView.ViewHolder {

    public TextView descriptionText; // 文本描述
    public ImageView selectAllButton; // 控制按钮

    /**
     * 构造函数
     * @param itemView RecyclerView的item视图
     */
    public SelectAllHolder(View itemView) {
        super(itemView);
        descriptionText = itemView.findViewById(R.id.title_description);
        selectAllButton = itemView.findViewById(R.id.btn_all_select);
        // 调整按钮宽度
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) selectAllButton.getLayoutParams();
        // 根据不同的设备类型调整按钮宽度
        if (DeviceTypeUtil.isCompactLayout()) {
            // 针对不同的设备类型设置不同的尺寸
            lp.width = DensityUtil2.dip2px(itemView.getContext(), 54.3f);
        } else {
            // 针对不同的设备类型设置不同的尺寸
            lp.width = DensityUtil2.dip2px(itemView.getContext(), 70.6f);
        }
        // The cast requires the button's parent in the layout to be a RelativeLayout. The width
        // becomes 54.3 dp on compact layouts and 70.6 dp otherwise, converted to pixels for this
        // context's density.
        selectAllButton.setLayoutParams(lp);
        //设置字体
        FontUtils.applyFont(itemView.getContext().getAssets(), descriptionText, selectAllButton);
    }
}
