/*
 * Handles errors from DetailFragment's move subscription: it ignores the Throwable and shows
 * album_move_failed as a long toast. requireContext throws if the fragment is detached when the
 * error arrives.
 */
package app.album3;

import android.widget.Toast;

import com.example.album.R;

import io.reactivex.functions.Consumer;

import app.util2.ToastUtils;

class MoveFailureConsumer implements Consumer<Throwable> {
    final DetailFragment detailFragment;

    MoveFailureConsumer(DetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        ToastUtils.show(detailFragment.requireContext(), detailFragment.getString(R.string.album_move_failed), Toast.LENGTH_LONG);
    }
}
