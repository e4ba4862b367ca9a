/*
 * Holds a header row's title TextView and sets it to one fixed string at construction, so every
 * header starts with that text until a caller changes titleView.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_head);
        titleView.setText("\u89c6\u9891\u591a\u5c11");
    }

}
