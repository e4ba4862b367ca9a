package app.audio2;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.widget.X8ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.FileUtils;
import app.geo.TimeFormatter;

/**
 * Shows the audio files in the app's external Music/audio directory as numbered rows with a
 * duration. Row actions become calls on AudioManager2: play or loop, pause, delete after a
 * confirmation dialog, and rename on long press. Rows are 0-based, but playingPosition and the
 * player use 1-based numbers, so row r is player index r + 1. Checkbox state comes from playing
 * and playMode, which only updatePlayState sets. No rows appear until loadAudioFiles has run.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> {

    private List<AudioItem> items = new ArrayList<>();
    private Context context;
    private AudioManager2 player;
    /**
     * 1-based player index of the row in play; it is -1 until a row is played, and values of 0 or
     * less match no row.
     */
    private int playingPosition = -1;
    private int playMode;
    private boolean playing;
    private String audioDir;

    public AudioListAdapter(Context context, AudioManager2 manager) {
        this.player = manager;
        this.context = context;
        audioDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath() + "/audio/";
    }

    private void confirmDelete(int position) {
        String title = context.getString(R.string.x8s21_delete_audio_title);
        String desc = context.getString(R.string.x8s21_delete_audio_tips);
        String cancel = context.getString(R.string.cancel);
        String ok = context.getString(R.string.ensure);
        new DoubleButtonDialog(context, title, desc, cancel, ok, new DoubleButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                deleteAudio(position);
            }
        }).show();
    }

    private boolean playAudio(int position, boolean isPlay, boolean isRecycle) {
        AudioItem audio = items.get(position);
        // Looping is refused for recordings longer than 120 seconds: a 150-second file with
        // isRecycle shows a toast and returns false, which unchecks the box. Plain play and pause
        // have no limit.
        if (isPlay && isRecycle && audio.durationSeconds > 120) {
            X8ToastUtil.showToast(context, R.string.x8s21_voice_not_support, Toast.LENGTH_SHORT);
            return false;
        }
        // Set before the player call, on pause as well, so pauseSpeaker receives this row's
        // 1-based index.
        playingPosition = position + 1;
        if (isPlay) {
            player.setFilePath(audioDir + audio.fileName);
            boolean isWav = ".wav".equals(FileUtils.getExtension(audio.fileName));
            // 2: 单曲循环, 1: 播放
            int mode = isRecycle ? 2 : 1;
            player.initVoice(mode, position + 1, isWav ? 1 : 0);
        } else {
            player.pauseSpeaker(playingPosition);
        }
        // Rebinds every row, but the checkboxes still follow playing and playMode, which change
        // only through updatePlayState.
        notifyDataSetChanged();
        return true;
    }

    private void showRenameDialog(int position) {
        AudioItem audio = items.get(position);
        AudioRenameDialog dialog = new AudioRenameDialog(context, audio.fileName);
        // The row position captured here is the one applyRename later refreshes.
        dialog.setListener((success, newName) -> applyRename(audio, position,success,newName));
        dialog.show();
    }

    private void deleteAudio(int position) {
        AudioItem item = items.get(position);
        File file = new File(audioDir + item.fileName);
        // List and player change only after the file is really deleted; the player is paused at
        // the 1-based index when the deleted row is the playing one.
        if (file.delete()) {
            if (position == playingPosition - 1) {
                player.pauseSpeaker(position + 1);
            }
            items.remove(position);
            // Keeps the index on the same file after rows shift: if row 4 is playing
            // (playingPosition 5) and row 1 is deleted, playingPosition becomes 4.
            if (position < playingPosition - 1) {
                playingPosition--;
            }
            notifyDataSetChanged();
        }

    }

    private void applyRename(AudioItem item, int position,boolean success, String newName) {
        if (success) {
            // newName already carries the old extension, because AudioRenameDialog appends it
            // before calling back.
            item.fileName = newName;
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        final AudioItem item = items.get(position);
        String name = (position + 1) + ". " + FileUtils.getBaseName(item.fileName);
        holder.nameView.setText(name);
        holder.durationView.setText(TimeFormatter.formatDuration(item.durationSeconds));

        // Only the playing row can show a checked box, and only the box matching playMode: 1
        // checks play, 2 checks loop.
        if (position == playingPosition - 1) {
            holder.playCheckBox.setChecked(playing && playMode == 1);
            holder.singleRecycleCheckBox.setChecked(playing && playMode == 2);
        } else {
            holder.playCheckBox.setChecked(false);
            holder.singleRecycleCheckBox.setChecked(false);
        }
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = View.inflate(parent.getContext(), R.layout.x8d_list_item_audio, null);
        return new AudioViewHolder(view);
    }

    public void loadAudioFiles() {
        // A null listing leaves the current rows unchanged; otherwise the list is rebuilt in
        // listing order.
        File[] files = FileUtils.listFiles(audioDir);
        if (files == null) {
            return;
        }
        items.clear();
        int duration;
        for (File file : files) {
            // Size divided by 2 and then by 8000, truncated: 320000 bytes gives 20 seconds.
            duration = (int) (file.length() / 2 / 8000);

            AudioItem item = new AudioItem();
            item.fileName = file.getName();
            item.durationSeconds = duration;
            items.add(item);

        }
        notifyDataSetChanged();
    }

    public void updatePlayState(int index, boolean isPlaying, int mode) {
        // Indexes outside 1 to 5 are ignored, and an unchanged index, state and mode skips the
        // rebind.
        if (index < 1 || index > 5) {
            return;
        }
        if (index == playingPosition && playing == isPlaying && playMode == mode) {
            return;
        }
        int oldPosition = playingPosition;
        playingPosition = index;
        playing = isPlaying;
        playMode = mode;
        // Converts the 1-based index to a row position; that row and the previously playing row
        // are rebound here.
        notifyItemChanged(index - 1);
        if (oldPosition != index && oldPosition > 0) {
            notifyItemChanged(oldPosition - 1);
        }
    }

    class AudioViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView durationView;
        CheckBox singleRecycleCheckBox;
        CheckBox playCheckBox;
        ImageView deleteButton;

        AudioViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            durationView = view.findViewById(R.id.tv_duration);
            playCheckBox = view.findViewById(R.id.cb_play);
            deleteButton = view.findViewById(R.id.iv_play_delete);
            singleRecycleCheckBox = view.findViewById(R.id.cb_single_recycle);

            playCheckBox.setOnCheckedChangeListener(this::onPlayCheckedChanged);
            deleteButton.setOnClickListener(this::onDeleteClick);
            singleRecycleCheckBox.setOnCheckedChangeListener(this::onSingleCheckedChanged);
            view.setOnLongClickListener(this::onLongClick);
        }
        private void onPlayCheckedChanged(CompoundButton button, boolean isChecked) {
            // isPressed is false when onBindViewHolder calls setChecked, so rebinding never starts
            // or pauses playback; only taps reach playAudio.
            if (!button.isPressed()) {
                return;
            }
            // getLayoutPosition is read at tap time, so it gives the row shown now, even after
            // deletions have shifted the list.
            if (!playAudio(getLayoutPosition(), isChecked, false)) {
                playCheckBox.setChecked(false);
            }
        }

        private void onDeleteClick(View v) {
            confirmDelete(getLayoutPosition());
        }

        private void onSingleCheckedChanged(CompoundButton button, boolean isChecked) {
            if (!button.isPressed()) {
                return;
            }
            if (!playAudio(getLayoutPosition(), isChecked, true)) {
                singleRecycleCheckBox.setChecked(false);
            }
        }
        private boolean onLongClick(View v) {
            showRenameDialog(getLayoutPosition());
            return true;
        }

    }

    private class AudioItem {
        String fileName;
        /**
         * Whole seconds, as computed in loadAudioFiles.
         */
        int durationSeconds;
    }
}
