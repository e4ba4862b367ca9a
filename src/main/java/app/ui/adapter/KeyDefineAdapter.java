/*
 * Shows key names as buttons and highlights the one at selectedIndex. Each bind checks the
 * aircraft connection through DroneHub. While disconnected, every button is dimmed to 0.6 alpha
 * and disabled. While connected, all buttons are enabled and only the selected one uses the
 * selected color. Clicking another key moves the selection through setSelectedIndex and then
 * reports the position to KeySelectListener. setKeyNames must come before setSelectedIndex or any
 * click, since both index keyNames.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;

import app.core2.DroneHub;

public class KeyDefineAdapter extends RecyclerView.Adapter<KeyDefineAdapter.KeyViewHolder> {

    /**
     * Defaults to 0, so the first key is highlighted until setSelectedIndex changes it.
     */
    private int selectedIndex;
    private String[] keyNames;
    private int selectedColor;
    private int normalColor;
    private LayoutInflater inflater;
    private KeySelectListener listener;

    private void handleKeyClick(KeyViewHolder holder, View v) {
        int adapterPosition = holder.getAdapterPosition();
        // Compares names ignoring case, so a click on a button whose text matches the selected
        // name does nothing. For example, with names {"A", "a"} and index 0 selected, clicking "a"
        // is ignored.
        if (!keyNames[selectedIndex].equalsIgnoreCase(holder.keyButton.getText().toString())) {
            // The selection is updated and the list refreshed before the listener hears of it, so
            // the listener sees the new highlight already in place.
            setSelectedIndex(adapterPosition);
            listener.onKeySelected(adapterPosition);
        }
    }

    public interface KeySelectListener {
        void onKeySelected(int position);
    }

    @Override
    public void onBindViewHolder(KeyViewHolder holder, int position) {
        holder.keyButton.setText(keyNames[position]);
        // There are three cases. Selected and connected gives the selected color, full alpha and
        // enabled. Disconnected gives dimmed and disabled regardless of selection. Connected but
        // not selected gives the normal color, full alpha and enabled.
        if (position == selectedIndex && DroneHub.getInstance().getAircraft().isConnected()) {
            holder.keyButton.setTextColor(selectedColor);
            holder.keyButton.setAlpha(1.0f);
            holder.keyButton.setEnabled(true);
        } else if (!DroneHub.getInstance().getAircraft().isConnected()) {
            holder.keyButton.setTextColor(normalColor);
            holder.keyButton.setAlpha(0.6f);
            holder.keyButton.setEnabled(false);
        } else {
            holder.keyButton.setTextColor(normalColor);
            holder.keyButton.setAlpha(1.0f);
            holder.keyButton.setEnabled(true);
        }

        // Recycled holders keep any handler set at an earlier position. If such a holder now shows
        // the selected key, the name check in handleKeyClick stops it from re-selecting that key.
        if (listener != null && selectedIndex != position) {
            holder.keyButton.setOnClickListener(v -> handleKeyClick(holder, v));

        }

    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.x8d_main_rc_five_key_define_item, parent, false);
        return new KeyViewHolder(view);
    }

    public KeyDefineAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        // Both colors are resolved once at construction; a later theme or configuration change is
        // not picked up until a new adapter is made.
        this.normalColor = context.getResources().getColor(R.color.white_100);
        this.selectedColor = context.getResources().getColor(R.color.x8_fc_all_setting_blue);
    }

    public void setSelectedIndex(int index) {
        // Accepts only 0..length-1. With 5 names, an index of 5 or -1 leaves the selection
        // unchanged and triggers no refresh.
        if (index >= 0 && index <= keyNames.length - 1) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    public void setKeyNames(String[] keyNames) {
        // Held by reference; a null array makes getItemCount return 0.
        this.keyNames = keyNames;
        notifyDataSetChanged();
    }

    public void setListener(KeySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        String[] strArr = this.keyNames;
        return strArr == null ? 0 : strArr.length;
    }

    static class KeyViewHolder extends RecyclerView.ViewHolder {
        Button keyButton;

        KeyViewHolder(View view) {
            super(view);
            this.keyButton = (Button) view.findViewById(R.id.btn_item);
        }
    }
}
