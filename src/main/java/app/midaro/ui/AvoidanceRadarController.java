/*
 * Adds an avoidance radar view to the parent view and reacts to EventBus KeyValue toggles on the
 * main thread. When avoidance becomes enabled, it starts a render HandlerThread and then registers
 * a callback with DroneHub. Each Matrix36Ack is posted to that thread, which reduces it to eight
 * minimum distances, updates the warning sound level and draws the radar when it is visible.
 * Warning sounds loop through a one-stream SoundPool and start after a delayed handler message,
 * which stopSound can cancel. release must be called to unregister from both event sources and
 * free the sound pool.
 */
package app.midaro.ui;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.AvoidanceRadarView;
import com.briritor.kernel.store.shared.SPStoreManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util2.NumberParser;
import app.util2.AppLog;

import app.base.KeyValue;

import app.ack.Matrix36Ack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import app.core2.DroneHub;

import app.listener2.EventListener;

/**
 * 避障雷达处理逻辑
 */
public class AvoidanceRadarController {

    private final AvoidanceRadarView radarView;
    private final ViewGroup radarParent;

    /**
     * These two flags are volatile because the main thread writes them and the render thread reads
     * them in drawLines.
     */
    private volatile boolean radarVisible;
    private volatile boolean soundEnabled;
    /**
     * Holds the last value of the state-changed event; setRadarShown does nothing unless it is
     * true.
     */
    private boolean avoidanceEnabled;
    /**
     * 0 means silent, 1 the fast beep and 2 the slow beep; a sound only starts when the level
     * changes.
     */
    private int lastSoundLevel;

    private final SoundPool soundPool;
    private final int fastSoundId, slowSoundId;
    private HandlerThread renderThread;
    private Handler renderHandler;

    /**
     * These reused buffers are cleared on every frame and are only touched on the render thread.
     */
    private final StringBuilder leftText = new StringBuilder();
    private final StringBuilder rightText = new StringBuilder();
    /**
     * Holds eight entries per frame: four minima for the left side, then four for the right side.
     */
    private final List<Float> distances = new ArrayList<>(8);

    public AvoidanceRadarController(View parent) {
        radarView = new AvoidanceRadarView(parent.getContext());
        radarParent = (ViewGroup) parent;
        // Index 1 places the radar just above the parent's first child.
        radarParent.addView(radarView, 1);
        EventBus.getDefault().register(this);

        Context context = parent.getContext();
        // A single stream means the fast and slow loops cannot play at the same time.
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        fastSoundId = soundPool.load(context, R.raw.didi_fast, 1);
        slowSoundId = soundPool.load(context, R.raw.didi_slow, 1);

        //默认开启
        soundEnabled = SPStoreManager.getInstance().getBoolean("x8d_avoidance_sound_switch", true);
    }

    // 渲染线程中处理避障数据，null 时清空画面并停止声音
    private final EventListener avoidanceCallback = new EventListener() {
        @Override
        public void onEvent(Matrix36Ack info) {
            // Frames that arrive before the render thread exists are dropped.
            if (renderHandler == null) {
                return;
            }
            // A null frame clears the radar and silences the warning instead of drawing.
            if (info == null) {
                renderHandler.post(() -> {
                    try {
                        radarView.clearCanvas();
                    } catch (Exception e) {
                        AppLog.error("avoidance", "clearSurfaceTexture except", e);
                    }
                    stopSound();
                });
                return;
            }
            // Drawing is posted to the render thread; an exception is logged so a bad frame does
            // not stop later ones.
            renderHandler.post(() -> {
                try {
                    drawLines(info);
                } catch (Exception e) {
                    AppLog.error("avoidance", "drawAvoidanceLine", e);
                }
            });
        }
    };

    /**
     * 根据距离检测结果设置声音
     * @param minDis 所有方向的最短距离
     */
    private void updateSound(List<Float> minDis) {
        if (minDis == null) {
            stopSound();
            return;
        }
        // Collections.min needs a non-empty list; drawLines always supplies eight entries.
        float minValue = Collections.min(minDis);
        if (minValue < 0) {
            return;
        }

        int newLevel;
        // For example, a minimum of 3.2 gives level 1 (fast), 6.0 gives level 2 (slow) and 9.0
        // gives level 0 (stop).
        if (minValue <= 4.0f) {
            newLevel = 1;
        } else if (minValue <= 8.0f) {
            newLevel = 2;
        } else {
            newLevel = 0;
        }

        // Repeated frames at the same level leave the looping sound alone instead of restarting
        // it.
        if (newLevel != lastSoundLevel) {
            lastSoundLevel = newLevel;
            if (newLevel == 1) {
                playSound(fastSoundId);
            } else if (newLevel == 2) {
                playSound(slowSoundId);
            } else {
                stopSound();
            }
        }
    }

