/*
 * Drives a video player's overlay: a percent SeekBar, current and total time labels, play buttons
 * and a back button. A main-thread handler runs two timed messages. One hides the overlay. The
 * other refreshes progress and reposts itself every second during playback while the user is not
 * dragging. Touches on the root view toggle the overlay, showController schedules a hide 3 s
 * later, and seeking turns the bar's percent into milliseconds using the last duration read.
 */
package com.briritor.app.x8d.ui.album.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.media.IFmMediaPlayer;

import app.util2.AppLog;

public class MediaController {

    /**
     * Message codes match MSG_HIDE_CONTROLLER and MSG_UPDATE_PROGRESS declared further down.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideController();
                    break;
                case 2:
                    updateProgress();
                    break;

            }
        }
    };
    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private ImageView miniPlayButton;
    private View rootView;
    private View controllerView;
    private ImageView playButton;
    private IFmMediaPlayer player;
    private TextView photoNameView;
    private ImageView returnButton;
    private BackListener listener;
    /**
     * When false, showController does nothing, but the overlay keeps whatever visibility it
     * already has.
     */
    private boolean enabled;
    private boolean controllerVisible;
    /**
     * True while the SeekBar is dragged; it stops updateProgress from overwriting the labels or
     * reposting itself.
     */
    private boolean tracking;
    /**
     * Milliseconds from the latest updateProgress; seeking uses this value, so it is 0 until the
     * first refresh.
     */
    private long duration;

    private final int hideDelay = 1000;

    public MediaController(BackListener listener, View player, IFmMediaPlayer mediaPlayer) {
        rootView = player;
        this.player = mediaPlayer;
        controllerView = player.findViewById(R.id.media_contoller);
        // initially hide controller
        controllerView.setVisibility(View.INVISIBLE);
        controllerVisible = false;
        tracking = false;
        enabled = true;
        this.listener = listener;

        bindViews();
        setupListeners();
    }

