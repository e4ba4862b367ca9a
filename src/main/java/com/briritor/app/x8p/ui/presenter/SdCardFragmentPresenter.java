/*
 * Presenter for SD card media whose inner receiver pushes an updated item into the inherited
 * adapter when a matching broadcast arrives.
 */
package com.briritor.app.x8p.ui.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briritor.album.entity.MediaModel;

import app.x8media.album.MediaPresenter;

public class SdCardFragmentPresenter<T extends MediaModel> extends MediaPresenter {

    protected SdCardFragmentPresenter() {
        super(null, null,  null, null, false);
    }

    public class UpdateLocalItemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the update_sdcard_item_receive action is handled; other actions are ignored.
            if (intent.getAction().equals("update_sdcard_item_receive")) {
                MediaModel updateLocalItem = (MediaModel) intent.getSerializableExtra("update_local_item");
                // A missing update_local_item extra leaves the adapter unchanged.
                if (updateLocalItem != null) {
                    adapter.updateItem(updateLocalItem);
                }
            }
        }
    }
}
