/*
 * Shows a full-screen pager over the list the grid hands in, with a title bar, the file name and
 * play, delete and move actions. setMediaList and setCurrentPosition must be called before the
 * view is created, because onCreateView reads both. A page-change callback keeps currentPosition
 * in step with the visible page, and the play, delete and move actions all act on
 * mediaList.get(currentPosition). Deletion is reported through the shared view model's
 * currentMedia; move runs SaveMediaSubscriber on an IO thread and shows its result as a toast on
 * the main thread.
 */
package app.album3;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import app.album.ui.DetailPagerAdapter;
import app.album2.AlbumViewModel;

import com.example.album.R;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.ui.VideoPlayActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DetailFragment extends Fragment {
    private AlbumViewModel viewModel;
    /**
     * Index of the shown item; package-visible so SaveMediaSubscriber can read it when a move
     * runs.
     */
    int currentPosition;
    private TextView fileNameView;
    private Button playButton;
    /**
     * True while the title bar and bottom menu are hidden; flipped on each tap in the pager.
     */
    private boolean barsHidden;
    /**
     * The list passed to setMediaList, handed as-is to the pager adapter; package-visible so
     * SaveMediaSubscriber can read it.
     */
    List<MediaModel> mediaList;
    private DetailPagerAdapter pagerAdapter;

    /**
     * The play button appears only for videos; for other media GONE hides it so it takes no space.
     */
    private void showMediaInfo(MediaModel media) {
        fileNameView.setText(media.getName());
        if(media.isVideo()) {
            playButton.setVisibility(View.VISIBLE);
        }else {
            playButton.setVisibility(View.GONE);
        }
    }

    private void dismiss() {
        // commit is asynchronous, so removal happens on a later main-thread pass, unlike the
        // commitNow in onDeleteClicked.
        getParentFragmentManager().beginTransaction()
                .remove(this)
                .commit();
    }

    private void onBackClicked(View v) {
        dismiss();
    }

    private void onPlayClicked(View v) {
        resetPlayback();
    }

    private void onDeleteClicked(View v) {
        MediaModel removedItem = mediaList.get(currentPosition);
        // LiveData.setValue delivers to active observers before it returns, so AlbumBaseFragment's
        // adapter.removeMedia has already run by the time the empty check and notifyItemRemoved
        // below execute.
        viewModel.currentMedia.setValue(removedItem);
        // The last file gone: the detail closes at once (its pager has no page left to select).
        if (mediaList.isEmpty()) {
            // commitNow removes the fragment before returning, and the return skips notifying a
            // pager that has no items.
            getParentFragmentManager().beginTransaction().remove(this).commitNow();
            return;
        }
        // Tells the pager that the page at currentPosition is gone, so it redraws without it.
        pagerAdapter.notifyItemRemoved(currentPosition);
    }

    private void onMoveClicked(View v) {

        // The save runs on an IO thread and the toasts on the main thread. SaveMediaSubscriber
        // reads the item to save only when the subscription starts.
        Observable.create(new SaveMediaSubscriber(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MoveSuccessConsumer(this), new MoveFailureConsumer(this));
    }

    private void resetPlayback() {
        // Plays the shown video full screen.
        MediaModel media = mediaList.get(currentPosition);
        Intent intent = new Intent(requireContext(), VideoPlayActivity.class);
        intent.putExtra("videoPlayUrl", media.getFileLocalPath());
        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(AlbumViewModel.class);


    }

    @SuppressLint("CheckResult")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_fragment_detail, container, false);

        view.findViewById(R.id.iv_return).setOnClickListener(v -> onBackClicked(v));

        View titleBar = view.findViewById(R.id.title_bar_layout);
        View bottomMenu = view.findViewById(R.id.bottom_menu_layout);


        fileNameView = view.findViewById(R.id.tv_file_name);
        playButton = view.findViewById(R.id.btn_play_max);
        TextView btnDelete = view.findViewById(R.id.tv_delete);
        TextView btnMove = view.findViewById(R.id.tv_move);

        // init view pager2
        ViewPager2 viewPager2 = view.findViewById(R.id.viewpager_media_detail);
        pagerAdapter = new DetailPagerAdapter(mediaList);
        viewPager2.setAdapter(pagerAdapter);
        pagerAdapter.setTapListener(new DetailPagerAdapter.TapListener() {
            @Override
            public void onTap(int position) {
                // Each tap flips both bars together, so they are always hidden or shown as a pair.
                barsHidden = !barsHidden;
                titleBar.setVisibility(barsHidden ? View.GONE : View.VISIBLE);
                bottomMenu.setVisibility(barsHidden ? View.GONE : View.VISIBLE);

            }
        });
        // Fills the labels with the first item so they are not blank before any page is selected.
        // An empty list is skipped, since get(0) would throw.
        if(!mediaList.isEmpty()) showMediaInfo(mediaList.get(0));

        // Registered before setCurrentItem below, so jumping to a different page also runs
        // onPageSelected and updates currentPosition and the labels.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                MediaModel media = mediaList.get(position);
                currentPosition = position;
                showMediaInfo(media);
            }
        });

        playButton.setOnClickListener(this::onPlayClicked);
        // false jumps without a scroll animation: opened from grid index 4, the pager shows page 4
        // directly instead of swiping through pages 0 to 3.
        viewPager2.setCurrentItem(currentPosition, false);
        btnDelete.setOnClickListener(this::onDeleteClicked);
        btnMove.setOnClickListener(this::onMoveClicked);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created enabled, and on back press it calls dismiss; it ends with the detail's view.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                dismiss();
            }
        });
    }

    /**
     * Stores the index without a bounds check; onCreateView passes it to setCurrentItem.
     */
    public void setCurrentPosition(int position){
        currentPosition = position;
    }

    /**
     * Keeps the given reference; the pager adapter, the delete and play actions and
     * SaveMediaSubscriber all read this same list.
     */
    public void setMediaList(List<MediaModel> mediaList) {
        this.mediaList = mediaList;
    }
}
