package com.briritor.album.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briritor.album.entity.MediaModel;

/**
 * Receives "deleteItemAction" (extra "deleteItem": the MediaModel deleted in a detail screen) and
 * hands the item to the album grid's presenter, which drops it from its list.
 */
public class DeleteItemReceiver extends BroadcastReceiver {
    private OnItemDeleted presenter;

    public interface OnItemDeleted {
        void onItemDeleted(MediaModel media);
    }

    public void setPresenter(OnItemDeleted presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object item = intent.getSerializableExtra("deleteItem");
        if (presenter != null && item instanceof MediaModel) {
            presenter.onItemDeleted((MediaModel) item);
        }
    }
}
