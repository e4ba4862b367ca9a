/*
 * Hosts the album screen: a tabbed ViewPager of media pages plus a selection mode switched on from
 * the title bar. Clicks write to AlbumViewModel's LiveData fields, and the observers turn those
 * values back into view visibility and text, so UI state flows from click to ViewModel to observer
 * to views. allSelected switches between the normal title bar and the selection title with its
 * bottom menu, while count and editable update the selected-count text and the select-all icon.
 * Media loading starts once from onCreate, after the views and observers exist.
 */
package com.briritor.album.ui;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.album.ui.AlbumPagerAdapter;
import app.album.ui3.AlbumActivityBinding;
import app.album2.AlbumViewModel;
import com.example.album.R;
import com.briritor.kernel.base.BaseActivity;

public class AlbumActivity extends BaseActivity {
    private AlbumViewModel viewModel;
    private AlbumActivityBinding binding;

    private void observeViewModel() {
        // GONE rather than INVISIBLE, so the spinner takes no layout space while hidden.
        viewModel.getLoading().observe(this, isLoading -> {
            binding.loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        });
        viewModel.getAllMedia().observe(this, it -> {
            // An empty list shows the no-media hint and any non-empty list hides it.
            if (it.isEmpty()) {
                binding.tvMediaEmpty.setVisibility(View.VISIBLE);
            } else {
                binding.tvMediaEmpty.setVisibility(View.GONE);
            }
        });
        viewModel.allSelected.observe(this, visible -> {
            if (visible) {
                // Entering selection mode swaps the title bars and stops the pager from scrolling,
                // so selecting happens on one page; INVISIBLE keeps the hidden title's space so
                // the layout does not shift.
                binding.titleSelectLayout.setVisibility(View.VISIBLE);
                binding.titleBarLayout.setVisibility(View.INVISIBLE);
                binding.viewpagerMedia.setScrollable(false);
                binding.bottomMenuLayout.setVisibility(View.VISIBLE);
            } else {
                binding.titleSelectLayout.setVisibility(View.INVISIBLE);
                binding.titleBarLayout.setVisibility(View.VISIBLE);
                binding.bottomMenuLayout.setVisibility(View.GONE);
                binding.viewpagerMedia.setScrollable(true);
                // Leaving selection mode empties selectedItems, so picks from one selection
                // session do not carry into the next.
                viewModel.selectedItems.clear();
            }
        });
        viewModel.count.observe(this, count -> {
            // count is passed as the format argument of the album_select_item_num string.
            String selectNum = getString(R.string.album_select_item_num, count);
            binding.tvSelectNum.setText(selectNum);
        });

        viewModel.editable.observe(this, it -> {
            binding.ivSelectAll.setSelected(it);
        });
    }

    private void setupPager() {
        AlbumPagerAdapter adapter = new AlbumPagerAdapter(this, getSupportFragmentManager());
        binding.viewpagerMedia.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one alive, so moving between nearby
        // tabs does not recreate their fragments.
        binding.viewpagerMedia.setOffscreenPageLimit(4);
        binding.viewpagerMedia.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int page) {
                // The adapter is told each newly selected page, so it tracks which page is
                // current.
                adapter.setCurrentPosition(page);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Links the tabs to the pager: tab titles come from the adapter and tapping a tab moves
        // the pager.
        binding.tabLayoutCategory.setupWithViewPager(binding.viewpagerMedia);

        binding.ivReturn.setOnClickListener(this::onBackClick);
        binding.ivMediaSelect.setOnClickListener(this::onSelectAllClick);
        binding.btnCancel.setOnClickListener(this::onCancelSelectClick);
        binding.ivSelectAll.setOnClickListener(it-> {
            onToggleSelectClick(adapter, it);
        });
        binding.tvDelete.setOnClickListener(it -> {
            onDeleteClick(adapter, it);
        });
        binding.tvCollect.setOnClickListener(AlbumActivity::onNoopClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSelectAllClick(View view) {
        viewModel.allSelected.setValue(true);
    }

    private void onCancelSelectClick(View view) {
        // The icon is reset here, then the allSelected observer restores the title bar and clears
        // selectedItems.
        binding.ivSelectAll.setSelected(false);
        viewModel.allSelected.setValue(false);
    }

    private void onToggleSelectClick(AlbumPagerAdapter adapter, View v) {
        // The new state is the inverse of the icon's current flag; for example, an unselected icon
        // becomes selected and the adapter receives select mode true.
        boolean isSelected = !v.isSelected();
        binding.ivSelectAll.setSelected(isSelected);
        adapter.setCurrentSelectMode(isSelected);
    }

    private void onDeleteClick(AlbumPagerAdapter adapter, View view) {
        // Releases the adapter's fragments, then empties selectedItems; allSelected is not
        // changed, so selection mode stays on.
        adapter.releaseFragments();
        viewModel.selectedItems.clear();
    }

    private static void onNoopClick(View view) {

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the binding must exist before setupPager and the observers, and the
        // observers are registered before loadMedia starts.
        viewModel = new ViewModelProvider(this).get(AlbumViewModel.class);
        binding = AlbumActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        setupPager();
        observeViewModel();

        viewModel.loadMedia(this);
    }
}
