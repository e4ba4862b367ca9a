package app.album.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * PlaceholderViewHolder
 * 占位ViewHolder，本身不需要内容绑定
 */
public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    /**
     * Passes no item view; protected, so only subclasses can create it.
     */
    protected PlaceholderViewHolder() {
        super(null);
    }
}
