/*
 * Shows a two-button dialog containing an X8TabHost. Before notifying the listener, the right
 * button records the tab host's selected index, which the listener can read back through
 * getSelectedIndex.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.X8TabHost;
import com.briritor.widget.impl.NoDoubleClickListener;

public class PlaybackDoubleDialog extends BaseDialog {
    /**
     * Stays 0 until the right button is pressed with a listener set.
     */
    private int selectedIndex;

    private X8TabHost tabHost;

    public PlaybackDoubleDialog(Context context, PlaybackDialogListener listener) {
        super(context, R.style.fimisdk_custom_dialog);

        setContentView(R.layout.x8d_playback_double_dialog_custom);
        tabHost = findViewById(R.id.x8_tabhost_playback_syn);
        // Found as TextViews but used only as click targets.
        View img = (TextView) findViewById(R.id.btn_left);
        View img2 = (TextView) findViewById(R.id.btn_right);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button notifies first, then dismisses. With a null listener it only
                // dismisses.
                if (listener != null) {
                    listener.onLeftClick();
                }
                PlaybackDoubleDialog.this.dismiss();
            }
        });
        // Right-button clicks go through NoDoubleClickListener with an argument of 500, and the
        // handling runs in onNoDoubleClick.
        img2.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (listener != null) {
                    // Captured before onRightClick, so the listener sees the current selection.
                    selectedIndex = tabHost.getSelectIndex();
                    listener.onRightClick();
                }
                PlaybackDoubleDialog.this.dismiss();
            }
        });
    }
    public int getSelectedIndex() {
        return selectedIndex;
    }


    public interface PlaybackDialogListener {
        void onLeftClick();

        void onRightClick();
    }

}
