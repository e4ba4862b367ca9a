/*
 * Shows the audio library as a vertical list backed by AudioLibAdapter, with one-pixel dividers in
 * black_65 between rows. Each time it is attached it registers the shared BroadcastController and
 * refreshes the list. It unregisters on detach and passes megaphone status updates to the adapter.
 */
package com.briritor.app.x8s21.ui.megaphone;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.x8sdk.entity.MegaphoneStatus;

public class AudioLibView extends FrameLayout {

    private AudioLibAdapter adapter;
    private BroadcastController callback;

    public AudioLibView(Context context, BroadcastController callback) {
        super(context);
        this.callback = callback;

        initView(context);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.x8s21_layout_audio_lib, this);
        RecyclerView audioRecyclerView = view.findViewById(R.id.audio_recycler_view);
        audioRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        // A plain ColorDrawable reports no intrinsic height, which DividerItemDecoration uses as
        // the divider thickness, so it is overridden to 1 pixel.
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.black_65)) {
            @Override
            public int getIntrinsicHeight() {
                return 1;
            }
        };
        itemDecoration.setDrawable(colorDrawable);
        audioRecyclerView.addItemDecoration(itemDecoration);
        adapter = new AudioLibAdapter(context, callback);
        audioRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach re-registers the controller and reloads the list, matching the unregister in
        // onDetachedFromWindow.
        callback.register();
        adapter.refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        callback.unregister();
        LogUtil.d("AudioLibView", "onDetachedFromWindow");
    }

    public void setAudioStatus(MegaphoneStatus audioStatus) {
        // A status of 1 is passed as the playing flag; any other status counts as not playing.
        adapter.updatePlayState(audioStatus.getType(), audioStatus.getStatus() == 1, audioStatus.getPlayMode());
    }
}
