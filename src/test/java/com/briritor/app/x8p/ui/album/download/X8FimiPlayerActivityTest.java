/*
 * Plays a downloaded clip in the album player using Robolectric's ShadowMediaPlayer. playing()
 * registers media info of 125000 ms for the clip's path, launches the activity with a MediaInfo
 * extra and idles the main looper so the prepared player can start. The tests then work the play
 * button, the audio focus listener from the activity's last focus request and the seek bar
 * listener, and they check the player's state, its position and the labels.
 */
package com.briritor.app.x8p.ui.album.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import app.media.MediaInfo;

import com.briritor.app.x8p.R;
import com.briritor.media.FimiVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * A downloaded video plays in the drone album's player (ijkplayer's place taken by the platform
 * player): it starts once prepared, the big button pauses and resumes it, the controller shows
 * its length.
 */
@RunWith(RobolectricTestRunner.class)
public class X8FimiPlayerActivityTest {

    /** The player screen playing a downloaded 2:05 clip. */
    private static X8FimiPlayerActivity playing() {
        // The shadow player recognises a data source only after addMediaInfo registers it, so this
        // path and the path in the MediaInfo must match.
        String path = "/sdcard/x8/local/123DJI_0001.MP4";
        // 125000 ms is the 2:05 that the duration string shows; the second argument is a zero
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(125000, 0));
        MediaInfo info = new MediaInfo();
        info.setName("DJI_0001.MP4");
        info.setPath(path);
        info.setDuration("02:05");
        Intent intent = new Intent().putExtra("FmMediaPlayer_FmMediaInfo", info);
        X8FimiPlayerActivity activity = Robolectric.buildActivity(X8FimiPlayerActivity.class, intent).setup().get();
        // Idling runs the queued prepare work, after which the player is expected to be playing.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void playsPausesAndResumes() {
        X8FimiPlayerActivity activity = playing();

        FimiVideoPlayer player = activity.findViewById(R.id.fimi_video);
        assertTrue(player.isPlaying());
        assertEquals(125000, player.getDuration());
        activity.findViewById(R.id.player_btn).performClick();
        assertFalse(player.isPlaying());
        activity.findViewById(R.id.player_btn).performClick();
        assertTrue(player.isPlaying());
        assertEquals("DJI_0001.MP4", ((TextView) activity.findViewById(R.id.tv_photo_name)).getText().toString());
    }

    @Test
    public void aNotificationSoundPausesThePlaybackAndItsEndResumesIt() {
        X8FimiPlayerActivity activity = playing();
        FimiVideoPlayer player = activity.findViewById(R.id.fimi_video);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The listener is taken from the activity's last focus request on the shadow AudioManager,
        // so playback has to have started first.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        // The system gives the focus back only to a listener that has not abandoned it.
        if (shadowOf(audio).getLastAbandonedAudioFocusListener() != focus) {
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        }
        // Playback must be running again by this point, either through the activity's own handling
        // of the focus loss or through the explicit gain above.
        assertTrue(player.isPlaying());
    }

    @Test
    public void theSeekBarStaysAtAOneMinutePauseDraggedTo() {
        X8FimiPlayerActivity activity = playing();
        // Pausing first keeps playback from moving the position while the drag is checked.
        activity.findViewById(R.id.player_btn).performClick();
        SeekBar bar = activity.findViewById(R.id.play_sb);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();

        // 48 % of 2:05 is 1:00.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(48);
        drag.onStopTrackingTouch(bar);
        // Advancing the looper by one second runs any seek or label update queued after the drag;
        // because playback is paused, the position stays at 60000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(60000, ((FimiVideoPlayer) activity.findViewById(R.id.fimi_video)).getCurrentPosition());
        assertEquals("01:00", ((TextView) activity.findViewById(R.id.time_current_tv)).getText().toString());
        // The bar must keep 48 and not be reset by the position update.
        assertEquals(48, bar.getProgress());
    }
}
