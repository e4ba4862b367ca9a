/*
 * Row holder that shows a label and a value or hint, and greys out all three of its views
 * together.
 */
package app.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;

import x8.model.TextFields;

public class ItemHolder extends RecyclerView.ViewHolder {

    private TextView nameView;
    private TextView valueView;
    private ImageView arrowView;

    public ItemHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.item_name);
        valueView = itemView.findViewById(R.id.item_value);
        arrowView = itemView.findViewById(R.id.goto_icon);
    }

    /**
     * Prefers the hint over the value, so a non-null hint hides the value; with null fields the
     * texts stay as they were, but the enabled state is still applied to all three views.
     */
    public void bind(TextFields fields, boolean act) {
        if (fields != null) {
            nameView.setText(fields.getLabel());
            String hint = fields.getHint();
            if (hint != null) valueView.setText(hint);
            else valueView.setText(fields.getValue());
        }
        nameView.setEnabled(act);
        valueView.setEnabled(act);
        arrowView.setEnabled(act);
    }

}
