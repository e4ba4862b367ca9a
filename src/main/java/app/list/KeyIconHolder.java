/*
 * Row holder with a key text view and an icon view, both found by id when constructed; setKey
 * writes the given text into the key view.
 */
package app.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;

public class KeyIconHolder extends RecyclerView.ViewHolder {

    private TextView keyView;
    private ImageView iconView;

    public KeyIconHolder(View view) {
        super(view);
        keyView = view.findViewById(R.id.params_key);
        iconView = view.findViewById(R.id.item_back_btn);
    }

    public void setKey(String key) {
        keyView.setText(key);
    }

}
