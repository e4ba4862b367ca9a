/*
 * Turns obstacle-distance frames from DroneHub into a radar overlay and a looping proximity beep.
 * A main-thread EventBus key-value event turns the feature on. It shows the view, starts a
 * background HandlerThread and installs avoidanceListener as the DroneHub result callback. The
 * listener posts each Matrix36Ack to that thread, where updateRadar builds eight distances and two
 * text rows, updates the beep level and redraws. Turning the feature off clears the callback,
 * stops the thread, hides the view and pauses sound; release() unregisters from EventBus and frees
 * the SoundPool.
 */
package ai.mode.listener;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.AvoidanceRadarView;
import com.briritor.kernel.store.shared.SPStoreManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ack.Matrix36Ack;
import app.base.KeyValue;
import app.core2.DroneHub;
import app.listener2.EventListener;
import app.util2.AppLog;
import app.util2.NumberParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AvoidanceRadarPresenter {
    private final AvoidanceRadarView radarView;
    private final StringBuilder leftText = new StringBuilder();
    private final StringBuilder rightText = new StringBuilder();
    /**
     * Holds eight values, each a raw reading divided by 100. It is cleared and refilled on the
     * render thread for every frame.
     */
    private final List<Float> distances = new ArrayList<>(8);
    /**
     * Written by setRadarVisible on the main thread and read by updateRadar on the render thread,
     * hence volatile.
     */
    private volatile boolean radarVisible;

    private final ViewGroup container;
    private final SoundPool soundPool;
    private final int fastSoundId;
    private final int slowSoundId;
    private volatile boolean soundEnabled;

    /**
     * 0 is silent, 1 is the fast beep (nearest value up to 4) and 2 is the slow beep (up to 8).
     * Sound is started or stopped only when this changes.
     */
    private int level;
    private Handler handler;
    private HandlerThread handlerThread;
    public AvoidanceRadarPresenter(View view) {
        radarView = new AvoidanceRadarView(view.getContext());
        container = (ViewGroup) view;
        // Index 1 places the radar directly after the container's first child, so it draws on top
        // of that child.
        container.addView(radarView, 1);
        EventBus.getDefault().register(this);

        Context context = view.getContext();
        //创建 SoundPool
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        fastSoundId = soundPool.load(context, R.raw.didi_fast, 1);
        slowSoundId = soundPool.load(context, R.raw.didi_slow, 1);
        // Sound defaults to on when no preference is stored.
        soundEnabled = SPStoreManager.getInstance().getBoolean("x8s21_avoidance_sound_switch", true);
    }

    private void updateSound(List<Float> radars) {
        if (radars == null) {
            stopSound();
            return;
        }
        // Collections.min throws on an empty list; updateRadar always passes eight values. For
        // example, a minimum of 3.5 gives level 1, 6.0 gives level 2 and 9.0 gives level 0.
        float minDistance = Collections.min(radars);
        // A negative minimum leaves both the level and the sound unchanged.
        if (minDistance < 0) {
            return;
        }
        int newLevel = 0;
        if (minDistance <= 4) {
            newLevel = 1;
        } else if (minDistance <= 8) {
            newLevel = 2;
        }

        // Comparing with the stored level keeps repeated frames at the same level from queuing the
        // looping sound again.
        if (newLevel != level) {
            level = newLevel;
            if (level == 1) {
                playSound(fastSoundId);
            } else if (level == 2) {
                playSound(slowSoundId);
            } else {
                stopSound();
            }
        }
    }

    private void updateRadar(final Matrix36Ack data) {
        distances.clear();
        leftText.setLength(0);
        short[] units = data.getMatrix();
        // Reads raw pairs (7,6), (5,4), (3,2), (1,0) in reverse order. The second loop reads
        // 28..35 forward, so getMatrix must hold at least 36 values.
        for (int i = 0; i < 4; i++) {
            int first = i * 2;
            // Masking with 0xFFFF reads the short as unsigned. A raw 250 becomes 2.50, and a raw
            // -1 becomes 65535, which gives 655.35.
            float firstDistance = (units[7 - first] & 0xFFFF) * (1.0f / 100);
            float secondDistance = (units[6 - first] & 0xFFFF) * (1.0f / 100);
            // Each radar slot takes the nearer of its two readings.
            float distance = Math.min(firstDistance, secondDistance);
            distances.add(distance);
            String left = NumberParser.formatDecimal(firstDistance, 2);
            String right = NumberParser.formatDecimal(secondDistance, 2);
            // Each pair adds text such as "2.50   3.10   " to the row.
            leftText.append(left).append("   ").append(right).append("   ");
        }

        rightText.setLength(0);
        for (int i = 0; i < 4; i++) {
            // Reads the pairs (28,29), (30,31), (32,33) and (34,35) in forward order.
            int first = 28 + i * 2;
            float firstDistance = (units[first] & 0xFFFF) * (1.0f / 100);
            float secondDistance = (units[first + 1] & 0xFFFF) * (1.0f / 100);
            float distance = Math.min(firstDistance, secondDistance);
            distances.add(distance);
            String left = NumberParser.formatDecimal(firstDistance, 2);
            String right = NumberParser.formatDecimal(secondDistance, 2);
            rightText.append(left).append("   ").append(right).append("   ");
        }

        if (soundEnabled) {
            updateSound(distances);
        } else {
            // Resetting the level means a near obstacle plays the beep again on the first frame
            // after sound is switched back on.
            level = 0;
        }

        // The beep still updates while the radar is hidden; only the drawing is skipped.
        if(radarVisible){
            radarView.drawIcons(distances, leftText.toString(), rightText.toString());
        }
    }

    /**
     * Runs on the render thread, so handler is already set. The message asks for the chosen sound
     * to play after 500 ms.
     */
    private void playSound(int soundId) {
        if (soundEnabled) {
            Message message = handler.obtainMessage();
            message.what = 123;
            message.arg1 = soundId;
            AppLog.info("avoidance", "sendMsg play");
            // stopSound removes pending 123 messages, so a level drop within the 500 ms cancels
            // the queued play.
            handler.sendMessageDelayed(message, 500);
        } else {
            stopSound();
        }
    }

    private void startRenderThread() {
        handlerThread = new HandlerThread("avoidance_render_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 123) {
                    int soundId = msg.arg1;
                    // A loop value of -1 repeats the sound until autoPause in stopSound pauses it.
                    soundPool.play(soundId, 1f, 1f, 1, -1, 1);
                }
            }
        };
    }

    private void stopSound() {
        level = 0;
        // autoPause pauses every active stream in the pool.
        soundPool.autoPause();
        if (handler != null) {
            handler.removeMessages(123);
        }
    }

    private void stopRenderThread() {
        if (handlerThread != null) {
            handlerThread.quit();
            handler.removeCallbacksAndMessages(null);
        }
        // Clearing the thread reference lets the next "supported" event start a new thread.
        handlerThread = null;
    }

    private void setRadarVisible(boolean visible) {
        radarVisible = visible;
        radarView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Handles three keys on the main thread. Each value is cast to boolean, so a value that is not
     * a Boolean throws ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventToggleRadarVisible(KeyValue keyValue) {
        if (keyValue == null) {
            return;
        }
        if (keyValue.getKey().equals("x8s21_toggle_show_radar")) {
            boolean visible = (boolean) keyValue.getValue();
            setRadarVisible(visible);
        } else if (keyValue.getKey().equals("x8s21_avoidance_state_changed")) {
            boolean supported = (boolean) keyValue.getValue();
            if (supported) {
                // 绑定雷达数据回调
                boolean showRadar = SPStoreManager.getInstance().getBoolean("x8s21_show_radar", true);
                if (showRadar) {
                    setRadarVisible(true);
                }
                // The thread is started once and reused across repeated "supported" events.
                if (handlerThread == null) {
                    startRenderThread();
                }
                // The render thread exists before the callback is installed, so onEvent finds a
                // handler.
                DroneHub.getInstance().setResultCallback(avoidanceListener);
            } else {
                // 解绑定雷达数据回调
                DroneHub.getInstance().setResultCallback(null);
                // The callback is cleared first, so DroneHub posts no new frames while the thread
                // shuts down.
                stopRenderThread();
                setRadarVisible(false);
                stopSound();
            }
        } else if(keyValue.getKey().equals("x8s21_toggle_avoidance_sound")){
            soundEnabled = (boolean) keyValue.getValue();
            if(!soundEnabled){
                stopSound();
            }
        }
    }

    /**
     * Undoes the constructor and the enable path: it unregisters, detaches the callback, pauses
     * and frees the pool, then stops the thread.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        DroneHub.getInstance().setResultCallback(null);
        soundPool.autoPause();
        soundPool.release();
        stopRenderThread();
    }

    /**
     * Does nothing when the stored preference hides the radar. It uses INVISIBLE, which keeps the
     * view's space in the layout, and leaves radarVisible unchanged, so frames are still drawn.
     */
    public void setViewVisible(boolean visible) {
        boolean radarVisible = SPStoreManager.getInstance().getBoolean("x8s21_show_radar", true);
        if (!radarVisible) {
            return;
        }
        radarView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * onEvent may run on any thread DroneHub uses. It moves all drawing and sound work onto the
     * render thread and drops frames until that thread exists.
     */
    private final EventListener avoidanceListener = new EventListener() {
        private void clearRadar() {
            try {
                // A failure while clearing is logged, and the sound is still stopped.
                radarView.clearCanvas();
            } catch (Exception e) {
                AppLog.error("avoidance", "clearSurfaceTexture except", e);
            }
            stopSound();
        }

        private void drawRadar(Matrix36Ack data) {
            try {
                updateRadar(data);
            } catch (Exception e) {
                AppLog.error("avoidance", "drawAvoidanceLine", e);
            }
        }

        @Override
        public void onEvent(Matrix36Ack event) {
            if(handler==null){
                return;
            }
            // A null event clears the radar instead of drawing it.
            if (event == null) {
                handler.post(this::clearRadar);
            } else {
                handler.post(() -> drawRadar(event));
            }
        }
    };
}
