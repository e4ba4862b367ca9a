/*
 * Listens for a broadcast that carries one updated media item and asks the inherited adapter to
 * refresh that item; the presenter passes nulls and false to MediaPresenter.
 */
package com.briritor.app.x8d.ui.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import media.fragment.MediaPresenter;

import com.briritor.album.entity.MediaModel;

public class SdCardFragmentPresenter<T extends MediaModel> extends MediaPresenter {

    protected SdCardFragmentPresenter() {
        super(null, null, null, null, false);
    }

    public class UpdateLocalItemReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any other action delivered to this receiver is ignored.
            if (!action.equals("update_sdcard_item_receive")) return;
            MediaModel updateItem = (MediaModel) intent.getSerializableExtra("update_local_item");
            // An intent without the item extra changes nothing.
            if (updateItem != null) {
                adapter.notifyItem(updateItem);
            }
        }
    }
}
