/*
 * Shows the audio files from the app's external music directory under /audio/ as numbered rows
 * with durations. Each row has a play box, a single-loop box, a delete button and a long-press
 * rename. A row at position p is stream p + 1 in AudioManager2. playingIndex, repeatEnabled and
 * repeatMode hold the device's reported state and decide which boxes onBindViewHolder checks.
 * togglePlayback changes playingIndex after a user action. updatePlayState changes it when the
 * device reports, and only redraws rows that changed.
 */
package app.audio;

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

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.widget.X8ToastUtil;

import app.util2.FileUtils;
import app.geo.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> {
    /**
     * Kept in the order FileUtils.listFiles returns; row numbers and stream indexes follow this
     * order.
     */
    private List<AudioItem> audioItems = new ArrayList<>();
    private AudioManager2 audioManager;
    private Context context;
    /**
     * A 1-based stream index whose row is playingIndex - 1; -1 means no row is playing.
     */
    private int playingIndex = -1;
    private boolean repeatEnabled;
    /**
     * 1 checks the play box and 2 checks the single-loop box, as long as repeatEnabled is true.
     */
    private int repeatMode;
    private String audioDir;

    public AudioListAdapter(Context context, AudioManager2 audioManager) {
        this.audioManager = audioManager;
        this.context = context;
        File ext = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // The trailing slash lets file names be appended directly, as the delete, play and rename
        // paths do.
        audioDir = ext.getPath() + "/audio/";
    }

    @Override
    public int getItemCount() {
        return audioItems == null ? 0 : audioItems.size();
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        AudioItem item = audioItems.get(position);
        // Numbers start at 1 to match the stream index the row controls.
        String text = (position + 1) + ". " + FileUtils.getBaseName(item.fileName);
        holder.nameView.setText(text);
        // The seconds worked out in reloadAudioList from the file size.
        holder.durationView.setText(TimeFormatter.formatDuration(item.durationSeconds));


        // 更新选中状态
        if (position == playingIndex - 1) {
            holder.playCheckBox.setChecked(repeatEnabled && repeatMode == 1);
            holder.singleRecycleCheckBox.setChecked(repeatEnabled && repeatMode == 2);
        } else {
            holder.playCheckBox.setChecked(false);
            holder.singleRecycleCheckBox.setChecked(false);
        }
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = View.inflate(parent.getContext(), R.layout.x8s21_list_item_audio, null);
        return new AudioViewHolder(inflate);
    }

    class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView durationView;
        CheckBox playCheckBox;
        ImageView deleteButton;
        CheckBox singleRecycleCheckBox;

        AudioViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            durationView = itemView.findViewById(R.id.tv_duration);
            playCheckBox = itemView.findViewById(R.id.cb_play);
            playCheckBox.setOnCheckedChangeListener(this::onPlayCheckedChanged);
            deleteButton = itemView.findViewById(R.id.iv_play_delete);
            deleteButton.setOnClickListener(this::onDeleteClick);
            singleRecycleCheckBox = itemView.findViewById(R.id.cb_single_recycle);
            singleRecycleCheckBox.setOnCheckedChangeListener(this::onSingleRecycleCheckedChanged);
            itemView.setOnLongClickListener(this::onItemLongClick);
        }


        private void onPlayCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a touch counts. Without this guard, binding and the setChecked(false) below
            // would start or pause playback.
            if (!buttonView.isPressed()) return;
            int position = getLayoutPosition();
            // A refused request, such as looping a clip over two minutes, unchecks the box the
            // user just ticked.
            if (!togglePlayback(position, isChecked, false)) {
                playCheckBox.setChecked(false);
            }
        }

        private void onDeleteClick(View view) {
            int position = getLayoutPosition();
            showDeleteConfirm(position);
        }

        private void onSingleRecycleCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!buttonView.isPressed()) return;
            int position = getLayoutPosition();
            if (!togglePlayback(position, isChecked, true)) {
                singleRecycleCheckBox.setChecked(false);
            }
        }

        private boolean onItemLongClick(View view) {
            int position = getLayoutPosition();
            showRenameDialog(position);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    private void showDeleteConfirm(int index) {
        String title = context.getString(R.string.x8s21_delete_audio_title);
        String tips = context.getString(R.string.x8s21_delete_audio_tips);
        String cancel = context.getString(R.string.cancel);
        String ensure = context.getString(R.string.ensure);
        new CustomDoubleDialog(context, title, tips, cancel, ensure, new CustomDoubleDialog.ButtonClickListener(){
        
            @Override
            public void onLeftClick() {
                
            }
        
            @Override
            public void onRightClick() {
                // Cancel does nothing; only confirm deletes.
                deleteAudio(index);
            }
        }).show();
    }

    private void deleteAudio(int index) {
        AudioItem item = audioItems.get(index);
        boolean deleted = new File(audioDir + item.fileName).delete();
        if(deleted) {
            // The stream index is position + 1. The stream is paused only after the file is really
            // gone, and only when it is the playing row.
            if (index == playingIndex - 1) {
                audioManager.pauseVoice(index + 1);
            }
            audioItems.remove(index);
            // A row above the playing one was removed, so the playing row moves up. For example,
            // playingIndex 3 with row 0 deleted becomes 2.
            if (index < playingIndex - 1) {
                playingIndex--;
            }
            // A full refresh because every position after index has shifted.
            notifyDataSetChanged();
        }

    }

    private void showRenameDialog(int position) {
        AudioItem item = audioItems.get(position);
        RenameAudioDialog dialog = new RenameAudioDialog(context, item.fileName);
        // The item and position are captured when the dialog opens and are used once the rename
        // finishes.
        dialog.setOnRenameListener((success, name) -> AudioListAdapter.this.applyRename(item, position, success, name));
        dialog.show();
    }

    private void applyRename(AudioItem item, int position, boolean success, String name) {
        if(success) {
            // The new name from the dialog keeps the old extension, so the play and delete paths
            // still find the file.
            item.fileName = name;
            notifyItemChanged(position);
        }
    }

    /**
     * Returns false only when single-loop is asked for on a clip longer than 120 s. For example, a
     * 150 s clip is refused with a toast and nothing changes.
     */
    private boolean togglePlayback(int index, boolean play, boolean singleRecycle) {
        AudioItem item = audioItems.get(index);
        int audioIndex = index + 1;
        if (play) {
            if (singleRecycle && item.durationSeconds > 120) {
                X8ToastUtil.showToast(context, R.string.x8s21_voice_not_support, Toast.LENGTH_SHORT);
                return false;
            }
            audioManager.setAudioPath(audioDir + item.fileName);
            // The extension is compared with the dot included, so "x.wav" gives 1 and any other
            // file gives 0.
            int soundType = ".wav".equals(FileUtils.getExtension(item.fileName)) ? 1 : 0;

            // Play type 2 loops the file and 1 plays it once. Both make initVoice read the path
            // set just above.
            audioManager.initVoice(singleRecycle ? 2 : 1, audioIndex, soundType);
        } else {
            audioManager.pauseVoice(audioIndex);
        }
        // Set on pause as well as play, so the touched row is still the current one afterwards.
        playingIndex = audioIndex;
        notifyDataSetChanged();
        return true;
    }

    public void reloadAudioList() {
        File[] files = FileUtils.listFiles(audioDir);
        // A null listing keeps the old list on screen.
        if(files == null) return;
        audioItems.clear();
        for (File file : files) {
            // 2 bytes per sample at 8000 per second, rounded down. For example, 160000 bytes is
            // 80000 samples, which is 10 s.
            int duration = (int) ((file.length() / 2) / 8000);
            AudioItem item = new AudioItem();
            item.fileName = file.getName();
            item.durationSeconds = duration;
            audioItems.add(item);
        }
        notifyDataSetChanged();
    }

    public void updatePlayState(int playIndex, boolean repeat, int state) {
        // Only stream indexes 1 to 5 are accepted.
        if (playIndex < 1 || playIndex > 5) return;
        // An unchanged report is ignored, so repeated device updates cause no redraws.
        if (playIndex == playingIndex && repeatEnabled == repeat && repeatMode == state) {
            return;
        }
        int previousIndex = playingIndex;
        playingIndex = playIndex;
        repeatEnabled = repeat;
        repeatMode = state;
        // The old row is redrawn only if it still exists, so -1 and out-of-range values are
        // skipped.
        if (previousIndex != playIndex && previousIndex >= 1 && previousIndex <= getItemCount()) {
            notifyItemChanged(previousIndex - 1);
        }
        notifyItemChanged(playIndex - 1);
    }

    private class AudioItem {
        String fileName;
        int durationSeconds;
    }
}
