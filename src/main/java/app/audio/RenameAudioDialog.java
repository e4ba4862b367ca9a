/*
 * A rename dialog for one file in the app's music /audio/ directory. The field is prefilled with
 * the current base name. The cancel button closes the dialog. The confirm button renames the file,
 * keeping its extension, closes the dialog and tells the listener whether the rename worked and
 * what the new name is.
 */
package app.audio;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.briritor.app.x8p.R;

import app.ui.BaseDialog;

import app.util2.FileUtils;

import java.io.File;

public class RenameAudioDialog extends BaseDialog {

    public interface OnRenameListener{
        void onRenamed(boolean success, String name);
    }
    
    public EditText nameInput;
    
    private OnRenameListener listener;
    private String audioDir;
    private String fileName;

    public RenameAudioDialog(Context context, String fileName) {
        super(context, R.style.fimisdk_custom_dialog);
        this.fileName = fileName;
        
        File ext = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if(ext != null) {
            // Stays null when there is no external directory.
            audioDir = ext.getPath() + "/audio/";
        }
    }
    
    private void onCancelClick(View view) {
        dismiss();
    }
    
    private void onConfirmClick(View view) {
        renameFile();
    }
    
    private void renameFile() {
        String newName = nameInput.getText().toString().trim();
        // A blank or whitespace-only name is ignored and the dialog stays open.
        if(TextUtils.isEmpty(newName)) return;
        boolean success = false;
        try {
            File old = new File(audioDir + fileName);
            // The old extension is added, so the listener gets the full new file name.
            newName = newName + FileUtils.getExtension(fileName);
            success = old.renameTo(new File(audioDir + newName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog closes whether or not the rename worked, and a failure reaches the listener
        // as false.
        dismiss();
        if(listener != null) {
            listener.onRenamed(success, newName);
        }
    }
    
    public void setOnRenameListener(OnRenameListener listener) {
        this.listener = listener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.x8s21_dialog_modify_name);
        nameInput = findViewById(R.id.edt_name);
        
        // Prefills the base name only, so the user edits the name without its extension.
        String name = FileUtils.getBaseName(fileName);
        nameInput.setText(name);
        
        findViewById(R.id.btn_left).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btn_right).setOnClickListener(this::onConfirmClick);
    }
}
