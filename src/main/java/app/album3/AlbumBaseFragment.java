/*
 * Builds the shared grid screen for the album tabs: a four-column media grid whose adapter is
 * wired to the activity-scoped AlbumViewModel, and a detail pager that opens when an item is
 * tapped. The view model is fetched in onCreate, the adapter is made in onCreateView and the
 * observers are added in onViewCreated, so a subclass that calls super.onViewCreated first can use
 * both fields. Selection counts and long presses flow from the adapter into view-model LiveData,
 * while allSelected and currentMedia flow back into the adapter, so tabs and the detail screen
 * share selection and deletion.
 */
package app.album3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.album.ui.MediaAdapter;
import app.album2.AlbumViewModel;
import app.ui.GridDividerDecoration;
import app.util2.AppLog;
import app.util2.DensityUtil2;

import com.example.album.R;
import com.briritor.album.entity.MediaModel;

import java.util.List;

public abstract class AlbumBaseFragment extends Fragment {
    protected MediaAdapter adapter;
    protected AlbumViewModel viewModel;
    protected String tag = "AlbumBaseFragment";

    /**
     * Finds the tapped item by reference identity (==), not equals. If the item is absent, index
     * stays 0 and the detail opens on the first item; the fifth object in the list gives index 4.
     * The detail receives the adapter's list itself and is placed in container_detail through the
     * parent fragment manager.
     */
    private void showDetail(MediaModel media) {
        List<MediaModel> allMedia = adapter.getMediaList();

        int index = 0;
        for (int i = 0; i < allMedia.size(); i++) {
            if(media == allMedia.get(i)) {
                index = i;
                break;
            }
        }
        AppLog.info(tag,"detail position="+index);
        DetailFragment fragment = new DetailFragment();
        fragment.setMediaList(allMedia);
        fragment.setCurrentPosition(index);

        getParentFragmentManager().beginTransaction()
                .replace(R.id.container_detail, fragment)
                .commit();

    }

    /**
     * Only asks the adapter to delete its selected items.
     */
    public void reload() {
        adapter.deleteSelected();

    }

    public void setSelectMode(boolean selectMode) {
        adapter.selectAll(selectMode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so every tab and DetailFragment get the same AlbumViewModel
        // instance and its LiveData fields.
        viewModel = new ViewModelProvider(requireActivity()).get(AlbumViewModel.class);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_fragment_base, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycle_view_media);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.addItemDecoration(new GridDividerDecoration(requireContext(),
                DensityUtil2.dp2px(requireContext(), 2.5f),
                android.R.color.transparent));
        // The adapter is given the view model's selectedItems collection instead of keeping a
        // selection of its own.
        adapter = new MediaAdapter(viewModel.selectedItems);
        recyclerView.setAdapter(adapter);
        adapter.setSelectionListener(new MediaAdapter.SelectionCallback() {
            @Override
            public void onSelectionChanged(int selectedCount, boolean canReload) {
                viewModel.count.setValue(selectedCount);
                viewModel.editable.setValue(canReload);
            }

            @Override
            public void onMediaClick(MediaModel media) {
                showDetail(media);
            }

            @Override
            public void onItemLongPress(int position) {
                // A long press sets allSelected to true, which the observer in onViewCreated turns
                // into adapter.setSelectMode(true) in every grid observing it.
                viewModel.allSelected.setValue(true);
            }
        });



        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.allSelected.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                adapter.setSelectMode(aBoolean);


            }
        });
        viewModel.currentMedia.observe(getViewLifecycleOwner(), new Observer<MediaModel>() {
            @Override
            public void onChanged(MediaModel deletedItem) {
                // currentMedia carries the item the detail screen deleted, and each observing grid
                // removes it from its adapter.
                adapter.removeMedia(deletedItem);
            }
        });
    }
}
