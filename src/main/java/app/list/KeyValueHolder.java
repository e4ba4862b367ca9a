/*
 * Row holder that shows the value mapped to a key, falling back to the key itself.
 */
package app.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;

import java.util.Map;

public class KeyValueHolder extends RecyclerView.ViewHolder {

    private TextView valueView;

    public KeyValueHolder(View itemView) {
        super(itemView);
        valueView = itemView.findViewById(R.id.item_value);
    }

    /**
     * Shows the key when the map is null or maps the key to null: key "a" with {a=1} shows "1",
     * with {} shows "a".
     */
    public void bind(String key, Map<String, String> kvs) {
        if (kvs != null && kvs.get(key) != null) {
            valueView.setText(kvs.get(key));
        } else {
            valueView.setText(key);
        }
    }

    public void setSelectedState(boolean selected) {
        valueView.setSelected(selected);
    }

}
