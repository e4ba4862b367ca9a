package ui.list;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Callbacks from the settings list. Click callbacks pass the clicked ViewHolder and its position;
 * onDetailClick also passes the detail index to open.
 */
public interface SettingsActionListener {
    void onItemClick(String itemName, String key, String value, int position,
                     RecyclerView.ViewHolder currentHolder);

    void onDetailClick(String itemName, String key, String value, int position,
                       RecyclerView.ViewHolder currentHolder, int detailIndex);

    void onToggle(boolean forceFullRefresh);

    void onValueClick(String value, String key, int position,
                      RecyclerView.ViewHolder currentHolder);

    void onRefresh();

    void onAction(String value, int position);
}
