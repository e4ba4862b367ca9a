/*
 * Fragment listing X8GalbeVanPointInfo items in a RecyclerView. The items are loaded from
 * X8GalbeVanPointInfoHelper with 1 when the device info equals MapType.AMap, else 0, plus true,
 * and the adapter is built with mode 1. The view, list and adapter are created once in
 * onCreateView and reused after that. refreshItem and updateSaveFlag do nothing until the view
 * exists. setListener must come before onCreateView, because that is the only place the listener
 * reaches the adapter.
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

public class TorraTixFragment extends Fragment {

    /**
     * Non-null only after onCreateView, so it doubles as the flag that the list and adapter exist.
     */
    private View rootView;

    private RecyclerView recyclerView;

    private List<X8GalbeVanPointInfo> points;
    private GalbeVanAdapter adapter;

    /**
     * Passed to the adapter only in onCreateView; setListener afterwards does not update the
     * adapter.
     */
    private GalbeVanCallback listener;

    public TorraTixFragment() {

    }
    public void refreshItem(X8GalbeVanPointInfo infoBean) {
        if (rootView == null)
            return;
        adapter.updateItem(infoBean);
    }
    public GalbeVanAdapter getAdapter() {
        return adapter;
    }
    /**
     * Only the first item with a matching id is changed. With isTag 1 its row is redrawn in place.
     * With isTag 0 it is removed through the adapter at its index, for example removeItem(item, 2)
     * for a match at position 2. Other values set the flag but redraw nothing.
     */
    public void updateSaveFlag(long id, int isTag) {
        if (rootView == null)
            return;
        int index = 0;
        X8GalbeVanPointInfo x8GalbeVanPointInfo = null;
        for (int i = 0; i < points.size(); i++) {
            if (id == points.get(i).getId()) {
                points.get(i).setSaveFlag(isTag);
                if (isTag == 1)
                    adapter.notifyItemChanged(i);
                else x8GalbeVanPointInfo = points.get(i);
                index = i;
                break;
            }
        }
        // Also returns when no id matched, so an unknown id changes nothing.
        if (x8GalbeVanPointInfo == null || isTag != 0)
            return;
        adapter.removeItem(x8GalbeVanPointInfo, index);
    }
    /**
     * Call this only after onCreateView; before that, points and adapter are null. Like the first
     * load, it lists the saved lines only.
     */
    public void reloadPoints() {
        // The old list is emptied first, then replaced by a new query result that is handed to the
        // adapter through setItems before a full redraw.
        points.clear();
        boolean isGaoDeMap = DeviceState.getInstance().getDeviceInfo() == MapType.AMap;
        points = X8GalbeVanPointInfoHelper.getIntance().getLastItem(isGaoDeMap ? 1 : 0, true);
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
        // Creating only once keeps the same list and scroll state when the view is requested
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.x8s21_fragment_ai_line_history, container, false);
            recyclerView = rootView.findViewById(R.id.recycleview);
            boolean isGaoDeMap = DeviceState.getInstance().getDeviceInfo() == MapType.AMap;
            points = X8GalbeVanPointInfoHelper.getIntance().getLastItem(isGaoDeMap ? 1 : 0, true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            // The cast expects the RecyclerView default animator, which is a SimpleItemAnimator.
            // Turning off change animations stops rows from flashing on notifyItemChanged.
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);
            adapter = new GalbeVanAdapter(getContext(), points, 1);
            adapter.setListener(listener);
            recyclerView.setAdapter(adapter);
        }

        return rootView;
    }

}
