/*
 * Callback interface for list item actions, either multi-value or single keyed text.
 */
package app.list;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemActionListener {

    void onMultiAction(String pageName, String... data);

    void onItemAction(String key, String text, RecyclerView.ViewHolder holder);

}
