/*
 * View holder for one settings value row whose text colour follows its enabled and selected
 * states. bindItem sets the text, the enabled flag and a matching ColorStateList; setSelectedState
 * then changes the selected state, and the colour follows that list.
 */
package ui.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;

public class SettingItemEnabledHolder extends RecyclerView.ViewHolder {
    /**
     * This field hides RecyclerView.ViewHolder.itemView, so inside this class itemView means the
     * params_item TextView, not the row's root view.
     */
    private TextView itemView;
    private Context context;
    public SettingItemEnabledHolder(View view) {
        super(view);
        this.context = view.getContext();
        itemView = view.findViewById(R.id.params_item);
    }

    /**
     * ColorStateList takes the first state set that matches, so the order is a priority: pressed
     * beats selected, which beats the last entry. For an enabled row that is selected but not
     * pressed, the text is x8_value_select; for a disabled one, it is x8_value_disable_select. The
     * last entry matches only because setEnabled is called with the same flag just before.
     */
    public void bindItem(String item,boolean enable){
        itemView.setText(item);
        if(enable) {
            itemView.setEnabled(true);
            int[][] states = new int[][] {
                    new int[] {android.R.attr.state_pressed},
                    new int[] {android.R.attr.state_selected},
                    new int[] {android.R.attr.state_enabled}
            };
            int[] colors = new int[] {
                    context.getResources().getColor(R.color.x8_value_unselected),
                    context.getResources().getColor(R.color.x8_value_select),
                    context.getResources().getColor(R.color.x8_value_unselected)
            };
            ColorStateList csl = new ColorStateList(states, colors);
            itemView.setTextColor(csl);
        }else {
            itemView.setEnabled(false);
            int[][] states = new int[][] {
                    new int[] {android.R.attr.state_pressed},
                    new int[] {android.R.attr.state_selected},
                    new int[] {-android.R.attr.state_enabled}
            };
            int[] colors = new int[] {
                    context.getResources().getColor(R.color.x8_value_disable),
                    context.getResources().getColor(R.color.x8_value_disable_select),
                    context.getResources().getColor(R.color.x8_value_disable)
            };
            ColorStateList csl = new ColorStateList(states, colors);
            itemView.setTextColor(csl);
        }
    }

    /**
     * Takes effect through the colour list last set by bindItem; before any bindItem call, the
     * layout's own text colour applies.
     */
    public void setSelectedState(boolean selected) {
        itemView.setSelected(selected);
    }
}
