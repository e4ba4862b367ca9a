/*
 * Shows a list of map titles in a dialog and reports the tapped row to a listener. The constructor
 * stores a list of string resource ids, and onCreate fills a ListView with a MapListAdapter over
 * them. A row click dismisses the dialog, then passes the row id (the title's resource id) to the
 * ItemSelectListener if one is set.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.feimi.common.R;

import java.util.List;

public class ChooseMapDialog extends ImmersiveDialog {
    private ItemSelectListener itemListener;
    /**
     * Each entry is a string resource id shown as one row; getItemId returns it, so listeners
     * receive the resource id rather than the row position.
     */
    private final List<Integer> mapTitleIds;


    public ChooseMapDialog(Context context, List<Integer> mapTitles) {
        super(context,R.style.fimisdk_custom_dialog);
        mapTitleIds = mapTitles;
    }

    /**
     * Position is ignored; id already carries the title's resource id from getItemId.
     */
    private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        notifySelected(id);
    }

    /**
     * The dialog is dismissed before the listener runs; with no listener set the choice is
     * dropped.
     */
    private void notifySelected(long id) {
        this.dismiss();

        if (itemListener != null) {
            itemListener.onItemSelected(id);
        }
    }

    public interface ItemSelectListener {
        void onItemSelected(long id);
    }

    /**
     * The listener is read only at click time, so it may be set before or after show.
     */
    public void setItemListener(ItemSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.x8_dialog_choose_map);

        ListView mapList = findViewById(R.id.listview_maps);
        mapList.setOnItemClickListener(this::handleItemClick);
        mapList.setAdapter(new MapListAdapter(mapTitleIds));
    }

    private static class MapListAdapter extends BaseAdapter {
        private final List<Integer> titles;

        MapListAdapter(List<Integer> titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows, so the list simply shows empty.
            return titles == null ? 0 : titles.size();
        }

        @Override
        public Object getItem(int position) {
            return titles == null ? null : titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The Integer resource id is unboxed and widened to long, so the id handed to the
            // click handler equals the title's resource id.
            return titles.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused; a new row is inflated only when none is offered.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.x8_list_item_map, parent,false);
            }

            TextView titleView = convertView.findViewById(R.id.tv_title);
            // The Integer unboxes to int, so setText treats it as a string resource id rather than
            // as text.
            titleView.setText(titles.get(position));
            return convertView;
        }
    }

}
