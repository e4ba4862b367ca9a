/*
 * Shows the audio clip list in a vertical RecyclerView with one-pixel dividers, driven by an
 * AudioListAdapter that shares the AudioManager2 passed in. Attaching starts the voice session and
 * reloads the list, detaching releases the manager, and setData hands a voice state to the adapter
 * so it can mark which entry is playing.
 */
package com.briritor.app.x8p.ui.megaphone;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ack.AckVoiceState;
import app.audio.AudioListAdapter;
import app.audio.AudioManager2;

import com.briritor.app.x8p.R;

import app.util2.AppLog;

public class AudioLibView extends FrameLayout {

    private AudioListAdapter adapter;
    private AudioManager2 presenter;

    public AudioLibView(Context context, AudioManager2 presenter) {
        super(context);
        this.presenter = presenter;
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.x8s21_layout_audio_lib, this);
        RecyclerView recyclerView = view.findViewById(R.id.audio_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        // ColorDrawable reports no intrinsic height of its own, and DividerItemDecoration sizes
        // each divider from that height, so returning 1 gives a one-pixel line instead of an
        // invisible divider.
        decoration.setDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.black_65)) {
            @Override
            public int getIntrinsicHeight() {
                return 1;
            }
        });
        recyclerView.addItemDecoration(decoration);
        adapter = new AudioListAdapter(context, presenter);
        recyclerView.setAdapter(adapter);
    }

    public void setData(AckVoiceState ackVoiceState) {
        // A status of 1 counts as playing and every other status as not playing.
        adapter.updatePlayState(ackVoiceState.getStreamId(),
                ackVoiceState.getStatus() == 1,
                ackVoiceState.getPlayType());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The voice session is started before the list reload, so the adapter reloads against an
        // open session.
        presenter.startVoiceSession();
        adapter.reloadAudioList();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.release();
        AppLog.info("AudioLibView","onDetachedFromWindow");
    }
}
