package ui.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;

import x8.display.StringBundle;

public class SettingDetailHolder extends RecyclerView.ViewHolder {
    private TextView nameView;
    private TextView valueView;
    private ImageView arrowIcon;

    public SettingDetailHolder(View view) {
        super(view);
        nameView = view.findViewById(R.id.item_name);
        valueView = view.findViewById(R.id.item_value);
        arrowIcon = view.findViewById(R.id.goto_icon);
    }

    /**
     * The unit goes in the name field, and a non-null hint takes priority over the summary. A null
     * bundle keeps the old texts, but the enabled state still follows enabled.
     */
    public void bindDetail(StringBundle bundle,boolean enabled) {
        if(bundle!=null){
            nameView.setText(bundle.getUnit());
            String hint = bundle.getHint();
            if (hint != null) {
                valueView.setText(hint);
            } else {
                valueView.setText(bundle.getSummary());
            }
        }
        nameView.setEnabled(enabled);
        valueView.setEnabled(enabled);
        arrowIcon.setEnabled(enabled);
    }
}
