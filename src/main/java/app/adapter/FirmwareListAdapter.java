/*
 * Fills a ListView-style list with firmware update entries, each showing a 1-based number, the
 * system name and the update text. Row views are reused through a holder stored in the view's tag,
 * so view lookups and font setup run only when a row is first inflated.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.network.entity.UpfirewareDto;

import java.util.List;

import app.util2.FontUtils;

public class FirmwareListAdapter extends BaseAdapter {
    List<UpfirewareDto> firmwares;
    Context context;
    /**
     * Numbers are 1-based because position + 1 is summed before the dot is appended, so position 0
     * gives "1." and position 9 gives "10.".
     */
    public String formatIndex(int position){
        return position + 1 + ".";
    }
    public FirmwareListAdapter(List<UpfirewareDto> firmwares, Context context) {
        this.firmwares = firmwares;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The constructor's list must not be null. It is stored as given and read on each call, so
        // changes to it show on the next redraw.
        return firmwares.size();
    }

    @Override
    public Object getItem(int position) {
        return firmwares.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UpdateViewHolder holder;
        if (convertView == null) {
            holder = new UpdateViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.x8s21_item_update_detail, null);
            holder.flagView = (TextView) convertView.findViewById(R.id.tv_sysname_flag);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_sysname);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_sys_content);
            // The content font is applied once per newly inflated row and kept when the view is
            // reused.
            FontUtils.applyFont(context.getAssets(),holder.contentView);
            convertView.setTag(holder);
        } else {
            holder = (UpdateViewHolder) convertView.getTag();
        }
        holder.flagView.setText(formatIndex(position));
        holder.nameView.setText(firmwares.get(position).getSysName());
        holder.contentView.setText(firmwares.get(position).getUpdateContent());
        return convertView;
    }

    private class UpdateViewHolder {
        TextView flagView;
        TextView nameView;
        TextView contentView;
    }
}