    /**
     * 根据传感器结果绘制避障线
     */
    private void drawLines(Matrix36Ack info) {
        distances.clear();
        leftText.setLength(0);

        short[] mDistance = info.getMatrix();
        float value1, value2, minDis;
        for (int i = 0; i < 4; i++) {
            // Raw values are treated as unsigned 16-bit and scaled by 0.01; for example, a raw 350
            // becomes 3.50. The left side reads the pairs (7,6), (5,4), (3,2) and (1,0).
            value1 = (mDistance[7 - i * 2] & 0xFFFF) * 0.01f;
            value2 = (mDistance[6 - i * 2] & 0xFFFF) * 0.01f;

            minDis = Math.min(value1, value2);
            distances.add(minDis);

            leftText.append(NumberParser.formatDecimal(value1, 2)).append("   ")
                    .append(NumberParser.formatDecimal(value2, 2)).append("   ");
        }

        rightText.setLength(0);
        for (int i = 0; i < 4; i++) {
            // The right side reads the pairs (28,29), (30,31), (32,33) and (34,35), so the matrix
            // needs at least 36 entries.
            value1 = (mDistance[28 + i * 2] & 0xFFFF) * 0.01f;
            value2 = (mDistance[29 + i * 2] & 0xFFFF) * 0.01f;

            minDis = Math.min(value1, value2);
            distances.add(minDis);

            rightText.append(NumberParser.formatDecimal(value1, 2)).append("   ")
                    .append(NumberParser.formatDecimal(value2, 2)).append("   ");
        }

        // With sound off, the level resets to 0, so re-enabling sound triggers a beep on the next
        // close frame.
        if (soundEnabled) {
            updateSound(distances);
        } else {
            lastSoundLevel = 0;
        }

        // Distances and sound are processed even while the radar is hidden; only the drawing is
        // skipped.
        if (radarVisible) {
            radarView.drawRadar(distances, leftText.toString(), rightText.toString());
        }
    }

    private void playSound(int soundId) {
        if (soundEnabled) {

            // Message 123 carries the sound id and plays after 500. A stopSound before then
            // removes it, so a brief dip in distance stays silent.
            Message message = renderHandler.obtainMessage();
            message.what = 123;
            message.arg1 = soundId;
            AppLog.info("avoidance", "sendMsg play");
            renderHandler.sendMessageDelayed(message, 500);
        } else {
            stopSound();
        }
    }

    private void startRenderThread() {
        renderThread = new HandlerThread("avoidance_render_thread");
        renderThread.start();

        renderHandler = new Handler(renderThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 123) {
                    int soundId = msg.arg1;
                    // A loop value of -1 repeats the sound until stopSound pauses it.
                    soundPool.play(soundId, 1f, 1f, 1, -1, 1f);

                }
            }
        };
    }

    private void stopSound() {
        lastSoundLevel = 0;
        // autoPause pauses every stream in the pool, and resetting the level lets the next warning
        // play again.
        soundPool.autoPause();

        // The handler is null until avoidance has been enabled once.
        if (renderHandler != null) {
            renderHandler.removeMessages(123);
        }
    }

    private void stopRenderThread() {
        if (renderThread != null) {
            renderThread.quit();
            renderHandler.removeCallbacksAndMessages(null);
        }
        // Clearing the thread lets the next enable start a fresh one.
        renderThread = null;
    }

    private void setRadarVisible(boolean visible) {
        radarVisible = visible;
        // GONE here removes the radar from layout, unlike the INVISIBLE used by setRadarShown.
        radarView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventToggleRadarVisible(KeyValue keyValue) {
        if (keyValue == null) {
            return;
        }

        // Each value is cast to Boolean, so these keys must always carry a Boolean.
        if (keyValue.getKey().equals("x8d_toggle_show_radar")) {
            setRadarVisible((Boolean) keyValue.getValue());

        } else if (keyValue.getKey().equals("x8d_avoidance_state_changed")) {
            avoidanceEnabled = (Boolean) keyValue.getValue();

            // The thread starts before the callback is registered, so the first frames find a
            // render handler.
            if (avoidanceEnabled) {
                boolean showRadar = SPStoreManager.getInstance().getBoolean("x8d_show_radar", true);
                if (showRadar) {
                    setRadarVisible(true);
                }
                if (renderThread == null) {
                    startRenderThread();
                }
                DroneHub.getInstance().setResultCallback(avoidanceCallback);
            } else {
                // The callback is removed first so that no new frames are posted while the thread
                // shuts down.
                DroneHub.getInstance().setResultCallback(null);
                stopRenderThread();
                setRadarVisible(false);
                stopSound();
            }

        } else if (keyValue.getKey().equals("x8d_toggle_avoidance_sound")) {
            soundEnabled = (Boolean) keyValue.getValue();
            if (!soundEnabled) {
                stopSound();
            }
        }
    }

    public void release() {
        // This unregisters from both event sources before the sound pool is released and the
        // thread quits.
        EventBus.getDefault().unregister(this);
        DroneHub.getInstance().setResultCallback(null);
        soundPool.autoPause();
        soundPool.release();
        stopRenderThread();
    }

    //隐藏UI控件的时候控制雷达
    public void setRadarShown(boolean shown) {
        // The radar is only touched when the show-radar preference and avoidance are both on;
        // INVISIBLE keeps its layout space.
        boolean showRadar = SPStoreManager.getInstance().getBoolean("x8d_show_radar", true);
        if (!showRadar) {
            return;
        }
        if (!avoidanceEnabled) {
            return;
        }
        radarView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }
}
