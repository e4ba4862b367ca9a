package ui.list;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Callbacks from the settings list. Click callbacks pass the clicked ViewHolder, and all of them
 * except onDetailClick also pass its position.
 */
public interface SettingsActionListener {
    void onItemClick(String itemName, String key, String value, int orientation,
                     RecyclerView.ViewHolder currentHolder, int position);

    void onDetailClick(String itemName, String key, String displayName, int orientation,
                       RecyclerView.ViewHolder currentHolder);

    void onToggle(boolean forceFullRefresh);

    void onValueClick(String value, String key, int position,
                      RecyclerView.ViewHolder currentHolder);

    void onRefresh();

    void onAction(String value, int position);
}
