package app.album3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.briritor.album.entity.MediaModel;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.FileInputStream;

import app.util2.MediaStoreSaver;

class SaveMediaSubscriber implements ObservableOnSubscribe<Boolean> {
    final DetailFragment detailFragment;

    SaveMediaSubscriber(DetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        // The item is chosen from the fragment's state when subscribe runs, not when this subscriber was
        // built.
        MediaModel currentMedia = detailFragment.mediaList.get(detailFragment.currentPosition);
        // Videos are copied as a stream from the local path, while images are decoded to a Bitmap
        // first.
        if (currentMedia.isVideo()) {
            FileInputStream inputStream = new FileInputStream(currentMedia.getFileLocalPath());
            MediaStoreSaver.getInstance().saveVideo(detailFragment.requireContext(), inputStream, currentMedia.getName());
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(currentMedia.getFileLocalPath());
            MediaStoreSaver.getInstance().saveImage(detailFragment.requireContext(), bitmap, currentMedia.getName());
        }
        // true is passed on only after the save call returned. Any exception leaves subscribe before
        // this line.
        emitter.onNext(true);
    }
}
