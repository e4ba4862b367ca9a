/*
 * Handles success of the move subscription: any emitted Boolean, whatever its value, shows
 * album_move_success as a long toast. It needs the fragment still attached, since requireContext
 * throws otherwise.
 */
package app.album3;

import android.widget.Toast;

import com.example.album.R;

import io.reactivex.functions.Consumer;

import app.util2.ToastUtils;

class MoveSuccessConsumer implements Consumer<Boolean> {
    final DetailFragment detailFragment;

    MoveSuccessConsumer(DetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    @Override
    public void accept(Boolean aBoolean) throws Exception {
        ToastUtils.show(detailFragment.requireContext(), detailFragment.getString(R.string.album_move_success), Toast.LENGTH_LONG);
    }
}
