/*
 * View holder for the key header row of the settings list, showing the given key string in its
 * params_key text view; it also looks up the row's back button view.
 */
package ui.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;

public class SettingKeyHolder extends RecyclerView.ViewHolder{
    private TextView keyView ;
    private ImageView backButton;
    public SettingKeyHolder(View itemView) {
        super(itemView);
        keyView = itemView.findViewById(R.id.params_key);
        backButton = itemView.findViewById(R.id.item_back_btn);
    }

    public void bindKey(String key) {
        keyView.setText(key);
    }
}
