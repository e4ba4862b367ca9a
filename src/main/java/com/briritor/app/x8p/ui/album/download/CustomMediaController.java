/*
 * Drives an overlay of playback controls for an IFmMediaPlayer: a seek bar in percent, current and
 * total time labels, a large and a mini play button, and a return button. One main-looper Handler
 * carries two delayed messages. Message 2 refreshes progress and reposts itself every
 * updateIntervalMs, and message 1 hides the overlay. show() makes the overlay visible and arms the
 * hide three seconds later, while touches, seeking and pausing cancel or restart these timers.
 * Play state flows from togglePlayPause into startPlayback or pausePlayback, which change the
 * button icons along with the player.
 */
package com.briritor.app.x8p.ui.album.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.media.IFmMediaPlayer;

import app.util2.AppLog;

public class CustomMediaController {

    private View rootView;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView photoNameText;
    private ImageView returnButton;
    private ImageView playButton;
    private ImageView miniPlayButton;
    private View controlLayout;
    /**
     * Mirrors whether this class last showed the overlay; hide() acts only when it is true, and
     * the root touch handler uses it to toggle.
     */
    private boolean visible;
    /**
     * True while the seek bar is dragged; updateProgress then returns early without reposting, so
     * the refresh loop stops until onStopTrackingTouch posts message 2 again.
     */
    private boolean seeking;
    /**
     * When false, show() does nothing, but an overlay already visible is not hidden.
     */
    private boolean controlsEnabled;
    /**
     * The last duration read from the player in ms, refreshed only by updateProgress; seek-bar
     * percentages are converted to positions with it.
     */
    private long duration;
    private ReturnListener returnListener;
    private IFmMediaPlayer player;

    public CustomMediaController(ReturnListener listener, View view, IFmMediaPlayer player) {
        // Sets one second between progress refreshes; the field is final, so it gets its value
        // here.
        updateIntervalMs = 1000;
        rootView = view;
        this.player = player;
        controlLayout = view.findViewById(R.id.media_contoller);
        // The overlay starts hidden to match visible=false; findViews must run before setListeners
        // because the listeners are attached to the views it finds.
        controlLayout.setVisibility(View.INVISIBLE);
        visible = false;
        seeking = false;
        controlsEnabled = true;
        this.returnListener = listener;
        findViews();
        setListeners();
    }

    public static interface ReturnListener {
        void onReturn();
    }

    /**
     * Turns ms into "mm:ss", or "hh:mm:ss" from one hour up, dropping fractions of a second. For
     * example, 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, giving "01:02:05"; 65000 ms
     * gives "01:05".
     */
    private String formatTime(long durationMillis) {
        int totalSeconds = (int) (durationMillis / 1000L);
        int duration_second = totalSeconds % 60;
        int duration_min = totalSeconds / 60 % 60;
        int duration_hour = totalSeconds / 3600;
        if (duration_hour > 0) {
            return String.format(
                    "%02d:%02d:%02d",
                    new Object[] { Integer.valueOf(duration_hour),
                            Integer.valueOf(duration_min), Integer.valueOf(duration_second) });
        } else {
            return String.format(
                    "%02d:%02d",
                    new Object[] { Integer.valueOf(duration_min),
                            Integer.valueOf(duration_second) });
        }
    }

