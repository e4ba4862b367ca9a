/*
 * Defines a grid tab whose adapter takes its display items from getAllMedia and its media list
 * from getPhotos. Observing with getViewLifecycleOwner ties both subscriptions to the view, so a
 * recreated view registers fresh observers rather than adding duplicates to old ones.
 */
package app.album3;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.briritor.album.entity.MediaModel;

import java.util.List;

public class PhotoFragment extends AlbumBaseFragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.getAllMedia().observe(getViewLifecycleOwner(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> medias) {
                adapter.setDisplayItems(medias);
            }
        });

        viewModel.getPhotos().observe(getViewLifecycleOwner(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> medias) {
                adapter.setMediaList(medias);
            }
        });
    }


}
