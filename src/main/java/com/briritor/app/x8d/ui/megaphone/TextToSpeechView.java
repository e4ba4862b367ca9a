/*
 * Turns typed text into a sound file the megaphone can play and hands that file to the audio
 * controller. A click saves the text and asks the speech engine to write speech.wav. When the
 * engine reports done, the callback moves to the UI thread, resample rewrites the file as
 * resample.wav, and the controller gets its path and starts the voice on stream 10. The engine
 * exists only while the view is attached, and speechReady blocks clicks until its init callback
 * reports success. updateStatus, fed from the drone, is the only thing that flips playing, which
 * turns the button into stop.
 */
package com.briritor.app.x8d.ui.megaphone;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.X8TabHost;
import com.briritor.kernel.store.shared.SPStoreManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import app.ack.AckVoiceState;
import app.audio2.AudioManager2;
import app.util2.AppLog;

/**
 * The megaphone's text-to-speech tab. The typed text is kept (preference "text_to_speech"),
 * spoken into speech.wav by the phone's speech engine, turned into the 8000 Hz mono 16-bit
 * samples the megaphone plays (resample.wav) and sent as stream 10, once or in a loop
 * (preference "mega_text_is_recycle"). The drone's voice state for stream 10 drives the button.
 */
public class TextToSpeechView extends FrameLayout {
    private static final String TAG = "TextToSpeechView";
    /** The megaphone stream the spoken text goes out on. */
    static final int STREAM_ID = 10;
    /**
     * 8000 samples per second of one 16-bit channel, so the output holds 16000 bytes per second.
     */
    private static final int OUT_RATE = 8000;

    private final AudioManager2 controller;
    private final EditText textInput;
    private final TextView playButton;
    private final X8TabHost playWayTab;
    private TextToSpeech speech;
    private boolean speechReady;
    private boolean recycleMode;
    private boolean playing;
    /**
     * Null when the external music folder is unavailable, which disables play.
     */
    private String speechPath;
    private String resampledPath;

    public TextToSpeechView(Context context, AudioManager2 controller) {
        super(context);
        this.controller = controller;
        View view = View.inflate(context, R.layout.x8d_layout_text_to_speech, this);
        textInput = view.findViewById(R.id.et_text);
        playButton = view.findViewById(R.id.tv_play_text);
        playWayTab = view.findViewById(R.id.th_play_way);
        // The text saved on the last requested play is restored.
        String text = SPStoreManager.getInstance().getString("text_to_speech");
        if (text != null) {
            textInput.setText(text);
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (dir != null) {
            speechPath = dir.getPath() + File.separator + "speech.wav";
            resampledPath = dir.getPath() + File.separator + "resample.wav";
        }
        recycleMode = SPStoreManager.getInstance().getBoolean("mega_text_is_recycle", false);
        // Tab 0 plays once and any other index loops; the choice is saved as soon as it changes.
        playWayTab.setSelect(recycleMode ? 1 : 0);
        playWayTab.setOnSelectListener((index, title, type) -> {
            recycleMode = index != 0;
            SPStoreManager.getInstance().saveBoolean("mega_text_is_recycle", recycleMode);
        });
        playButton.setOnClickListener(v -> onPlayClicked());
    }

    private void onPlayClicked() {
        if (playing) {
            // While playing, a click pauses stream 10. The button switches back only when the
            // drone's next state arrives through updateStatus.
            controller.pauseSpeaker(STREAM_ID);
            return;
        }
        String text = textInput.getText().toString().trim();
        // Nothing happens for blank text, a missing output folder or an engine that has not
        // finished starting.
        if (TextUtils.isEmpty(text) || speechPath == null || !speechReady) {
            return;
        }
        // The text is remembered only when a synthesis is actually requested.
        SPStoreManager.getInstance().saveString("text_to_speech", text);
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f);
        // Synthesis runs asynchronously and its end is picked up in onDone; the utterance id is
        // the tag.
        speech.synthesizeToFile(text, params, new File(speechPath), TAG);
    }

