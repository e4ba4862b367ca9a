/*
 * Callback interface for list clicks, long clicks, value edits, toggles, refresh and detail
 * actions, each carrying the page, tag or entry it concerns.
 */
package app.list;

import androidx.recyclerview.widget.RecyclerView;

public interface ListEventListener {

    void onItemClick(String pageName, String tag, String type, int index, RecyclerView.ViewHolder holder);
    void onItemLongClick(String pageName, String tag, int index, RecyclerView.ViewHolder holder);
    void onValueChanged(String value, int entry);
    void onToggled(boolean act);
    void onRefresh();
    void onDetailAction(String tag, String value, String type, int what, RecyclerView.ViewHolder holder, int entry);

}
