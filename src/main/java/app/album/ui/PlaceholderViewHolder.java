package app.album.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * PlaceholderViewHolder
 * 占位ViewHolder，本身不需要内容绑定
 */
public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    /**
     * Passes the subclass's item view on; protected, so only subclasses can create it.
     */
    protected PlaceholderViewHolder(View itemView) {
        super(itemView);
    }
}
