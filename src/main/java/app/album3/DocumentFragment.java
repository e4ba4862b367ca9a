/*
 * Defines a grid tab fed by two view-model lists: getImages goes to the adapter's setDisplayItems
 * and getBursts goes to setMediaList. Both observers are added after super.onViewCreated, when the
 * adapter already exists, and they end with the view's lifecycle.
 */
package app.album3;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.briritor.album.entity.MediaModel;

import java.util.List;

public class DocumentFragment extends AlbumBaseFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.getImages().observe(getViewLifecycleOwner(),new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> medias) {
                adapter.setDisplayItems(medias);
            }
        });

        viewModel.getBursts().observe(getViewLifecycleOwner(),new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> medias) {
                adapter.setMediaList(medias);
            }
        });
    }
}
