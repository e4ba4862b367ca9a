/*
 * Row holder for a single parameter text that switches between two colour state lists depending on
 * whether the item is enabled, and can mark the text as selected.
 */
package app.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;

public class ParamItemHolder extends RecyclerView.ViewHolder {

    private Context context;

    private TextView textView;

    public ParamItemHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.textView = itemView.findViewById(R.id.params_item);
    }

    /**
     * Both branches build a ColorStateList whose rows are tried in order and the first match wins,
     * so pressed is checked before selected; an enabled row shows the selected colour only when it
     * is selected and not pressed.
     */
    public void bind(String item, boolean enable) {
        textView.setText(item);
        if (enable){
            textView.setEnabled(true);
            int [][] colorArr = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_selected},//选中
                    new int[]{android.R.attr.state_enabled}//默认状态

            };
            int [] colorIntArr = new int []{

                    context.getResources().getColor(R.color.x8_value_unselected),
                    context.getResources().getColor(R.color.x8_value_select),
                    context.getResources().getColor(R.color.x8_value_unselected)
            };
            ColorStateList colorStateList = new ColorStateList(colorArr,colorIntArr);
            textView.setTextColor(colorStateList);
        }else {
            textView.setEnabled(false);
            // The last row uses the negated enabled state, so it matches the disabled view set
            // just above; the pressed and selected rows come first, so a selected item gets the
            // disabled-select colour.
            int [][] colorArr = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_selected},//选中
                    new int[]{-android.R.attr.state_enabled}//默认状态

            };
            int [] colorIntArr = new int []{

                    context.getResources().getColor(R.color.x8_value_disable),
                    context.getResources().getColor(R.color.x8_value_disable_select),
                    context.getResources().getColor(R.color.x8_value_disable)
            };
            ColorStateList colorStateList = new ColorStateList(colorArr,colorIntArr);
            textView.setTextColor(colorStateList);
        }
    }

    /**
     * Selection drives the state_selected row of the colour list set in bind.
     */
    public void setSelectedState(boolean selected) {
        textView.setSelected(selected);
    }

}
