/*
 * Lists GalbeVan point records for the current map type in a RecyclerView and lets a caller reset
 * one record's save flag or reload the whole list. The records come from X8GalbeVanPointInfoHelper
 * through the single-argument query, and the callback set through setListener is passed on to the
 * adapter. Methods that touch items or adapter depend on onCreateView having run first.
 */
package torratix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.briritor.app.x8p.R;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;

import app.adapter.GalbeVanAdapter;
import app.callbacks.GalbeVanCallback;
import app.control.DeviceState;
import app.map.MapType;

import java.util.List;

/**
 * Uses the same layout as TorraTixFragment, but with adapter mode 0. The view is built once
 * and then reused.
 */
public class GalbeVanUnsaveFragment extends Fragment {
    private RecyclerView recyclerView;
    private View rootView;
    private List<X8GalbeVanPointInfo> items;
    private GalbeVanAdapter adapter;
    private GalbeVanCallback listener;

    public GalbeVanAdapter getAdapter() {
        return adapter;
    }

    /**
     * 更改保存标志
     */
    public void clearSaveFlag(long lineId) {
        // Before onCreateView, items and adapter are still null, hence the guard. Only the first
        // record with a matching id is changed and only its row is redrawn; no match changes
        // nothing.
        if (rootView != null) {
            for (int i = 0; i < items.size(); i++) {
                if (lineId == items.get(i).getId()) {
                    items.get(i).setSaveFlag(0);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }
    public void reloadItems() {
        // No rootView guard here, so this requires onCreateView to have run. The old list is
        // emptied in place before the reference is swapped for a fresh query result.
        items.clear();
        // AMap maps to 1 and every other map type to 0.
        int mapType = DeviceState.getInstance().getDeviceInfo() == MapType.AMap ? 1 : 0;
        items = X8GalbeVanPointInfoHelper.getIntance().getLastItem(mapType);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Must be called before the first onCreateView, because the listener is handed to the adapter
     * only when the adapter is built; later calls change only this field.
     */
    public void setListener(GalbeVanCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and the list queried only once; later calls return the cached view
        // without reloading, so reloadItems is the way to refresh.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.x8s21_fragment_ai_line_history, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleview);
            int mapType = DeviceState.getInstance().getDeviceInfo() == MapType.AMap ? 1 : 0;
            items = X8GalbeVanPointInfoHelper.getIntance().getLastItem(mapType);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            adapter = new GalbeVanAdapter(getContext(), items, 0);
            adapter.setListener(listener);
            recyclerView.setAdapter(adapter);
        }
        return rootView;
    }
}
