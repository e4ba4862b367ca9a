/*
 * Shows the saved GalbeVan point records for the current map type, queried with the second
 * argument true, in a RecyclerView with adapter mode 1. updateSaveFlag keeps the list in step with
 * save changes: a record marked saved is redrawn in place, and one marked unsaved is taken out of
 * the adapter. The view and list are built once in onCreateView. reloadItems replaces the list
 * with a fresh query, and both need the view to exist.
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

public class TorraTixFragment extends Fragment {
    private RecyclerView recyclerView;
    private View rootView;
    private List<X8GalbeVanPointInfo> items;
    private GalbeVanAdapter adapter;
    private GalbeVanCallback listener;

    /**
     * Passes the record to the adapter's updateItem, but only once the view exists; before that
     * the call is dropped.
     */
    public void removeItem(X8GalbeVanPointInfo info) {
        if (rootView != null)
            adapter.updateItem(info);
    }

    public GalbeVanAdapter getAdapter() {
        return adapter;
    }

    /**
     * 更改保存标记
     */
    public void updateSaveFlag(long lineId, int saved) {
        // The flag is set on the first record whose id matches. saved 1 redraws that row; saved 0
        // records the row for removal. For example, a match at index 3 with saved 0 leads to
        // adapter.removeItem(record, 3). Any other value sets the flag but neither redraws nor
        // removes.
        X8GalbeVanPointInfo unSaveLine = null;
        int position = 0;
        if (rootView != null) {
            for (int i = 0; i < items.size(); i++) {
                if (lineId == items.get(i).getId()) {
                    items.get(i).setSaveFlag(saved);
                    if (saved == 1) {
                        adapter.notifyItemChanged(i);
                    } else {
                        position = i;
                        unSaveLine = items.get(i);
                    }
                    break;
                }
            }
        }
        // Removal happens after the loop has stopped, so the list is not changed while it is being
        // walked. When there is no match, or the view is missing, unSaveLine stays null and
        // nothing is removed.
        if (unSaveLine != null && saved == 0) {
            adapter.removeItem(unSaveLine, position);
        }
    }

    /**
     * Needs onCreateView to have run; the old list is emptied in place before the fresh query
     * result replaces it.
     */
    public void reloadItems() {
        items.clear();
        int mapType = DeviceState.getInstance().getDeviceInfo() == MapType.AMap ? 1 : 0;
        items = X8GalbeVanPointInfoHelper.getIntance().getLastItem(mapType,true);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * The listener reaches the adapter only if set before the first onCreateView.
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
        // Built once; later calls return the cached view with the list as last loaded or updated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.x8s21_fragment_ai_line_history, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleview);
            int mapType = DeviceState.getInstance().getDeviceInfo() == MapType.AMap ? 1 : 0;
            items = X8GalbeVanPointInfoHelper.getIntance().getLastItem(mapType,true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            adapter = new GalbeVanAdapter(getContext(), items, 1);
            adapter.setListener(listener);
            recyclerView.setAdapter(adapter);

        }
        return rootView;
    }
}