    /**
     * e.g. 3725000 ms is 3725 s, giving 1 h, 2 min, 5 s and "01:02:05"; 65000 ms has no hours and
     * gives "01:05".
     */
    private String formatTime(long ms) {
        int totalSeconds = (int) (ms / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0
                ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }

    private void setupListeners() {
        // SeekBar handling
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Shows the time under the thumb, e.g. 25 % of 200000 ms is 50000 ms, shown as
                // "00:50".
                long seekPos = (long) ((progress * duration * 1.0f) / 100.0f);
                String seekTime = formatTime(seekPos);
                currentTimeView.setText(seekTime);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Refreshes duration before tracking is set, because updateProgress returns early
                // once tracking is true; the tick it posts is removed just below.
                updateProgress();
                tracking = true;
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                // The hide timer that showController arms is cancelled, so the overlay stays up
                // for the whole drag.
                showController();
                handler.removeMessages(MSG_HIDE_CONTROLLER);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                int progressValue = seekBar.getProgress();

                // e.g. 40 % of a 90000 ms duration seeks to 36000 ms.
                int seekPos = (int) ((duration * progressValue * 1.0f) / 100.0f);
                AppLog.info("CustomMediaController", "seekPos=" + seekPos);
                player.seekTo(seekPos);
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                tracking = false;
                // Restarts the refresh loop, which did not repost itself during the drag.
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                // Rearms the 3 s hide timer that was cancelled when the drag began.
                showController();
            }
        });

        // Toggle controller visibility on root view touch
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press flips visibility; showing also arms the 3 s hide timer.
                        if (controllerVisible) {
                            hideController();
                        } else {
                            showController();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moving a finger cancels any pending hide, so the overlay cannot vanish
                        // mid-gesture.
                        handler.removeMessages(MSG_HIDE_CONTROLLER);
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release a visible overlay gets a fresh 3 s hide timer, replacing the
                        // one that moves cancelled.
                        if (controllerVisible) {
                            showController();
                        }
                        break;
                }
                // Returning true for every event keeps the rest of the gesture coming to this
                // listener.
                return true;
            }
        });

        // Play/Pause button click
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });

        miniPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               togglePlay();
            }
        });

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onBack();
                }
                // Cancels both pending hide and progress messages after the listener runs.
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    private void bindViews() {
        seekBar = controllerView.findViewById(R.id.play_sb);
        totalTimeView = controllerView.findViewById(R.id.total_time_tv);
        currentTimeView = controllerView.findViewById(R.id.time_current_tv);
        miniPlayButton = controllerView.findViewById(R.id.mini_player_btn);
        playButton = rootView.findViewById(R.id.player_btn);
        currentTimeView.setText(formatTime(0));
        photoNameView = controllerView.findViewById(R.id.tv_photo_name);
        returnButton = controllerView.findViewById(R.id.ibtn_return);

        // Progress is held as a percent of the duration, from 0 to 100.
        seekBar.setMax(100);
    }

    private void togglePlay() {
        if (player.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Reads position and duration, updates the labels and bar, and reposts itself 1 s later; while
     * dragging it returns 0 and does not repost, which ends the loop.
     */
    private long updateProgress() {
        if (tracking) {
            return 0;
        }
        long currentPosition = player.getCurrentPosition();

        duration = player.getDuration();
        String totalTime = formatTime(duration);

        String oldTotalTime = totalTimeView.getText().toString();
        // The total label is rewritten only when its formatted text differs, which also replaces
        // text set by setPhotoInfo.
        if (!totalTime.equals(oldTotalTime)) {
            totalTimeView.setText(totalTime);
        }

        // 更新进度条和当前时间
        ProgressBar progressBar = seekBar;
        if (progressBar != null && duration > 0) {
            // e.g. 30000 ms of 120000 ms gives 25; with no positive duration the bar is left
            // unchanged.
            long pos = 100 * currentPosition / duration;

            if (currentPosition > 0) {
                progressBar.setProgress((int) pos);
            } else {
                progressBar.setProgress(0);
            }
        }

        String currentTime = formatTime(currentPosition);
        currentTimeView.setText(currentTime);
        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
        return currentPosition;
    }

    private static final int MSG_HIDE_CONTROLLER = 1;
    private static final int MSG_UPDATE_PROGRESS = 2;



    /**
     * Does nothing when the overlay is already hidden; otherwise it also drops any pending hide
     * message.
     */
    public void hideController() {
        if (controllerVisible) {
            controllerVisible = false;
            handler.removeMessages(MSG_HIDE_CONTROLLER);
            controllerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops the refresh loop without pausing the player.
     */
    public void resetPlayButtons() {
        playButton.setImageResource(R.drawable.album_btn_media_play_big_selector);
        miniPlayButton.setImageResource(R.drawable.x8_btn_media_play_selector);
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Cancelling the hide timer keeps a visible overlay on screen while paused.
     */
    public void pause() {
        miniPlayButton.setImageResource(R.drawable.x8_btn_media_play_selector);
        playButton.setVisibility(View.VISIBLE);
        player.pause();
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.removeMessages(MSG_HIDE_CONTROLLER);
    }

    /**
     * Shows the overlay without arming the hide timer.
     */
    public void reset() {
        currentTimeView.setText(formatTime(0) + "");
        playButton.setImageResource(R.drawable.album_btn_media_play_big_selector);
        miniPlayButton.setImageResource(R.drawable.x8_btn_media_play_selector);
        seekBar.setProgress(0);
        playButton.setVisibility(View.VISIBLE);
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        controllerView.setVisibility(View.VISIBLE);
    }

    public void setPhotoInfo(String photoName, String duration) {
        photoNameView.setText(photoName);
        totalTimeView.setText(duration);
    }

    /**
     * Enabling shows the overlay with no hide timer; disabling leaves it as it is and only blocks
     * showController.
     */
    public void setControllerEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            controllerVisible = true;
            controllerView.setVisibility(View.VISIBLE);
        }
    }

    public void showController() {
        if (!enabled) return;
        controllerVisible = true;
        controllerView.setVisibility(View.VISIBLE);
        scheduleHide(3000);
    }

    /**
     * Any earlier hide message is removed first, so only the latest delay counts.
     */
    public void scheduleHide(int delayMs) {
        handler.removeMessages(MSG_HIDE_CONTROLLER);
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, delayMs);
    }

    public void play() {
        playButton.setVisibility(View.GONE);
        miniPlayButton.setImageResource(R.drawable.x8_btn_media_stop_selector);
        player.start();
        startProgressUpdates();
    }

    /**
     * The first refresh runs 1 s after this call.
     */
    public void startProgressUpdates() {
        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
        showController();
    }

    public interface BackListener {
        void onBack();
    }
}
