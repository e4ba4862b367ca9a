/*
 * View holder for one settings value row that shows a display name in place of the raw item when
 * one is mapped.
 */
package ui.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;

import java.util.Map;

public class SettingItemHolder extends RecyclerView.ViewHolder{
    private TextView valueView;
    public SettingItemHolder(View itemView) {
        super(itemView);
        valueView = itemView.findViewById(R.id.item_value);
    }

    /**
     * Falls back to the raw item when the map is null or has no non-null entry for it; for
     * example, with names {"1": "On"}, item "1" shows On and item "2" shows 2.
     */
    public void bindValue(String item,Map<String,String> names) {
        if (names != null && names.get(item) != null) {
            valueView.setText(names.get(item));
        } else {
            valueView.setText(item);
        }
    }
    public void setSelectedState(boolean selected){
        valueView.setSelected(selected);
    }
}
