/*
 * Shows an array of strings as buttons of which exactly one is drawn selected, starting with the
 * first. A tap moves the selection and redraws every row.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;

public class SingleChoiceAdapter extends RecyclerView.Adapter<SingleChoiceAdapter.ButtonHolder> {

    private String[] items;
    private int selectedPosition = 0;

    private LayoutInflater inflater;

    public SingleChoiceAdapter(Context context, String[] items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(final ButtonHolder holder, @SuppressLint("RecyclerView") final int position) {

        holder.button.setText(items[position]);

        if (position == selectedPosition) {
            holder.button.setSelected(true);
        } else {
            holder.button.setSelected(false);
        }

        // The listener keeps its position from bind time. The full refresh after a tap rebinds
        // every row, so each listener gets its current position again. Tapping row 2 sets
        // selectedPosition to 2, and only that button is drawn selected.
        holder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public ButtonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.x8s21_ai_line_point_value_item, parent, false);
        return new ButtonHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // An empty array shows no buttons, even though selectedPosition stays 0.
        return items.length;
    }

    static class ButtonHolder extends RecyclerView.ViewHolder {
        Button button;

        @SuppressLint("CutPasteId")
        ButtonHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.btn_item);
        }
    }
}
