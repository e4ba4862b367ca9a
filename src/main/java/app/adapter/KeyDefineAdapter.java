/*
 * Shows one button per remote-controller key label and keeps one of them selected. Each bind reads
 * the aircraft's connection state: the selected button is highlighted when connected, and all
 * buttons are dimmed to 60% alpha and disabled when not. A tap on another button moves the
 * selection through setSelectedIndex and then passes the new index to the KeySelectionListener.
 * setLabels must run before setSelectedIndex, because the range check reads labels.length.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;

import app.core2.DroneHub;

/**
 * 遥控器按键定义适配器
 *
 */
public class KeyDefineAdapter extends RecyclerView.Adapter<KeyDefineAdapter.KeyButtonHolder> {

    /**
     * Defaults to 0, so the first label is selected until setSelectedIndex is called with another
     * index.
     */
    private int selectedIndex;
    private LayoutInflater inflater;
    private String[] labels;
    private KeySelectionListener listener;
    private int selectedColor;
    private int normalColor;

    public KeyDefineAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.normalColor = context.getResources().getColor(R.color.white_100);
        this.selectedColor = context.getResources().getColor(R.color.x8_fc_all_setting_blue);
    }

    @Override
    public KeyButtonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.x8s21_main_rc_five_key_define_item, parent, false);
        return new KeyButtonHolder(view);
    }

    @Override
    public void onBindViewHolder(KeyButtonHolder holder, int position) {
        holder.button.setText(labels[position]);
        // 选中项且已连接时高亮
        if (position == selectedIndex && DroneHub.getInstance().getAircraft().isConnected()) {
            holder.button.setTextColor(selectedColor);
            holder.button.setAlpha(1.0f);
            holder.button.setEnabled(true);
        } else if (!DroneHub.getInstance().getAircraft().isConnected()){
            // 未连接时置灰并禁用
            holder.button.setTextColor(normalColor);
            holder.button.setAlpha(0.6f);
            holder.button.setEnabled(false);
        }
        else {
            holder.button.setTextColor(normalColor);
            holder.button.setAlpha(1.0f);
            holder.button.setEnabled(true);
        }
        // The selected row gets no new listener, and no row gets one at all unless
        // setSelectionListener was called before binding.
        if (listener != null && selectedIndex != position) {
            holder.button.setOnClickListener(view -> handleClick(holder, view));
        }
    }

    private void handleClick(KeyButtonHolder holder, View view) {
        int position = holder.getAdapterPosition();
        // A recycled button can still carry a listener set for an earlier row, so the label text
        // is compared, ignoring case, with the selected label, and a tap on the selected key does
        // nothing.
        boolean isSelected = labels[selectedIndex].equalsIgnoreCase(holder.button.getText().toString());
        if (isSelected) return;

        setSelectedIndex(position);
        listener.onSelected(position);
    }

    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.length;
    }

    public void setSelectedIndex(int selectedIndex) {
        // An index below 0 or past the last label is ignored and leaves the current selection
        // unchanged.
        if (selectedIndex < 0 || selectedIndex > labels.length - 1) return;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
        notifyDataSetChanged();
    }

    public void setSelectionListener(KeySelectionListener listener) {
        this.listener = listener;
    }

    public interface KeySelectionListener {
        void onSelected(int index);
    }

    static class KeyButtonHolder extends RecyclerView.ViewHolder {
        Button button;

        KeyButtonHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.btn_item);
        }
    }
}
