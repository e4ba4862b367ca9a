/*
 * Holds the description text and the select-all button of a header row. At construction it sets
 * the button's width to 54.3 dp when DeviceTypeUtil.isCompact is true and to 70.6 dp otherwise,
 * converting through DensityUtil2.dp2px with this view's context. It then applies the FontUtils
 * font to both views.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;

import app.util2.DensityUtil2;
import app.util2.DeviceTypeUtil;
import app.util2.FontUtils;

public class SelectAllViewHolder extends RecyclerView.ViewHolder {

    public TextView descriptionView;
    public ImageView selectAllButton;

    public SelectAllViewHolder(final View itemView) {
        super(itemView);

        descriptionView = itemView.findViewById(R.id.title_description);
        selectAllButton = itemView.findViewById(R.id.btn_all_select);

        // The cast requires the button's parent in the item layout to be a RelativeLayout; any
        // other parent throws ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectAllButton.getLayoutParams();
        if (DeviceTypeUtil.isCompact()) {
            layoutParams.width = DensityUtil2.dp2px(itemView.getContext(), 54.3f);
        } else {
            layoutParams.width = DensityUtil2.dp2px(itemView.getContext(), 70.6f);
        }
        selectAllButton.setLayoutParams(layoutParams);
        FontUtils.applyFont(itemView.getContext().getAssets(), descriptionView, selectAllButton);
    }
}
