/*
 * Fragment listing X8GalbeVanPointInfo items from X8GalbeVanPointInfoHelper.getLastItem, called
 * without the extra boolean argument, with an adapter built in mode 0. The map choice is 1 when
 * the device info equals MapType.AMap, else 0. The view and data are built once in onCreateView
 * and kept. clearSaveFlag resets an item's flag to 0 and redraws its row without removing it.
 * reloadPoints needs onCreateView to have run, since points and adapter are only set there.
 */
package app.galbevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.briritor.app.x8d.R;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;

import app.callbacks.GalbeVanCallback;

import java.util.List;

import app.control.DeviceState;

import app.adapter.GalbeVanAdapter;

import app.map.MapType;

public class TorraTixLiteFragment extends Fragment {

    private View rootView;

    private RecyclerView recyclerView;

    private List<X8GalbeVanPointInfo> points;
    private GalbeVanAdapter adapter;

    /**
     * Handed to the adapter only in onCreateView, so it must be set before then to take effect.
     */
    private GalbeVanCallback listener;

    public TorraTixLiteFragment() {

    }

    public GalbeVanAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns early until the view exists. Only the first item with a matching id is changed, and
     * an unknown id changes nothing.
     */
    public void clearSaveFlag(long id) {
        if (rootView == null)
            return;
        for (int i = 0; i < points.size(); i++) {
            if (id == points.get(i).getId()) {
                points.get(i).setSaveFlag(0);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    public void reloadPoints() {
        // Empties the old list, queries again, then gives the new list to the adapter and redraws
        // every row.
        points.clear();
        boolean isGaoDeMap = DeviceState.getInstance().getDeviceInfo() == MapType.AMap;
        points = X8GalbeVanPointInfoHelper.getIntance().getLastItem(isGaoDeMap ? 1 : 0);
        adapter.setItems(points);
        adapter.notifyDataSetChanged();
    }

    public void setListener(GalbeVanCallback listener) {
        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Creating only once keeps the same list and adapter when the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.x8s21_fragment_ai_line_history, container, false);
            recyclerView = rootView.findViewById(R.id.recycleview);
            boolean isGaoDeMap = DeviceState.getInstance().getDeviceInfo() == MapType.AMap;
            points = X8GalbeVanPointInfoHelper.getIntance().getLastItem(isGaoDeMap ? 1 : 0);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            // Disabling change animations stops the row redrawn by clearSaveFlag from flashing.
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);
            adapter = new GalbeVanAdapter(getContext(), points, 0);
            adapter.setListener(listener);
            recyclerView.setAdapter(adapter);
        }

        return rootView;
    }

}
