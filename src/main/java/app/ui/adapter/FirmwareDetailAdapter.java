/*
 * Fills a plain list view with one row per firmware entry, each showing a 1-based index, the
 * entry's system name and its update text. The list is held by reference, so getCount, getItem and
 * getView read it as it stands at each call. getView inflates a row only when no recycled view is
 * offered, caches its three text views in a tag holder, and then sets all three texts on every
 * call.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.network.entity.UpfirewareDto;

import java.util.List;

import app.util2.FontUtils;

public class FirmwareDetailAdapter extends BaseAdapter {

    List<UpfirewareDto> firmwares;
    Context context;

    public FirmwareDetailAdapter(List<UpfirewareDto> firmwares, Context context) {
        this.firmwares = firmwares;
        this.context = context;
    }

    /**
     * Turns the 0-based position into the row label, e.g. position 0 gives "1." and position 4
     * gives "5.".
     */
    public String formatIndex(int i) {
        return (i + 1) + ".";
    }

    @Override
    public int getCount() {
        return firmwares.size();
    }

    @Override
    public Object getItem(int position) {
        return firmwares.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RowViews holder = null;
        View v;
        if (convertView == null) {
            holder = new RowViews();
            // With a null parent the layout root's own layout parameters are not applied to the
            // inflated row.
            v = LayoutInflater.from(context).inflate(R.layout.x8d_item_update_detail, null);
            holder.flagView = (TextView) v.findViewById(R.id.tv_sysname_flag);
            holder.nameView = (TextView) v.findViewById(R.id.tv_sysname);
            holder.contentView = (TextView) v.findViewById(R.id.tv_sys_content);
            // The font is applied once, when the row is created, and recycled rows keep it, so it
            // is not set again below.
            FontUtils.applyFont(context.getAssets(), holder.contentView );
            v.setTag(holder);
        } else {
            v = convertView;
            // Recycled views come from the branch above and carry a RowViews tag, so this cast
            // holds for rows made by this adapter.
            holder = (RowViews) convertView.getTag();
        }

        holder.flagView.setText(formatIndex(position));
        holder.nameView.setText(firmwares.get(position).getSysName());
        holder.contentView.setText(firmwares.get(position).getUpdateContent());

        return v;
    }

    /**
     * Caches the row's text views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    private class RowViews {
        TextView flagView;
        TextView nameView;
        TextView contentView;
    }
}
