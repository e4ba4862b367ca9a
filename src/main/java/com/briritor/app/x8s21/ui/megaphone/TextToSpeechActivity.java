/*
 * Lets the user edit up to 100 characters, hear them through the platform TextToSpeech engine, and
 * on confirm synthesize them to speech.wav in the app's external music directory. Synthesis is
 * asynchronous: the utterance listener's onDone reads the WAV's sample rate into sampleRate, then
 * saveSpeech resamples the file to 8000 Hz into resample.wav on an io thread while a loading
 * dialog shows. On success the activity finishes and posts the text and count label over EventBus
 * under "x8s21_text_to_speech_save_success". Preview playback uses the fixed utterance id
 * "123456789", which onDone skips, so only the confirm button leads to resampling.
 */
package com.briritor.app.x8s21.ui.megaphone;

import android.content.Context;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.media.PcmConverter;
import com.briritor.widget.X8ToastUtil;

import app.base.KeyValue;
import app.ui.LoadingDialog;
import app.util2.AppLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class TextToSpeechActivity extends BaseActivity implements  TextToSpeech.OnInitListener{

    private TextToSpeech textToSpeech;

    /**
     * Passed to setSpeechRate and setPitch as 1.0f, which is the engine's normal rate and pitch.
     */
    private int speechRate = 1; //合成语音的语速
    private int pitch = 1;     //发音人的音调
    /**
     * Stays null when getExternalFilesDir returns null, and the same holds for resampledFilePath,
     * which then keeps "".
     */
    private String speechFilePath;      //合成语音的保存路径
    private String resampledFilePath = ""; //重采样文件的保存路径
    /**
     * Input rate for the converter in resampleAudio; readWavSampleRate overwrites it from the
     * synthesized file before each resample, and it keeps its last value if that read fails.
     */
    private int sampleRate = 16000; //wave文件的采样频率
    private LoadingDialog progressDialog;      //加载进度条弹窗
    private String inputText;    //用户输入的文本
    private String savedText; //保存的文本

    private TextView remainCountView;
    private String remainNumberFormat;
    private EditText editText;  //文字编辑输入框

    /**
     * 保存异步任务，以便随时取消异步任务
     */
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x8s21_activity_text_to_speech);

        // Null when nothing has been saved yet, in which case the editor starts empty.
        savedText = SPStoreManager.getInstance().getString("text_to_speech");
        File file = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (file != null) {
            String parent = file.getPath();
            speechFilePath = parent + File.separator + "speech.wav";
            resampledFilePath = parent + File.separator + "resample.wav";
        }

        remainNumberFormat = getString(R.string.x8s21_text_number);
        editText = (EditText) findViewById(R.id.edt_text);
        // The watcher writes to remainCountView, so that view must be looked up before any setText
        // on the editor fires it.
        editText.addTextChangedListener(new RemainCountWatcher());
        // Returns true only for a non-null key event whose code is KEYCODE_ENTER, marking it
        // handled; IME action callbacks with a null event return false and get the default
        // handling.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            boolean isEnter = false;
            if (event != null) {
                isEnter = event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
            return isEnter;
        });

         findViewById(R.id.btn_audition).setOnClickListener(v -> {
             String text = editText.getText().toString().trim();
             speakText(text);
         });
        findViewById(R.id.btn_cancel).setOnClickListener(v -> finish());
        // Only starts synthesis; saving continues later from the utterance listener's onDone.
        findViewById(R.id.btn_ensure).setOnClickListener(v -> synthesizeSpeech());
        findViewById(R.id.iv_delete_all).setOnClickListener(v -> {
            editText.setText("");
            // Setting the label here matches what the watcher would write for an empty editor.
            remainCountView.setText(remainNumberFormat + "0/100");
        });

        progressDialog = new LoadingDialog(this);
        // Must come before the setText below, because that setText runs RemainCountWatcher, which
        // writes to this view.
        remainCountView = findViewById(R.id.tv_remain_number);
        if (savedText != null) {
            editText.setText(savedText);
        }

        // The engine reports readiness later through onInit, so speak or synthesize calls made
        // before then depend on the engine's own handling.
        initTts(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            // Stops delivery to the result consumer so finish and the EventBus post do not run for
            // a destroyed activity.
            disposable.dispose();
        }
        releaseTts();
    }


    @Override
    public void onInit(int status) {

        // A missing or unsupported language only shows a toast and keeps the engine; any status
        // other than SUCCESS shows the non-cancelable missing-engine dialog.
        if (status == TextToSpeech.SUCCESS) {
            int result = textToSpeech.setLanguage(Locale.getDefault());
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(this, "数据丢失或不支持", Toast.LENGTH_SHORT).show();
            }
        } else {
            showLostEngineDialog();
        }
    }

    /**
     * 保存语音文件到本地(异步)
     */
    private void saveSpeech() {
        // onDone runs off the main thread, so the inner subscribeOn(io) runs resampleAudio on an
        // io thread while the outer subscribeOn(mainThread) makes doOnSubscribe show the dialog on
        // the main thread; doFinally dismisses it after completion, error or dispose.
        disposable = Observable.<Boolean>create(emitter -> {
                    emitter.onNext(resampleAudio());
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io()).doOnSubscribe(d -> progressDialog.show())
                .subscribeOn(AndroidSchedulers.mainThread()).doFinally(() -> progressDialog.dismiss())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ret) throws Exception {
                        // The Intent is never passed to setResult; it only carries the text and
                        // count label inside the EventBus event, which TextToSpeechView reads by
                        // the same key.
                        if (ret) {
                            Intent result = new Intent();
                            result.putExtra("text", inputText);
                            result.putExtra("remain_number", remainCountView.getText());
                            finish();
                            EventBus.getDefault().post(new KeyValue<Intent>
                                    ("x8s21_text_to_speech_save_success", result));
                        } else {
                            X8ToastUtil.showToast(TextToSpeechActivity.this, R.string.x8s21_save_failed, Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * 缺少语音引擎对话框
     */
    private void showLostEngineDialog() {
        String title = getString(R.string.x8s21_lost_tts_engine);
        String message = getString(R.string.x8s21_lost_tts_engine_tips);
        String neutral = getString(R.string.ensure);
        // Only the neutral button is supplied, and setCancelable(false) means back or outside taps
        // cannot close it.
        CustomDoubleDialog dialog = new CustomDoubleDialog(this, title, message, neutral, null);
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * 语音合成
     */
    private void synthesizeSpeech() {
        // Kept in a field because saveSpeech, run later from onDone, sends this value.
        inputText = editText.getText().toString().trim();
        // A millisecond timestamp has 13 digits, so it never equals the 9-digit preview id
        // "123456789" and onDone always treats it as a synthesis.
        String utteranceId = String.valueOf(System.currentTimeMillis());
        File file = new File(speechFilePath);
        if (textToSpeech != null) {
            Bundle params = new Bundle();
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f);
            // The return code is only logged; success or failure of the actual file write surfaces
            // later through onDone or onError.
            int result = textToSpeech.synthesizeToFile(inputText, params, file, utteranceId);
            AppLog.debug(TextToSpeechActivity.class.getSimpleName(), "文本转语音返回结果：" + result);
        }

        // Saved even when the engine is null or synthesis fails, so the next launch restores this
        // text.
        SPStoreManager.getInstance().saveString("text_to_speech", inputText);
    }

    /**
     * 重采样到8K采样频率
     * @return 重采样是否成功
     */
    private boolean resampleAudio() {
        AppLog.debug(TextToSpeechActivity.class.getSimpleName(), "Start resample");
        PcmConverter mConverter = new PcmConverter();
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // The old output is deleted first so a failed run cannot leave the previous
            // resample.wav looking current.
            File file = new File(resampledFilePath);
            if (file.exists()) {
                AppLog.debug(TextToSpeechActivity.class.getSimpleName(), "删除老的文字转语音文件：" + file.delete());
            }

            inputStream = new FileInputStream(speechFilePath);
            outputStream = new FileOutputStream(resampledFilePath);

            //根据采样格式和声道获取输入缓冲区大小
            int size = mConverter.getBufferSize(PcmConverter.SampleFormat.AV_SAMPLE_FMT_S16,
                    PcmConverter.ChannelLayout.MONO, 1024);
            byte[] bufferPCM = new byte[size]; // pcm buffer

            // 重采样后的输出缓冲区，按需扩容
            byte[] convertBuf = new byte[0];
            // Converts mono 16-bit samples from sampleRate (16000 by default) to 8000 Hz in the
            // same format; any non-zero return aborts with false.
            int ret = mConverter.init(PcmConverter.ChannelLayout.MONO, PcmConverter.SampleFormat.AV_SAMPLE_FMT_S16,
                    sampleRate, PcmConverter.ChannelLayout.MONO, PcmConverter.SampleFormat.AV_SAMPLE_FMT_S16, 8000);
            if (ret != 0) {
                AppLog.warn(TextToSpeechActivity.class.getSimpleName(), "创建Converter失败");
                return false;
            }

            // Reads until read returns -1 at end of file; each chunk is fed whole, and converted
            // bytes are drained right after each feed.
            while ((size = inputStream.read(bufferPCM, 0, bufferPCM.length)) > 0) {
                ret = mConverter.feedData(bufferPCM, size);
                if (ret < 0) {
                    AppLog.warn(TextToSpeechActivity.class.getSimpleName(), "feedData error");
                    return false;
                }

                int convertedSize = mConverter.getConvertedSize();
                if (convertedSize > 0) {
                    // convertBuf starts empty and only grows, so it is reallocated only when a
                    // chunk yields more bytes than any earlier one.
                    if (convertBuf.length < convertedSize) { //重新分配输出convertBuf
                        AppLog.debug(TextToSpeechActivity.class.getSimpleName(),
                                "重新分配输出buffer convertedSize: " + convertedSize);
                        convertBuf = new byte[convertedSize];
                    }
                    //通过convertBuf获取重采样输出数据
                    ret = mConverter.receiveConvertedData(convertBuf);
                    // Writes exactly the byte count returned by receiveConvertedData, which can be
                    // less than convertBuf's length.
                    outputStream.write(convertBuf, 0, ret);
                }
            }

            // Drains samples the converter still holds after the last feed; without it the end of
            // the audio would be missing from resample.wav.
            mConverter.flush();

            int convertedSize = mConverter.getConvertedSize();
            if (convertedSize > 0) {
                AppLog.debug(TextToSpeechActivity.class.getSimpleName(), "after flush converter.convertedSize = " + convertedSize);
                if (convertBuf.length < convertedSize) {
                    convertBuf = new byte[convertedSize];
                }
                ret = mConverter.receiveConvertedData(convertBuf);
                outputStream.write(convertBuf, 0, ret);
            }

            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // Runs on every exit path, including the early returns for init and feed errors, so
            // the converter and both streams are closed.
            mConverter.close();
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            AppLog.debug(TextToSpeechActivity.class.getSimpleName(), "end resample");
        }
    }

    /**
     * 读取wav文件中的sampleRate、Channel等信息
     */
    private void readWavSampleRate() {
        // Returns early when no speech path was set up, leaving sampleRate unchanged.
        if (TextUtils.isEmpty(speechFilePath)) {
            return ;
        }

        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(speechFilePath);
            int count = mediaExtractor.getTrackCount();
            AppLog.debug(TextToSpeechActivity.class.getSimpleName(), "轨道数量 = " + count);
            for (int i =0; i<count; i++){
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(0);
                AppLog.debug(TextToSpeechActivity.class.getSimpleName(), i + "编号通道格式 = " + mediaFormat);
                // The value left here is what resampleAudio passes to the converter as the input
                // rate.
                sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            }
        } catch (IOException e) {
            AppLog.warn(TextToSpeechActivity.class.getSimpleName(), "解封装wav异常" + e);
        } finally {
            mediaExtractor.release();
        }
    }


    /**
     * 释放语音引擎
     */
    private void releaseTts() {
        // stop then shutdown ends any speech and frees the engine; nulling the field makes later
        // speak and synthesize calls skip their null guards.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }

    /**
     * 初始化语音引擎
     *
     * @param context 根据语音引擎对象的调用场景，传递Activity或者Application
     */
    private void initTts(Context context) {
        textToSpeech = new TextToSpeech(context, this);
        // Set right after construction and set again before each preview in speakText.
        textToSpeech.setPitch(pitch);
        textToSpeech.setSpeechRate(speechRate);
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

            }

            @Override
            public void onDone(String utteranceId) {
                AppLog.debug(TextToSpeechActivity.class.getSimpleName(), "保存成功：" + utteranceId);
                // Case-insensitive match on the preview id; only file synthesis proceeds to
                // reading the rate and saving, in that order because resampling needs the rate.
                if (!"123456789".equalsIgnoreCase(utteranceId)) {
                    readWavSampleRate();
                    saveSpeech();
                }

            }

            @Override
            public void onError(String utteranceId) {
            }

            @Override
            public void onError(String utteranceId, int errorCode) {
                // The base implementation forwards to onError(String), which is empty here, so the
                // failure is only logged and no dialog is shown.
                super.onError(utteranceId, errorCode);
                AppLog.debug(TextToSpeechActivity.class.getSimpleName(), "文字转音频文件，保存失败：" +errorCode);
            }
        });
    }

    /**
     * 朗读文本信息。如果语音引擎可用且未在朗读，那么执行朗读。
     * 如果语音引擎不可用(TextToSpeech实例化失败)，或者TextToSpeech尚未实例化，
     * 那么不执行任何操作
     *
     * @param text  朗读的文本信息
     */
    private void speakText(String text) {
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "请您输入要朗读的文字", Toast.LENGTH_SHORT).show();
            return;
        }

        // A tap while the engine is speaking is ignored rather than restarting; QUEUE_FLUSH drops
        // anything still queued.
        if (textToSpeech != null && !textToSpeech.isSpeaking()) {
            textToSpeech.setPitch(pitch);
            textToSpeech.setSpeechRate(speechRate);
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "123456789");
        }
    }


    /**
     * 用户输入的监听事件
     */
    private class RemainCountWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // For 100 characters or fewer the label shows the count, for example 37 gives
            // remainNumberFormat + "37/100".
            if (100 - s.length() >= 0) {
                String countText = String.format("%d/100", s.length());
                String text = remainNumberFormat + countText;
                remainCountView.setText(text);
            } else {
                // Over 100 characters the text is cut to the first 100, and that setText runs this
                // watcher again with length 100, which then updates the label to 100/100.
                CharSequence cs = s.subSequence(0, 100);
                editText.setText(cs);
            }
        }
    }
}