    private void setListeners() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the time the thumb points at. With a duration of 200000 ms and progress
                // 25, 200000 * 25 / 100 = 50000 ms, which shows as "00:50". This also runs when
                // code calls setProgress.
                String currentPostion = formatTime((long)(duration * progress * 1.0f / 100));
                currentTimeText.setText(currentPostion);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Runs once before seeking is set so that duration is current; the refresh it
                // posts is then removed, and the hide that show() arms is cancelled so the overlay
                // stays up while dragging.
                CustomMediaController.this.updateProgress();
                seeking = true;
                handler.removeMessages(2);
                show();
                handler.removeMessages(1);
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // Uses the same percent-to-ms conversion as onProgressChanged; the player jumps
                // there, and the progress loop restarts one second later.
                int seekPos=(int)(duration * seekBar.getProgress() * 1.0f / 100);
                AppLog.info("CustomMediaController","seekPos="+seekPos);
                player.seekTo(seekPos);
                handler.removeMessages(2);
                seeking = false;
                CustomMediaController.this.handler.sendEmptyMessageDelayed(2, 1000L);
                // Rearms the three-second hide once the drag ends.
                show();
            }
        });
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch so move and up events keep arriving.
                switch (event.getAction()) {
                    // A tap toggles the overlay. Down hides a visible overlay or else shows it,
                    // and up on a visible overlay calls show() again so the hide countdown
                    // restarts from release. A move cancels the pending hide.
                    case MotionEvent.ACTION_DOWN:
                        if (visible) {
                            hide();
                            break;
                        }
                        show();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (visible) {
                            show();
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        handler.removeMessages(1);
                        break;
                }
                return true;
            }
        });
        this.playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CustomMediaController.this.togglePlayPause();

            }
        });
        this.miniPlayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CustomMediaController.this.togglePlayPause();
            }
        });
        this.returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (returnListener != null)
                    returnListener.onReturn();
                // Removing every message stops the refresh loop and any pending hide after leaving
                // the screen.
                CustomMediaController.this.handler.removeCallbacksAndMessages(null);

            }
        });
    }

    private void findViews() {
        seekBar = ((SeekBar) controlLayout.findViewById(R.id.play_sb));
        totalTimeText = ((TextView) controlLayout.findViewById(R.id.total_time_tv));
        currentTimeText = ((TextView) controlLayout.findViewById(R.id.time_current_tv));
        miniPlayButton = ((ImageView) controlLayout.findViewById(R.id.mini_player_btn));
        // Unlike the other views, the big play button is looked up in rootView, outside
        // controlLayout.
        playButton = ((ImageView) rootView.findViewById(R.id.player_btn));
        currentTimeText.setText(formatTime(0));
        photoNameText = ((TextView) controlLayout.findViewById(R.id.tv_photo_name));
        returnButton = ((ImageView) controlLayout.findViewById(R.id.ibtn_return));
        // The bar works in percent of duration, from 0 to 100.
        seekBar.setMax(100);
    }

    private void togglePlayPause() {
        if (player.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private final int updateIntervalMs;
    // Message 1 hides the controls, message 2 refreshes the playback progress
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    CustomMediaController.this.updateProgress();
                    break;
                case 1:
                    hide();
                    break;
            }
        }
    };

    /**
     * Returns the position in ms, or 0 without touching the views while dragging. At 30000 of
     * 120000 ms the bar is set to 100 * 30000 / 120000 = 25. With a duration of 0 or less, the bar
     * is left unchanged. Each call posts the next refresh, which keeps the loop running.
     */
    private long updateProgress() {
        if (this.seeking)
            return 0L;
        long currentPos = this.player.getCurrentPosition();
        this.duration = this.player.getDuration();
        // The total is rewritten only when its formatted value differs, so text that setTitles put
        // into totalTimeText is replaced on the first refresh where they differ.
        if (!formatTime(this.duration).equals(this.totalTimeText.getText().toString())) {
            this.totalTimeText.setText(formatTime(this.duration));
        }
        if ((this.seekBar != null) && (this.duration > 0L)) {
            int pos = (int) (100L * currentPos / this.duration);
            if (currentPos > 0L) {
                this.seekBar.setProgress(pos);
            } else {
                this.seekBar.setProgress(0);
            }
        }
        String currentTime = formatTime(currentPos);
        this.currentTimeText.setText(currentTime);
        this.handler.sendEmptyMessageDelayed(2, updateIntervalMs);
        return currentPos;
    }

    /**
     * Cancelling message 1 stops an earlier hide from firing after the overlay is shown again.
     */
    public void hide() {
        if (this.visible) {
            this.visible = false;
            this.handler.removeMessages(1);
            this.controlLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates only the views and stops refreshes; the player itself is not paused here.
     */
    public void showPausedState() {
        playButton.setImageResource(R.drawable.album_btn_media_play_big_selector);
        miniPlayButton.setImageResource(R.drawable.x8_btn_media_play_selector);
        handler.removeMessages(2);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Both timers are stopped, so a visible overlay stays on screen next to the big play button.
     */
    public void pausePlayback() {
        miniPlayButton.setImageResource(R.drawable.x8_btn_media_play_selector);
        playButton.setVisibility(View.VISIBLE);
        player.pause();
        handler.removeMessages(2);
        handler.removeMessages(1);
    }

    /**
     * Shows the overlay at zero without arming the hide timer or changing visible.
     */
    public void resetControls() {
        currentTimeText.setText(formatTime(0) + "");
        playButton.setImageResource(R.drawable.album_btn_media_play_big_selector);
        miniPlayButton.setImageResource(R.drawable.x8_btn_media_play_selector);
        seekBar.setProgress(0);
        playButton.setVisibility(View.VISIBLE);
        handler.removeMessages(2);
        controlLayout.setVisibility(View.VISIBLE);
    }

    public void setTitles(String name, String ext) {
        photoNameText.setText(name);
        totalTimeText.setText(ext);
    }

    /**
     * Enabling shows the overlay with no hide timer, while disabling only blocks later show()
     * calls.
     */
    public void setControlsEnabled(boolean enabled) {
        controlsEnabled = enabled;
        if (enabled) {
            visible = true;
            controlLayout.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        if (!this.controlsEnabled)
            return;
        this.visible = true;
        this.controlLayout.setVisibility(View.VISIBLE);
        scheduleHide(3000);
    }

    /**
     * Replaces any pending hide so that only the latest delay counts.
     */
    public void scheduleHide(int delayMs) {
        this.handler.removeMessages(1);
        this.handler.sendEmptyMessageDelayed(1, delayMs);
    }

    /**
     * While playing, the mini button shows the stop icon; scheduleProgressUpdate starts the
     * refresh loop and shows the overlay.
     */
    public void startPlayback() {
        playButton.setVisibility(View.GONE);
        miniPlayButton.setImageResource(R.drawable.x8_btn_media_stop_selector);
        player.start();
        scheduleProgressUpdate();
    }

    public void scheduleProgressUpdate() {
        this.handler.sendEmptyMessageDelayed(2, updateIntervalMs);
        show();
    }
}
