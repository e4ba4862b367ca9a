/*
 * Defines a grid tab that sends getVideos to setDisplayItems and getOthers to setMediaList on the
 * adapter. The base onViewCreated runs first, so the allSelected and currentMedia observers exist
 * before these list observers are added.
 */
package app.album3;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.briritor.album.entity.MediaModel;

import java.util.List;

public class VideoFragment extends AlbumBaseFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.getVideos().observe(getViewLifecycleOwner(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> medias) {
                adapter.setDisplayItems(medias);
            }
        });

        viewModel.getOthers().observe(getViewLifecycleOwner(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> medias) {
                adapter.setMediaList(medias);
            }
        });
    }
}
