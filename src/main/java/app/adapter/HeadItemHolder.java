/*
 * Holds the header row's text view, found by id, and writes a fixed string into it when created,
 * so any per-row header text must be set afterwards.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;

public class HeadItemHolder extends RecyclerView.ViewHolder {
    public TextView tvHead;
    public HeadItemHolder(View itemView) {
        super(itemView);
        tvHead = itemView.findViewById(R.id.tv_head);
        tvHead.setText("视频多少");
    }


}
