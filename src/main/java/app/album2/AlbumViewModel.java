/*
 * Holds album screen state in LiveData. A background scan of local media through
 * LocalMediaDataSource fills one full list and five filtered lists. Public fields carry edit mode,
 * select-all, the current item, a count and groups, which the UI sets and observes. loadMedia is
 * the only path here that fills the lists, so every list LiveData holds null until a load
 * completes. The repository is owned here and reused across loads, so its getters return whatever
 * the latest loadLocalMedia stored.
 */
package app.album2;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.album.LocalMediaDataSource;

import com.briritor.album.entity.MediaGroup;
import com.briritor.album.entity.MediaModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AlbumViewModel extends ViewModel {
    /**
     * Shared by the emitter and the result consumer: the emitter runs the scan, and the consumer
     * then reads the filtered lists the scan stored here.
     */
    private final LocalMediaDataSource repository = new LocalMediaDataSource();

    /**
     * The six list holders are written only by the main-thread consumer in loadMedia, and the
     * getters expose them read-only as LiveData.
     */
    private final MutableLiveData<List<MediaModel>> allMedia = new MutableLiveData<>();
    private final MutableLiveData<List<MediaModel>> images = new MutableLiveData<>();
    private final MutableLiveData<List<MediaModel>> videos = new MutableLiveData<>();
    private final MutableLiveData<List<MediaModel>> panoramas = new MutableLiveData<>();
    private final MutableLiveData<List<MediaModel>> bursts = new MutableLiveData<>();
    private final MutableLiveData<List<MediaModel>> others = new MutableLiveData<>();

    // 可编辑状态
    public final MutableLiveData<Boolean> editable = new MutableLiveData<>();

    // 是否全选
    public final MutableLiveData<Boolean> allSelected = new MutableLiveData<>();

    // 当前媒体
    public final MutableLiveData<MediaModel> currentMedia = new MutableLiveData<>();

    // 选中项集合
    public final Set<MediaModel> selectedItems = new HashSet<>();

    // 数据加载状态
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public final MutableLiveData<Integer> count = new MutableLiveData<>();

    // 分组结果
    public final MutableLiveData<List<MediaGroup>> groups = new MutableLiveData<>();

    // --- 对外暴露 LiveData ---
    public LiveData<List<MediaModel>> getAllMedia() {
        return allMedia;
    }

    public LiveData<List<MediaModel>> getPhotos() {
        return panoramas;
    }

    public LiveData<List<MediaModel>> getVideos() {
        return videos;
    }

    public LiveData<List<MediaModel>> getOthers() {
        return others;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<List<MediaModel>> getImages() {
        return images;
    }

    public LiveData<List<MediaModel>> getBursts() {
        return bursts;
    }

    // --- 加载数据（切换后台线程） ---
    @SuppressLint("CheckResult")
    public void loadMedia(Context context) {
        // Runs the scan on Schedulers.io() and hands the results to the main thread, so the
        // LiveData values are set there.
        Observable.create(new ObservableOnSubscribe<List<MediaModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<MediaModel>> emitter) {
                // This is a blocking scan on the io thread, and getAllItems is read only after it
                // returns, so the emitted list comes from this scan.
                repository.loadLocalMedia(context);
                emitter.onNext(repository.getAllItems());

                // A single onNext followed by onComplete, so the consumer runs once per load and
                // doFinally then clears loading.
                emitter.onComplete();
            }
        }).doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // Runs on the io thread because subscribeOn sits below this operator, and
                        // setValue would throw off the main thread, so postValue is used.
                        loading.postValue(true);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {

                    @Override
                    public void run() throws Exception {
                        // Placed after observeOn, so this runs on the main thread where setValue
                        // is allowed; doFinally fires on completion, error or disposal alike.
                        loading.setValue(false);
                    }
                })
                .subscribe(new Consumer<List<MediaModel>>() {
                    @Override
                    public void accept(List<MediaModel> it) throws Exception {
                        // Each setValue notifies active observers at once, so an observer of
                        // allMedia runs before the lists below are replaced.
                        allMedia.setValue(it);
                        images.setValue(repository.getVideoItems());
                        videos.setValue(repository.getPhotoItems());
                        panoramas.setValue(repository.getSortedItems());
                        bursts.setValue(repository.getVideoFiles());

                        others.setValue(repository.getOtherItems());
                    }
                });
    }


}
