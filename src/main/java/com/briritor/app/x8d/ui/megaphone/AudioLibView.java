/*
 * Shows a vertical list of audio entries whose adapter shares this view's AudioManager2
 * controller. Attaching to a window calls controller.startSend() and then has the adapter load its
 * files. Detaching releases the controller, so the controller is used only while the view is
 * attached. Play-state acks reach the list through updateStatus.
 */
package com.briritor.app.x8d.ui.megaphone;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;

import app.audio2.AudioListAdapter;
import app.audio2.AudioManager2;

import app.ack.AckVoiceState;

import app.util2.AppLog;

public class AudioLibView extends FrameLayout {

    private AudioListAdapter adapter;
    private AudioManager2 controller;

    public AudioLibView(Context context, AudioManager2 controller) {
        super(context);
        this.controller = controller;
        initRecyclerView(context);
    }

    private void initRecyclerView(Context context) {
        View.inflate(context, R.layout.x8d_layout_audio_lib, this);
        RecyclerView recyclerView = findViewById(R.id.audio_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // add divider
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        int color = ContextCompat.getColor(context, R.color.black_65);
        // ColorDrawable reports no intrinsic height by default, and DividerItemDecoration sizes
        // each divider from that height, so this override makes every divider one pixel tall.
        divider.setDrawable(new ColorDrawable(color) {
            @Override
            public int getIntrinsicHeight() {
                return 1;
            }
        });
        recyclerView.addItemDecoration(divider);
        // add adapter
        adapter = new AudioListAdapter(context, controller);
        recyclerView.setAdapter(adapter);
    }

    public void updateStatus(AckVoiceState state) {
        // A status of 1 is passed as the playing flag and any other status counts as stopped; the
        // stream id and play type are passed on unchanged.
        adapter.updatePlayState(state.getStreamId(), state.getStatus() == 1, state.getPlayType());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        controller.startSend();
        adapter.loadAudioFiles();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        controller.release();
        AppLog.info("AudioLibView", "onDetachedFromWindow");
    }
}
