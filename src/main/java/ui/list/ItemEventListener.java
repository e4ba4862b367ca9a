/*
 * Listener for a list item being bound to its holder, and for a category's items changing.
 */
package ui.list;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemEventListener {
    void onItemBound(String category, String item, RecyclerView.ViewHolder holder);

    void onItemsChanged(String category, String... items);
}