    /** Runs when the speech engine has written speech.wav. */
    private void onSpeechWritten() {
        if (resample(speechPath, resampledPath)) {
            controller.setFilePath(resampledPath);
            // Mode is 2 when loop is chosen and 1 otherwise. A failed resample sends nothing to
            // the controller.
            controller.initVoice(recycleMode ? 2 : 1, STREAM_ID, 0);
        }
    }

    /**
     * Reads a 16-bit PCM WAV file and writes its first channel at 8000 Hz, picking the nearest
     * source sample for each output sample. False if the file is not 16-bit PCM or cannot be read.
     */
    static boolean resample(String inPath, String outPath) {
        try (RandomAccessFile in = new RandomAccessFile(inPath, "r");
             FileOutputStream out = new FileOutputStream(outPath)) {
            // The canonical 44-byte WAV header is read, with little-endian fields.
            byte[] header = new byte[44];
            in.readFully(header);
            // The channel count sits at bytes 22-23, the sample rate at 24-27 and the bits per
            // sample at 34-35.
            int channels = (header[22] & 0xff) | (header[23] & 0xff) << 8;
            int rate = (header[24] & 0xff) | (header[25] & 0xff) << 8 | (header[26] & 0xff) << 16 | (header[27] & 0xff) << 24;
            int bits = (header[34] & 0xff) | (header[35] & 0xff) << 8;
            if (bits != 16 || channels < 1 || rate <= 0) {
                return false;
            }
            // Everything after the header is read as sample data.
            byte[] data = new byte[(int) (in.length() - 44)];
            in.readFully(data);
            int frameBytes = 2 * channels;
            int frames = data.length / frameBytes;
            // The long math keeps frames times 8000 within range. For example, 22050 frames at
            // 22050 Hz give 8000 output frames.
            int outFrames = (int) ((long) frames * OUT_RATE / rate);
            byte[] result = new byte[outFrames * 2];
            for (int i = 0; i < outFrames; i++) {
                // Floor division picks the source frame. At 22050 Hz, output frame 1 maps to
                // 1*22050/8000 = 2, so its byte offset is 2*frameBytes. Only that frame's first
                // two bytes, the first channel, are copied.
                int src = (int) ((long) i * rate / OUT_RATE) * frameBytes;
                result[2 * i] = data[src];
                result[2 * i + 1] = data[src + 1];
            }
            // Only the raw samples are written; no header goes to the output.
            out.write(result);
            return true;
        } catch (IOException e) {
            AppLog.warn(TAG, "resample failed: " + e);
            return false;
        }
    }

    /** Only stream 10 is this tab's; any other stream frees the play-way choice. */
    public void updateStatus(AckVoiceState state) {
        if (state.getStreamId() != STREAM_ID) {
            playWayTab.setEnabled(true);
            setPlaying(false);
            return;
        }
        // Status 1 counts as playing and any other status as stopped. The play-way tab stays
        // locked while playing.
        boolean isPlaying = state.getStatus() == 1;
        playWayTab.setEnabled(!isPlaying);
        setPlaying(isPlaying);
    }

    private void setPlaying(boolean isPlaying) {
        playing = isPlaying;
        playButton.setText(isPlaying ? R.string.x8d_megaphone_stop : R.string.x8d_megaphone_play);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // speechReady turns true only once the engine reports SUCCESS. A failed init leaves play
        // disabled.
        speech = new TextToSpeech(getContext(), status -> speechReady = status == TextToSpeech.SUCCESS);
        speech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // The engine calls back off the UI thread; post moves the resample and the
                // controller calls onto it.
                post(() -> onSpeechWritten());
            }

            @Override
            public void onError(String utteranceId) {
                // On failure no file is sent and playing stays as it was.
                AppLog.warn(TAG, "speech synthesis failed");
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (speech != null) {
            speech.stop();
            // A later attach builds a new engine, which must finish initialising before play works
            // again.
            speech.shutdown();
            speech = null;
        }
        speechReady = false;
    }
}
