/*
 * A dialog that edits the base name of one file in the app's external Music/audio directory while
 * keeping its old extension. On OK it renames the file and reports the outcome to a
 * RenameListener. The field is prefilled in onCreate from FileUtils.getBaseName.
 */
package app.audio2;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.briritor.app.x8d.R;

import java.io.File;

import app.ui.BaseDialog;
import app.util2.FileUtils;

public class AudioRenameDialog extends BaseDialog {
    private String oldName;
    private RenameListener listener;
    private String audioDir;

    public EditText nameEditText;

    public AudioRenameDialog(Context context, String name) {
        super(context, R.style.fimisdk_custom_dialog);
        this.oldName = name;

        File dirFile = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (dirFile != null) {
            audioDir = dirFile.getPath() + "/audio/";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x8d_dialog_modify_name);
        nameEditText = findViewById(R.id.edt_name);
        String name=FileUtils.getBaseName(oldName);
        nameEditText.setText(name);
        findViewById(R.id.btn_left).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btn_right).setOnClickListener(this::onOkClick);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onOkClick(View view) {
        renameFile();
    }

    private void renameFile() {
        String newName = nameEditText.getText().toString().trim();
        // A blank or whitespace-only entry leaves the dialog open and calls no listener.
        if (TextUtils.isEmpty(newName)) return;

        boolean result = false;
        try {
            File file = new File(audioDir + oldName);
            String suffix = FileUtils.getExtension(oldName);
            // The listener receives this combined name even when renameTo fails.
            newName += suffix;
            result = file.renameTo(new File(audioDir + newName));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is dismissed before the callback, on success and failure alike, and a failure
        // is reported as false.
        dismiss();

        if (listener != null) {
            listener.onRenamed(result, newName);
        }
    }

    public void setListener(RenameListener listener) {
        this.listener = listener;
    }

    public interface RenameListener {
        void onRenamed(boolean success, String newName);
    }
}
